package com.vallenex.itvfusion.tv.yourtv.player;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.PlaybackTransportRowView;

import com.vallenex.itvfusion.tv.yourtv.R;

/**
 * The transport row of the player's controls (primary buttons, seek bar, secondary buttons and
 * times). It lets its view holder take focus when the row is entered, focus a given primary
 * button, and hear when seeking on the bar starts and ends (while the user seeks, the library
 * takes the primary buttons out of the row).
 */
public class CustomPlaybackTransportRowView extends PlaybackTransportRowView {
    private static final String TAG = CustomPlaybackTransportRowView.class.getSimpleName();

    /**
     * What the row's view holder does for the row.
     */
    public interface Callbacks {
        /**
         * Focus enters the row; true when the holder placed it.
         */
        boolean onRequestFocusInDescendants();

        /**
         * Seeking on the bar started (true) or ended (false).
         */
        void seekStateChanged(boolean state);
    }

    private Callbacks callbacks;
    private boolean inSeek;

    private final Runnable seekStateReporter = new Runnable() {
        @Override
        public void run() {
            boolean seeking = isSeekModeShown();
            if (seeking != inSeek) {
                inSeek = seeking;
                if (callbacks != null) {
                    callbacks.seekStateChanged(seeking);
                }
            }
        }
    };

    public CustomPlaybackTransportRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPlaybackTransportRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        if (callbacks != null && callbacks.onRequestFocusInDescendants()) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /**
     * Whether the primary button at position (in the primary actions' order) has focus.
     */
    public boolean isViewFocusedInControlsRow(int position) {
        View button = getControlsRowButton(position);
        return button != null && button.hasFocus();
    }

    /**
     * Moves focus to the primary button at position; false when there is no such button or it
     * can't take focus.
     */
    public boolean requestFocusInControlsRow(int position) {
        View button = getControlsRowButton(position);
        return button != null && button.requestFocus();
    }

    /**
     * The library hides the primary buttons (GONE) while the user seeks and shows them again when
     * seeking ends; both change the layout, so the state is looked at after each layout pass and
     * reported once the pass is over.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (isSeekModeShown() != inSeek) {
            removeCallbacks(seekStateReporter);
            post(seekStateReporter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(seekStateReporter);
        super.onDetachedFromWindow();
    }

    private boolean isSeekModeShown() {
        View controlBar = getControlBar();
        return controlBar != null && controlBar.getVisibility() == View.GONE;
    }

    /**
     * The bar of primary buttons the library puts in the controls dock.
     */
    private View getControlBar() {
        ViewGroup dock = (ViewGroup) findViewById(R.id.controls_dock);
        return dock != null && dock.getChildCount() > 0 ? dock.getChildAt(0) : null;
    }

    private View getControlsRowButton(int position) {
        View controlBar = getControlBar();
        if (controlBar instanceof ViewGroup && position >= 0 && position < ((ViewGroup) controlBar).getChildCount()) {
            return ((ViewGroup) controlBar).getChildAt(position);
        }
        return null;
    }
}
