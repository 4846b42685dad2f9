package com.vallenex.itvfusion.tv.yourtv;

import android.view.View;

import com.vallenex.android.utils.ItvLog;

/**
 * Shows the "more below" arrow of the details screen while there is something to scroll to: the
 * arrow shows once the details are on screen and a row below them (sources, similar titles) has
 * been added, and goes away for good once the user scrolls the details.
 */
public class VideoDetailsMoreIndicatorHelper {
    private static final String TAG = "VideoDetailsMoreIndicatorHelper";

    private View indicatorView;
    private boolean hasContent;
    private boolean hasMoreContent;
    private boolean contentScrolled;

    /**
     * The arrow view; it is shown or hidden at once to match the state.
     */
    public void setIndicatorView(View indicatorView) {
        this.indicatorView = indicatorView;
        update();
    }

    /**
     * The details are on screen.
     */
    public void setHasContent() {
        hasContent = true;
        update();
    }

    /**
     * A row was added below the details.
     */
    public void setHasMoreContent() {
        hasMoreContent = true;
        update();
    }

    /**
     * The user scrolled the details; the arrow is not shown again.
     */
    public void onContentScrolled() {
        contentScrolled = true;
        update();
    }

    /**
     * Lets go of the arrow view (the state is kept for the next view).
     */
    public void onDestroyView() {
        indicatorView = null;
    }

    private void update() {
        if (indicatorView == null) {
            return;
        }
        boolean show = hasContent && hasMoreContent && !contentScrolled;
        ItvLog.v(TAG, "update() (show: %b)", show);
        indicatorView.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
