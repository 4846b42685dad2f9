/*
 * Stand-in (not leanback source): leanback 1.0.0 keeps PlaybackSupportFragment's grid view getter
 * and its controls-row fade animators package-private; these calls open them to the app's own
 * playback fragment in another package.
 */
package androidx.leanback.app;

import android.animation.ValueAnimator;

import androidx.leanback.widget.VerticalGridView;

/**
 * Calls on a leanback PlaybackSupportFragment.
 */
public final class PlaybackSupportFragments {

    private PlaybackSupportFragments() {
    }

    /**
     * The grid holding the playback rows, or null before the fragment's view exists.
     */
    public static VerticalGridView getVerticalGridView(PlaybackSupportFragment fragment) {
        RowsSupportFragment rows = fragment.mRowsSupportFragment;
        return rows != null ? rows.getVerticalGridView() : null;
    }

    /**
     * Lets listener follow the controls row while it fades in and out: the animated value is the
     * row's shown fraction (0 hidden, 1 shown). Adding the same listener again has no further
     * effect. The animators exist from the fragment's onCreate.
     */
    public static void addControlsRowFadeListener(PlaybackSupportFragment fragment,
                                                  ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator[] animators = {fragment.mControlRowFadeInAnimator, fragment.mControlRowFadeOutAnimator};
        for (ValueAnimator animator : animators) {
            if (animator != null) {
                animator.removeUpdateListener(listener);
                animator.addUpdateListener(listener);
            }
        }
    }
}
