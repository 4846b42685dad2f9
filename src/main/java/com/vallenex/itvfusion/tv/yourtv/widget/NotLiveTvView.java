/*
 * Draws one icon-font glyph, IcoFont.RESTART, as shadowed text and sizes the view to fit that
 * glyph plus room for its shadow. init converts the shadow sizes to pixels, sets up the paint, and
 * measures the glyph once into textRect. onMeasure and onDraw both read that cached rect, so init
 * must finish before the view is laid out.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.vallenex.android.widget.IcoFont;

@Deprecated
public class NotLiveTvView extends View {

    private int shadowRadius;
    private int shadowDy;
    private int shadowDx;
    private final int FONT_SIZE_DP = 24;


    private Paint paint;
    private final Rect textRect = new Rect();
    private String text;


    public NotLiveTvView(Context context) {
        super(context);
        init();
    }

    public NotLiveTvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotLiveTvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Each shadow value is 1dp converted to pixels and then truncated by the int cast, so it
        // is 2px at density 2.0 but 0px at density 0.75.
        shadowRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm);
        shadowDy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm);
        shadowDx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#66f1f1f1"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FONT_SIZE_DP, dm));
        // The shadow is offset downward only (dx is 0f); shadowDx is used only when measuring.
        paint.setShadowLayer(shadowRadius, 0f, shadowDy, Color.parseColor("#22000000"));
        // The icon font renders the restart glyph
        paint.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "minerva10icons.ttf"));
        text = IcoFont.RESTART;
        // The bounds depend on both the typeface and the text size, so this must run after both
        // are set.
        paint.getTextBounds(text, 0, text.length(), textRect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
        // Extra room for the shadow is the larger of radius and offset plus another 1dp; at
        // density 2.0 that is max(2, 2) + 2 = 4px.
        int shadowDx = Math.max(shadowRadius, this.shadowDx) + offset;
        int shadowDy = Math.max(shadowRadius, this.shadowDy) + offset;
        // The measure specs are ignored, so the view always asks for the glyph bounds plus the
        // shadow room.
        setMeasuredDimension(textRect.width() + shadowDx, textRect.height() + shadowDy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The y argument is the text baseline. Placing it at the bounds height keeps the glyph
        // inside the view when the glyph sits on the baseline; textRect.left is not applied to x.
        canvas.drawText(text, 0, textRect.height(), paint);
    }
}
