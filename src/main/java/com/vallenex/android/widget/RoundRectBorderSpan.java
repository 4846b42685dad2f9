/*
 * Reserves room for padding and stroke on both sides of the text and strokes a rounded rectangle
 * around the text's ascent-to-descent band. The rectangle takes the paint's current colour. The
 * text is then drawn inside it with the paint's own style.
 */
package com.vallenex.android.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws its text inside a rounded-rectangle border of the text's colour, with some room on both
 * sides (a price tag, for example).
 */
public class RoundRectBorderSpan extends ReplacementSpan {

    private float outlineStrokeWidth = 1f;
    private float horizontalPadding;
    private final RectF rect = new RectF();

    public void setOutlineStrokeWidth(float outlineStrokeWidth) {
        this.outlineStrokeWidth = outlineStrokeWidth;
    }

    public void setHorizontalPadding(float horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // E.g. text 30 px wide, padding 4, stroke 2: 30 + 2 × 6 = 42.
        return (int) Math.ceil(paint.measureText(text, start, end) + 2 * (horizontalPadding + outlineStrokeWidth));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float textWidth = paint.measureText(text, start, end);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float half = outlineStrokeWidth / 2f;
        // Inset by half the stroke so the border's outer edge meets the reserved width; with x at
        // 0 and the numbers in getSize, strokes centred at 1 and 41 span 0 to 42.
        rect.set(x + half, y + metrics.ascent - half,
                x + textWidth + 2 * (horizontalPadding + outlineStrokeWidth) - half, y + metrics.descent + half);

        Paint.Style style = paint.getStyle();
        float strokeWidth = paint.getStrokeWidth();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(outlineStrokeWidth);
        float radius = rect.height() / 4f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Restored before the text pass, so the text is drawn in the caller's style and not as an
        // outline.
        paint.setStyle(style);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawText(text, start, end, x + outlineStrokeWidth + horizontalPadding, y, paint);
    }
}
