/*
 * Draws either a fast-forward or a rewind glyph, in the disabled header colour, as a fixed 28 dp
 * square. Callers switch the glyph through updateDirection, which stores the flag and invalidates
 * so onDraw picks the matching drawable; until then the flag is false and rewind is shown.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.R;

public class ThumbSeekDirectionView extends View {

    private int drawableSize;

    private Drawable forward;
    private Drawable backward;

    private boolean isForwardDirection;

    public ThumbSeekDirectionView(Context context) {
        super(context);

        init();
    }

    public ThumbSeekDirectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ThumbSeekDirectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        drawableSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        forward = new TextDrawable(getContext(), IcoFont.FAST_FORWARD, R.color.header_item_disabled_color, R.color.header_item_disabled_color);
        // Bounds match the measured size, so the glyph fills the whole view from its top-left
        // corner.
        forward.setBounds(0, 0, drawableSize, drawableSize);
        backward = new TextDrawable(getContext(), IcoFont.REWIND, R.color.header_item_disabled_color, R.color.header_item_disabled_color);
        backward.setBounds(0, 0, drawableSize, drawableSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so layout sizes such as match_parent do not change
        // the 28 dp square.
        setMeasuredDimension(drawableSize, drawableSize);
    }

    public void updateDirection(boolean isForwardDirection) {
        this.isForwardDirection = isForwardDirection;

        // Only redraws; the size never changes, so no relayout is needed.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isForwardDirection) {
            forward.draw(canvas);
        } else {
            backward.draw(canvas);
        }
    }
}
