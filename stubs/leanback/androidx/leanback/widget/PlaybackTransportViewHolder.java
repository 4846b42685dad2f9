/*
 * Stand-in (not leanback source): opens the package-private seek members of leanback 1.0.0's
 * PlaybackTransportRowPresenter.ViewHolder (stopSeek, onForward, onBackward, mCurrentTimeInMs)
 * to the app's own view holder in another package.
 */
package androidx.leanback.widget;

import android.view.View;

/**
 * A PlaybackTransportRowPresenter.ViewHolder whose seek steps can be overridden and called from
 * another package.
 */
public class PlaybackTransportViewHolder extends PlaybackTransportRowPresenter.ViewHolder {

    public PlaybackTransportViewHolder(PlaybackTransportRowPresenter presenter, View rootView, Presenter descriptionPresenter) {
        presenter.super(rootView, descriptionPresenter);
    }

    /**
     * Ends seeking; with cancelled true the position goes back to where seeking started.
     */
    @Override
    public void stopSeek(boolean cancelled) {
        super.stopSeek(cancelled);
    }

    /**
     * One seek step forward; false when it was not taken.
     */
    @Override
    public boolean onForward() {
        return super.onForward();
    }

    /**
     * One seek step backward; false when it was not taken.
     */
    @Override
    public boolean onBackward() {
        return super.onBackward();
    }

    /**
     * The position shown on the bar, in ms (the seek position while seeking).
     */
    protected long getCurrentTimeInMs() {
        return mCurrentTimeInMs;
    }
}
