package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A one-line text that scrolls across the view without end (a crawler, such as an emergency
 * alert's text), whether or not it has focus.
 */
public class ScrollableTextView extends AppCompatTextView {

    public ScrollableTextView(Context context) {
        super(context);
        init();
    }

    public ScrollableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScrollableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setSelected(true);
    }

    /**
     * The marquee runs only for a focused or selected view; this one always scrolls.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
