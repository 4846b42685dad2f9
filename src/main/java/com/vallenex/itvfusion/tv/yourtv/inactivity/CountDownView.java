/*
 * Countdown overlay with two presentations chosen by isFullscreenMode: a circular ring with a
 * number, or a line of text built from a plurals resource. setMaxProgress fixes the total and
 * shows it. Each setProgress call with the remaining count advances the ring by the elapsed units
 * and updates whichever text is active. Becoming visible plays a short scale or fade-in animation
 * for the current mode.
 */
package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenex.itvfusion.tv.yourtv.R;

public class CountDownView extends FrameLayout {

    private LinearLayout playbackFullscreenContent;
    private TextView playbackBackgroundContent;
    private CircularProgressView circularProgressView;
    private TextView countTextView;
    private boolean isFullscreenMode;

    public CountDownView(Context context) {
        super(context);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // With this FrameLayout as the root, inflate returns this, so the lookups search its new
        // children.
        View view = inflate(getContext(), R.layout.view_count_down, this);
        playbackFullscreenContent = view.findViewById(R.id.playbackFullscreenContent);
        playbackBackgroundContent = view.findViewById(R.id.playbackBackgroundContent);
        circularProgressView = view.findViewById(R.id.progressView);
        countTextView = view.findViewById(R.id.count);
        // The mode flag defaults to false, so the view starts in background-text mode.
        updateViewsForMode();
    }

    public void setMaxProgress(int maxProgress) {
        circularProgressView.setMax(maxProgress);
        // setMax also resets the ring to zero, and the full count is shown as the starting value.
        updateProgress(maxProgress);
    }

    public void setProgress(int countDown) {
        // The ring fills with elapsed time: max 10 and countDown 7 animate the ring to 3.
        circularProgressView.setProgressAnimated((int) (circularProgressView.getMax() - countDown));
        updateProgress(countDown);
    }

    /**
     * Changing the mode only swaps visibility; the newly visible text is filled on the next
     * progress update.
     */
    public void setIsFullscreenMode(boolean isFullscreenMode) {
        this.isFullscreenMode = isFullscreenMode;
        updateViewsForMode();
    }

    private void updateProgress(int countDown) {
        if (isFullscreenMode) {
            countTextView.setText(String.valueOf(countDown));
        } else {
            // countDown selects the plural form and is also the format argument.
            playbackBackgroundContent.setText(getResources().getQuantityString(R.plurals.stream_saver_playback_will_stop_toast, countDown, countDown));
        }
    }

    private void updateViewsForMode() {
        if (isFullscreenMode) {
            playbackFullscreenContent.setVisibility(View.VISIBLE);
            playbackBackgroundContent.setVisibility(View.GONE);
        } else {
            playbackFullscreenContent.setVisibility(View.GONE);
            playbackBackgroundContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only showing animates; hiding takes effect at once.
        if (visibility == View.VISIBLE) {
            if (isFullscreenMode) {
                // The ring grows from half size to full over 400 ms.
                PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(SCALE_X, 0.5f, 1f);
                PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(SCALE_Y, 0.5f, 1f);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(circularProgressView, pvhX, pvhY);
                objectAnimator.setDuration(400);
                objectAnimator.start();
            } else {
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(playbackBackgroundContent, View.ALPHA, 0.6f, 1);
                objectAnimator.setDuration(400);
                objectAnimator.start();
            }
        }
    }
}
