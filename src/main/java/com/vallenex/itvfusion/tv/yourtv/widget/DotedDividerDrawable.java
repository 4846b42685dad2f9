/*
 * Draws a horizontal dotted line by tiling a small bitmap that holds one dot. The constructor
 * fixes the dot size at 1 dip and its colour and bakes both into the tile shader, and draw only
 * positions that shader and fills the bounds with it.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vallenex.itvfusion.tv.yourtv.R;

public class DotedDividerDrawable extends Drawable {

    private Paint paintDot;
    private Paint paintTile;

    /**
     * Dot size in pixels; it is also a third of the tile width and one less than the tile height.
     */
    private int dotDiameter;
    private Matrix matrix = new Matrix();

    public DotedDividerDrawable(Context context) {
        super();
        paintDot = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintDot.setColor(ContextCompat.getColor(context, R.color.action_btn_background_not_selected));
        paintTile = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Must be computed before loadBitmap, which sizes the tile from it.
        dotDiameter = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1f, context.getResources().getDisplayMetrics());
        Bitmap bitmap = loadBitmap();
        // REPEAT lays tiles edge to edge horizontally, while CLAMP stretches the tile's edge rows
        // vertically.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
        paintTile.setShader(shader);
    }

    private Bitmap loadBitmap() {
        // Each tile is three diameters wide with the dot at its left, so dots repeat every 3 ×
        // diameter pixels: at density 2, a 2 px dot every 6 px. The extra bottom row stays
        // transparent, so vertical clamping extends emptiness below the line rather than dot
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(3 * dotDiameter, dotDiameter + 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawCircle(dotDiameter / 2f, dotDiameter / 2f, dotDiameter / 2f, paintDot);
        return bitmap;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // Translating the canvas also moves the shader origin, placing the tile's first row
        // dotDiameter pixels above bounds.bottom.
        matrix.setTranslate(0, bounds.bottom - dotDiameter);
        canvas.save();
        canvas.concat(matrix);
        canvas.drawRect(bounds, paintTile);
        canvas.restore();
    }

    /**
     * Alpha and colour filters are ignored; the dot colour stays as set in the constructor.
     */
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
