/*
 * Shows seek-speed text as a small pill with a fast-forward or rewind icon, popping in and out by
 * animating scale and alpha together between 0.6 and 1. setData is the entry point: empty text
 * hides the view, other text shows it and puts the icon on the side of the seek direction. One
 * ValueAnimator field is shared by show and hide, and each ends the running one before deciding,
 * so animations never overlap. The view starts GONE.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.vallenex.android.widget.IcoFont;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.R;

public class SeekSpeedIndicatorView extends AppCompatTextView {

    private ValueAnimator valueAnimator;

    private Drawable forward;
    private Drawable backward;

    public SeekSpeedIndicatorView(Context context) {
        super(context);

        init();
    }

    public SeekSpeedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SeekSpeedIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        int padding4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        // Three times the rounded 4 dp value, so horizontal padding stays an exact multiple of
        // vertical.
        int padding12 = (padding4 * 3);

        setGravity(Gravity.CENTER_HORIZONTAL);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white_text));
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.seek_speed_bg));
        setPadding(padding12, padding4, padding12, padding4);
        setTypeface(null, Typeface.BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        setCompoundDrawablePadding(padding4);

        forward = new TextDrawable(getContext(), IcoFont.FAST_FORWARD, R.color.white_text, R.color.white_text);
        // Bounds are set explicitly because setCompoundDrawables uses each drawable's own bounds,
        // so the icons render as 12 dp squares.
        forward.setBounds(0, 0, size, size);

        backward = new TextDrawable(getContext(), IcoFont.REWIND, R.color.white_text, R.color.white_text);
        backward.setBounds(0, 0, size, size);

        setVisibility(GONE);
    }

    public void setData(String data, boolean forwardDirection) {
        if (TextUtils.isEmpty(data)) {
            hide();
        } else {
            show();

            setText(data);
            // Rewind goes on the left and fast-forward on the right; the other side is cleared so
            // a direction change never shows both icons.
            setCompoundDrawables(forwardDirection ? null : backward, null, forwardDirection ? forward : null, null);
        }
    }

    private void show() {
        if (valueAnimator != null) {
            // Ending a running hide fires its end listener, which sets GONE, so the check below
            // then replays the pop-in instead of leaving the view hidden.
            valueAnimator.end();
        }
        // An already visible view only updates text and icon without re-animating.
        if (this.getVisibility() == GONE) {
            setVisibility(VISIBLE);

            valueAnimator = ValueAnimator.ofFloat(0.6f, 1.0f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    setScaleX(alpha);
                    setScaleY(alpha);
                    setAlpha(alpha);
                }
            });
            valueAnimator.start();
        }
    }

    private void hide() {
        if (valueAnimator != null) {
            // Ending a running show jumps it to full scale and alpha before the shrink starts.
            valueAnimator.end();
        }
        if (getVisibility() == VISIBLE) {
            valueAnimator = ValueAnimator.ofFloat(1.0f, 0.6f);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    setScaleX(alpha);
                    setScaleY(alpha);
                    setAlpha(alpha);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only once the shrink finishes, so the view fades before it
                    // leaves the layout.
                    setVisibility(GONE);
                }
            });
            valueAnimator.start();
        }
    }
}
