/*
 * Draws its text in two passes: first a stroke in the outline colour, then the fill in the paint's
 * colour, both shifted right by half the stroke so they fit the width getSize reports.
 */
package com.vallenex.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Draws its text with an outline (a stroke of another colour around the glyphs), so the text
 * stays readable over a picture such as a seek thumbnail.
 */
public class OutlineSpan extends ReplacementSpan {

    private int outlineColor = 0xff000000;
    private float outlineStrokeWidth = 1f;

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public void setOutlineStrokeWidth(float outlineStrokeWidth) {
        this.outlineStrokeWidth = outlineStrokeWidth;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // Half the stroke sticks out on each side, so one full stroke width is added; e.g. text
        // 40.2 px wide with stroke 2 gives 43.
        return (int) Math.ceil(paint.measureText(text, start, end) + outlineStrokeWidth);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int textColor = paint.getColor();
        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        float textX = x + outlineStrokeWidth / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineStrokeWidth);
        paint.setColor(outlineColor);
        canvas.drawText(text, start, end, textX, y, paint);

        // The fill drawn over the stroke hides the inner half of the outline.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, textX, y, paint);

        // The caller's paint gets its style and stroke width back; the fill pass already restored
        // its colour.
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);
    }
}
