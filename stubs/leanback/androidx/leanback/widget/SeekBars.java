/*
 * Stand-in (not leanback source): leanback 1.0.0's SeekBar is final and has no setColors or
 * setPadinPadout; these give the playback bar the colours and the pad-in / pad-out marks the app
 * asks for.
 */
package androidx.leanback.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * Colours and pad marks of a leanback SeekBar. The pads are given on the bar's own scale
 * (a fraction of Integer.MAX_VALUE, as its progress is); their edges are drawn as divider lines.
 */
public final class SeekBars {

    private static final String TAG = "SeekBars";

    private static final WeakHashMap<SeekBar, PadMarks> MARKS = new WeakHashMap<>();

    private SeekBars() {
    }

    /**
     * @param backgroundColor        the unplayed part of the bar.
     * @param progressColor          the played part while the bar has focus.
     * @param progressColorNoFocus   the played part without focus.
     * @param secondaryProgressColor the buffered part.
     * @param dividerColor           the pad-in / pad-out marks.
     */
    public static void setColors(final SeekBar seekBar, int backgroundColor, final int progressColor,
                                 final int progressColorNoFocus, int secondaryProgressColor, int dividerColor) {
        setBackgroundColor(seekBar, backgroundColor);
        seekBar.setSecondaryProgressColor(secondaryProgressColor);
        seekBar.setProgressColor(seekBar.hasFocus() ? progressColor : progressColorNoFocus);
        seekBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                seekBar.setProgressColor(hasFocus ? progressColor : progressColorNoFocus);
            }
        });
        marksOf(seekBar).paint.setColor(dividerColor);
        seekBar.invalidate();
    }

    /**
     * Marks where the pad-in ends and the pad-out starts; 0, 0 removes the marks.
     */
    public static void setPadinPadout(SeekBar seekBar, int padin, int padout) {
        PadMarks marks = marksOf(seekBar);
        marks.padin = padin;
        marks.padout = padout;
        seekBar.invalidate();
    }

    private static PadMarks marksOf(SeekBar seekBar) {
        PadMarks marks = MARKS.get(seekBar);
        if (marks == null) {
            marks = new PadMarks(seekBar);
            MARKS.put(seekBar, marks);
            seekBar.getOverlay().add(marks);
        }
        return marks;
    }

    /** The bar's unplayed-part paint is private in 1.0.0. */
    private static void setBackgroundColor(SeekBar seekBar, int color) {
        try {
            Field field = SeekBar.class.getDeclaredField("mBackgroundPaint");
            field.setAccessible(true);
            ((Paint) field.get(seekBar)).setColor(color);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "Can't set the seek bar background colour", e);
        }
    }

    /** Draws the pad edges over the bar. */
    private static final class PadMarks extends Drawable {
        private final SeekBar seekBar;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int padin;
        int padout;

        PadMarks(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public void draw(Canvas canvas) {
            if (padin <= 0 && padout <= 0) {
                return;
            }
            int width = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
            float top = seekBar.getPaddingTop();
            float bottom = seekBar.getHeight() - seekBar.getPaddingBottom();
            float lineWidth = Math.max(2f, (bottom - top) / 4f);
            double max = Integer.MAX_VALUE;
            if (padin > 0) {
                float x = seekBar.getPaddingLeft() + (float) (padin / max * width);
                canvas.drawRect(x - lineWidth / 2, top, x + lineWidth / 2, bottom, paint);
            }
            if (padout > 0) {
                float x = seekBar.getPaddingLeft() + (float) ((max - padout) / max * width);
                canvas.drawRect(x - lineWidth / 2, top, x + lineWidth / 2, bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
