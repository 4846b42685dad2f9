package com.vallenex.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.vallenex.android.utils.ItvLog;

/**
 * Draws a short text, usually one icon-font glyph (see IcoFont), centred and scaled to its
 * bounds. It is stateful: the text takes the selected colour while the view showing it is
 * focused, selected, activated or pressed, and the normal colour otherwise.
 */
public class TextDrawable extends Drawable {

    private static final String TAG = "TextDrawable";
    /** The icon font shipped in the app's assets. */
    private static final String ICO_FONT_ASSET = "fonts/icofont.ttf";
    /** Share of the bounds' height the glyph takes. */
    private static final float TEXT_SCALE = 0.8f;

    private static Typeface icoFont;

    private final String text;
    private final int normalColor;
    private final int selectedColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(Context context, String text, @ColorRes int normalColor, @ColorRes int selectedColor) {
        this.text = text;
        this.normalColor = ContextCompat.getColor(context, normalColor);
        this.selectedColor = ContextCompat.getColor(context, selectedColor);
        paint.setTypeface(getIcoFont(context));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(this.normalColor);
    }

    /**
     * The icon font; the default typeface if the app has none.
     */
    public static synchronized Typeface getIcoFont(Context context) {
        if (icoFont == null) {
            try {
                icoFont = Typeface.createFromAsset(context.getApplicationContext().getAssets(), ICO_FONT_ASSET);
            } catch (RuntimeException e) {
                ItvLog.w(TAG, "Icon font " + ICO_FONT_ASSET + " not available, using the default typeface");
                icoFont = Typeface.DEFAULT;
            }
        }
        return icoFont;
    }

    /**
     * @return true if the icon font has a glyph for every character of text.
     */
    public static boolean isSupported(Context context, String text) {
        Paint paint = new Paint();
        paint.setTypeface(getIcoFont(context));
        return text != null && !text.isEmpty() && paint.hasGlyph(text);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        paint.setTextSize(bounds.height() * TEXT_SCALE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = bounds.exactCenterY() - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, paint);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean selected = false;
        for (int s : state) {
            if (s == android.R.attr.state_focused || s == android.R.attr.state_selected
                    || s == android.R.attr.state_activated || s == android.R.attr.state_pressed) {
                selected = true;
                break;
            }
        }
        int color = selected ? selectedColor : normalColor;
        if (paint.getColor() != color) {
            int alpha = paint.getAlpha();
            paint.setColor(color);
            paint.setAlpha(alpha);
            invalidateSelf();
            return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
