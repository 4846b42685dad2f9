/*
 * Draws a vertical stack of five overlapping white downward chevrons that light up one after
 * another, top to bottom, in a repeating wave, over a soft radial shadow. onMeasure derives the
 * arrow size from the available width and adds a shadow margin on every side, so the view is much
 * larger than its arrows. A ValueAnimator counts 0 to 100 every 1.5 s. applyArrowAlphas turns each
 * count into per-arrow alphas in arrowsAlpha, and onDraw reads them. The animation runs only while
 * the view is attached and visible.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DownIndicatorView extends View {

    /**
     * Every loop over arrowsAlpha and the stacking arithmetic in onMeasure and onDraw depend on
     * this count.
     */
    private final int ARROWS_COUNT = 5;

    private final int[] arrowsAlpha = new int[ARROWS_COUNT];
    private Paint paint;
    private Paint shadowPaint;
    private ValueAnimator valueAnimator;
    private float arrowWidth;
    private float arrowSpacing;
    private float arrowHeight;
    private Path arrowPath = new Path();
    private int extraShadowSizeVertical;
    private int extraShadowSizeHorizontal;
    private int contentWidth;
    private int contentHeight;
    private final int PREFERRED_WIDTH_DP = 21;

    public DownIndicatorView(Context context) {
        super(context);
        init();
    }

    public DownIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DownIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        arrowPath.setFillType(Path.FillType.EVEN_ODD);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width spec is read; the height follows from the arrow geometry, and the height
        // spec is ignored.
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);

        int chosenWidth = chooseDimension(mode, size);
        arrowWidth = chosenWidth;
        // Arrow height is 0.6 of the width and the overlap is 0.2 of that height, so with a width
        // of 20 px the arrows are 12 px tall and overlap by 2.4 px.
        arrowHeight = chosenWidth * 0.6f;
        arrowSpacing = arrowHeight * 0.2f;

        int measuredHeight = 0;
        for (int i = 0; i < ARROWS_COUNT; i++) {
            // measuredHeight is an int, so each compound addition truncates: for width 20 each
            // step of 9.6 gives 9, 18, 27, 36, 45, and the final spacing makes 47 instead of 50.4.
            measuredHeight += (arrowHeight - arrowSpacing); //+top offset
        }
        measuredHeight += arrowSpacing;

        contentWidth = chosenWidth;
        contentHeight = measuredHeight;

        // The margin is 1.88 times the content width on each side, which leaves room for the
        // shadow gradient; for width 20 it is 37 px, so the view measures 94 by 121 px.
        extraShadowSizeVertical = extraShadowSizeHorizontal = (int) (1.88f * contentWidth);
        setMeasuredDimension(contentWidth + 2*extraShadowSizeHorizontal, contentHeight + 2*extraShadowSizeVertical);
    }

    /**
     * Callers can use this margin to offset the view so the arrows, not the transparent border,
     * line up with other content; it is 0 until the first measure.
     */
    public int getExtraShadowSizeVerticalPx() {
        return extraShadowSizeVertical;
    }

    private int chooseDimension(int mode, int size) {
        // AT_MOST is treated like EXACTLY, so the arrows take the full allowed width rather than
        // the 21 dp preference.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            return size;
        } else { // (mode == MeasureSpec.UNSPECIFIED)
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PREFERRED_WIDTH_DP, getResources().getDisplayMetrics());
        }
    }

    private int getMaxAlpha() {
        int maxAlpha = 0;
        for (int i = 0; i < ARROWS_COUNT; i++) {
            int currentAlpha = arrowsAlpha[i];
            if (currentAlpha > maxAlpha) {
                maxAlpha = currentAlpha;
            }
        }
        // The shadow is all-or-nothing: it shows at full strength while any arrow has alpha 55 or
        // more, and disappears otherwise, for example in the all-dark pause at the end of each
        // cycle.
        return maxAlpha >= 55 ? 255 : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient is centred on the whole view with radius width/1.9 and fades from the
        // parsed translucent colour to fully transparent (0); it is rebuilt here because it
        // depends on the view size.
        shadowPaint.setShader(new RadialGradient(w / 2f, h / 2f, w / 1.9f, Color.parseColor("#58000000"), 0, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        shadowPaint.setAlpha(getMaxAlpha());
        canvas.drawRect(0, 0, getWidth(), getHeight(), shadowPaint);
        canvas.save();
        // This moves the origin past the shadow margin into the content area, and the outer
        // save/restore undoes it.
        canvas.translate(extraShadowSizeHorizontal, extraShadowSizeVertical);
        float top = 0;
        for (int i = 0; i < ARROWS_COUNT; i++) {
            canvas.save();
            canvas.translate(0, top);
            drawDownArrow(canvas, arrowWidth, arrowHeight, arrowsAlpha[i]);
            canvas.restore();
            // Each arrow starts arrowHeight - arrowSpacing below the previous one, so neighbours
            // overlap by arrowSpacing, matching the height computed in onMeasure.
            top += arrowHeight - arrowSpacing;
        }
        canvas.restore();
    }

    private void drawDownArrow(Canvas canvas, float arrowWidth, float arrowHeight, int alpha) {
        paint.setAlpha(alpha);
        // The chevron's outer edge runs from the corners at 0.45h down to the tip at h, and its
        // inner notch sits at 0.55h. For h = 12 those points are 5.4, 12 and 6.6.
        float arrowStartY = .45f * arrowHeight;
        arrowPath.reset();
        arrowPath.moveTo(0, 0);
        arrowPath.lineTo(0, arrowStartY);
        arrowPath.lineTo(arrowWidth / 2f, arrowHeight);
        arrowPath.lineTo(arrowWidth, arrowStartY);
        arrowPath.lineTo(arrowWidth, 0);
        arrowPath.lineTo(arrowWidth / 2f, arrowHeight - arrowStartY);
        arrowPath.close();
        canvas.drawPath(arrowPath, paint);
    }

    private void startAnimating() {
        // The animator is created once and reused; calling start again restarts the cycle from 0.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(0, 100);
            valueAnimator.setDuration(1500);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int delta = (int) valueAnimator.getAnimatedValue();
                    applyArrowAlphas(delta);
                }
            });
        }
        valueAnimator.start();
    }

    private void stopAnimation() {
        if (valueAnimator != null) {
            valueAnimator.end();
        }
    }

    private void applyArrowAlphas(int delta) {
        for (int i = 0; i < ARROWS_COUNT; i++) {
            // Arrow i lights at count 12*i and fades linearly to 0 over the next 40 counts. At
            // count 30 the alphas are 63, 140, 216, 0 and 0. After count 88 every arrow is dark
            // until the loop restarts.
            float deltaGap = (((float) (delta - i * 12)) / 40);
            if (deltaGap < 0 || deltaGap > 1) {
                arrowsAlpha[i] = 0;
            } else {
                final int alpha = (int) (255 - (deltaGap * 255));
                arrowsAlpha[i] = alpha;
            }
        }
        // The alphas only take effect on the next draw, so a redraw is requested on every animator
        // update.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When the view is attached while hidden, no animator is started; onVisibilityChanged
        // starts it later.
        if (getVisibility() == View.VISIBLE) {
            startAnimating();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            startAnimating();
        } else {
            stopAnimation();
        }
    }
}
