package com.vallenex.itvfusion.tv.yourtv.player;

import android.animation.ValueAnimator;

import androidx.leanback.app.PlaybackSupportFragments;
import androidx.leanback.app.VideoSupportFragment;
import androidx.leanback.widget.PlaybackSeekDataProvider;
import androidx.leanback.widget.PlaybackSeekUi;
import androidx.leanback.widget.VerticalGridView;

import com.vallenex.android.utils.ItvLog;

/**
 * The app's video fragment: leanback's video surface under the transport controls, with the hooks
 * the player screen builds on. Subclasses hear when the controls row is about to move and how far
 * it has moved while it fades in and out, when the user starts, moves and ends a seek on the bar,
 * and they decide whether the controls may show on their own (on a key) and hide on their own
 * (after the idle time). The surface keeps filling the fragment: the players size the picture by
 * the user's video sizing option.
 */
public class VideoFragment extends VideoSupportFragment {
    private static final String TAG = VideoFragment.class.getSimpleName();

    /**
     * Display aspect ratio given to each new player; 0 leaves the player its stream's own ratio.
     */
    protected float videoAspectRatio;

    /**
     * Reports the controls row's shown fraction (0 hidden, 1 shown) while it fades.
     */
    private final ValueAnimator.AnimatorUpdateListener controlsRowFadeListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (getView() != null) {
                onControlsRowMoved((Float) animation.getAnimatedValue());
            }
        }
    };

    /**
     * The grid holding the playback rows, or null while the fragment has no view.
     */
    public VerticalGridView getVerticalGridView() {
        return PlaybackSupportFragments.getVerticalGridView(this);
    }

    /**
     * Called by the subclass once its root view is set up: from then on the controls row's
     * movement is reported to onControlsRowMoved.
     */
    public void onRootViewCreated() {
        PlaybackSupportFragments.addControlsRowFadeListener(this, controlsRowFadeListener);
    }

    /**
     * The controls row moved; offset is its shown fraction, from 0 (hidden) to 1 (shown).
     */
    public void onControlsRowMoved(float offset) {
    }

    /**
     * The controls row is about to show (true) or hide (false).
     */
    public void onControlsRowWillMove(boolean isMoved) {
    }

    /**
     * Whether a key may bring up the controls on its own. True by default.
     */
    public boolean allowAutoShowControlsOverlay() {
        return true;
    }

    /**
     * Whether the controls may hide on their own after the idle time. Asked each time the glue
     * switches auto-hide on (when playback starts playing). True by default.
     */
    public boolean allowAutoHideControlsOverlay() {
        return true;
    }

    /**
     * The user started seeking on the bar.
     */
    protected void onUserSeekStarted() {
    }

    /**
     * The seek position on the bar changed, in ms.
     */
    protected void onUserSeekPositionChanged(long newPosition) {
    }

    /**
     * The user's seek ended; canceled when the position went back to where seeking started.
     */
    protected void onUserSeekFinished(boolean canceled) {
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        if (!isControlsOverlayVisible()) {
            onControlsRowWillMove(true);
        }
        super.showControlsOverlay(runAnimation);
    }

    @Override
    public void hideControlsOverlay(boolean runAnimation) {
        if (isControlsOverlayVisible()) {
            onControlsRowWillMove(false);
        }
        super.hideControlsOverlay(runAnimation);
    }

    /**
     * Keys bring up the controls (and restart their idle time) through tickle, so nothing happens
     * here while the subclass does not allow the controls to show on their own.
     */
    @Override
    public void tickle() {
        if (allowAutoShowControlsOverlay()) {
            super.tickle();
        }
    }

    @Override
    public void setControlsOverlayAutoHideEnabled(boolean enabled) {
        super.setControlsOverlayAutoHideEnabled(enabled && allowAutoHideControlsOverlay());
    }

    /**
     * The bar's seek client is wrapped so the subclass hears the user's seeks.
     */
    @Override
    public void setPlaybackSeekUiClient(final PlaybackSeekUi.Client client) {
        if (client == null) {
            super.setPlaybackSeekUiClient(null);
            return;
        }
        super.setPlaybackSeekUiClient(new PlaybackSeekUi.Client() {
            @Override
            public boolean isSeekEnabled() {
                return client.isSeekEnabled();
            }

            @Override
            public void onSeekStarted() {
                client.onSeekStarted();
                onUserSeekStarted();
            }

            @Override
            public PlaybackSeekDataProvider getPlaybackSeekDataProvider() {
                return client.getPlaybackSeekDataProvider();
            }

            @Override
            public void onSeekPositionChanged(long pos) {
                client.onSeekPositionChanged(pos);
                onUserSeekPositionChanged(pos);
            }

            @Override
            public void onSeekFinished(boolean cancelled) {
                client.onSeekFinished(cancelled);
                onUserSeekFinished(cancelled);
            }
        });
    }

    /**
     * The surface is not fitted to the video: the players size the picture themselves by the
     * user's video sizing option (fill the screen or keep the aspect ratio).
     */
    @Override
    protected void onVideoSizeChanged(int videoWidth, int videoHeight) {
        ItvLog.d(TAG, "video size %dx%d", videoWidth, videoHeight);
    }
}
