/*
 * Square view that draws a thin full background circle and, over it, a thicker round-capped arc
 * running clockwise from the top, sweeping progress divided by max times 360 degrees. Progress is
 * clamped to the range zero to max, and setting max resets progress to zero. setProgressAnimated
 * drives the same setter through an ObjectAnimator over one second.
 */
package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.vallenex.itvfusion.tv.yourtv.R;

public class CircularProgressView extends View {

    private Paint paintProgress, paintBg;
    /**
     * Placeholder value; init replaces it with 3dp converted to pixels.
     */
    private float strokeWidthProgress = 6;
    private float strokeWidthBg = 1;
    private float progress = 0;
    private float max;
    private RectF rect;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        strokeWidthProgress = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics());
        strokeWidthBg = 1;

        paintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintProgress.setStyle(Paint.Style.STROKE);
        paintProgress.setStrokeWidth(strokeWidthProgress);
        paintProgress.setStrokeCap(Paint.Cap.ROUND);
        paintProgress.setColor(ContextCompat.getColor(getContext(),R.color.white_text));

        paintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBg.setStyle(Paint.Style.STROKE);
        paintBg.setStrokeWidth(strokeWidthBg);
        paintBg.setColor(ContextCompat.getColor(getContext(),R.color.gray_text));;

        rect = new RectF();
    }

    public void setMax(float max) {
        // A negative max becomes zero, which suppresses the progress arc; progress is reset to
        // stay inside the new range.
        this.max = Math.max(max, 0);
        setProgress(0);
    }

    public float getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Clamped to the range zero to max: with max 10, a value of 12 gives 10 and a value of -3
        // gives 0.
        this.progress = Math.min(Math.max(progress, 0), max);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Достаточно перемерить только ширину
        if(width>height)
        {
            width = height;
        }
        // Both sides take the smaller spec size, so 300 by 200 measures as 200 by 200; the spec
        // modes are ignored.
        setMeasuredDimension(width,width);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Inset by the progress stroke width so strokes centered on the oval's edge stay inside
        // the view: with a 200px side and a 6px stroke the oval spans 6 to 194.
        rect.set(strokeWidthProgress + 0, strokeWidthProgress + 0, w - strokeWidthProgress, h - strokeWidthProgress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
    }

    private void drawArc(Canvas canvas) {
        canvas.drawArc(rect, 0, 360, false, paintBg);
        // Guards against dividing by zero when max is 0; only the background circle is drawn then.
        if(max > 0)
        {
            // Progress 5 of max 20 sweeps 90 degrees, and the start angle of -90 is the top of the
            // circle.
            float angle = 360 * progress / max;
            canvas.drawArc(rect, -90, angle, false, paintProgress);
        }
    }

    /**
     * Анимировал прогресс
     */
    public void setProgressAnimated(int progress) {
        // The animator finds setProgress and getProgress by the property name "progress", so
        // renaming them breaks the animation; with only an end value given, it starts from the
        // current progress.
        ObjectAnimator animation = ObjectAnimator.ofFloat(this, "progress", progress);
        animation.setDuration(1000);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }

}
