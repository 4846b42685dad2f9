/*
 * Makes a frame focusable, also in touch mode, and copies its focus state into its selected state,
 * so selectors and children keyed on the selected state follow D-pad focus.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SelectableFrameLayout extends FrameLayout {

    public SelectableFrameLayout(Context context) {
        super(context);
        init();
    }

    public SelectableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectableFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // ViewGroup passes the selected state on to every child.
        setSelected(gainFocus);
    }
}
