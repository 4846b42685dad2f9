/*
 * Hosts a playback screen built from two layout fragments: a controls fragment and a full-screen
 * info fragment, which is given the controls fragment as its playable listener. Every key goes
 * through dispatchKeyEvent. While the controls overlay is visible, each key restarts a timer that
 * hides the overlay after 10 seconds, and the key is offered to GuidanceContainerFragment first.
 * Otherwise D-pad up and down switch channels, left shows schedule info, and back either closes
 * that info or stops playback. Gamepad shoulder buttons and analog triggers drive the media
 * controller's transport controls, and onPause removes the pending hide.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.GuidanceContainerFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;

public class PlaybackOverlayActivity extends BaseTvActivity implements PlaybackHandler.ParentalChecker {

    public static final int SELECTION_FRAGMENT_CONTAINER_ID = android.R.id.content;
    private static final String TAG = PlaybackOverlayActivity.class.getSimpleName();
    public static final String EXTRA_MOVIE_PLAY = "movie_play";
    public static final String EXTRA_PLAYBACK_MODE = "playback_mode";
    public static final String EXTRA_MOVIE_POSITION = "movie_position";
    /**
     * Delay in milliseconds for postDelayed: 10000 ms means the overlay hides 10 s after the last
     * key while it is visible.
     */
    private static final int CONST_EXECUTE_AFTER = 10000;
    /**
     * The on and off thresholds form a hysteresis band. A trigger counts as pressed above 0.5 but
     * is released only when both triggers fall below 0.45, so a value hovering around 0.5 does not
     * fire repeatedly.
     */
    private static final float GAMEPAD_TRIGGER_INTENSITY_ON = 0.5f;
    private static final float GAMEPAD_TRIGGER_INTENSITY_OFF = 0.45f;
    private PlaybackFragment fragment;
    private FullScreenPlaybackInfo fullScreenInfoFragment;
    /**
     * One flag serves both triggers: while either trigger is held, the other cannot fire until
     * both drop below the off threshold.
     */
    private boolean gamepadTriggerPressed = false;
    /**
     * Created lazily on the first start and reused afterwards; it is posted on the controls
     * fragment's view.
     */
    private Runnable mInactiveEventRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        fragment = (PlaybackFragment) getSupportFragmentManager().findFragmentById(R.id.playback_controls_fragment);

        fullScreenInfoFragment = (FullScreenPlaybackInfo) getSupportFragmentManager().findFragmentById(R.id.playback_info_fragment);
        // Both casts assume the activity_playback layout contains these two fragments; a missing
        // one leaves a null that the key handling below dereferences.
        fullScreenInfoFragment.setPlayableListener(fragment);
    }

    public PlaybackFragment getPlaybackFragment() {
        return fragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        ItvLog.d(TAG, "NEW KEY EVENT : " + event);
        // The timer restarts on every key event, down and up alike, while the overlay shows. An
        // existing runnable is removed and reposted; otherwise it is created and posted.
        if (fragment.isControlsOverlayVisible()) {
            if (mInactiveEventRunnable != null) {
                resetInactiveEventRunnable();
            } else {
                startInactiveEventRunnable();
            }
        }

        // While the overlay is visible, none of the channel or schedule handling below runs.
        if (fragment.isControlsOverlayVisible()) {
            if (GuidanceContainerFragment.handleKeyEventsOnSelectionVisible(this, event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Up events for D-pad up, down and left are consumed here, so the checks below act only on
        // the down event of each press. For example, pressing up switches the channel once on
        // ACTION_DOWN, and its ACTION_UP stops here.
        if (handleActionUpOnKeyUpAndDownDPad(action, keyCode)) {
            return true;
        }

        // Back closes the schedule info if it is shown and consumes the key.
        if (isHidingScheduleInfo(keyCode)) {
            return true;
        }

        // Left consumes the key only when the info fragment reports it showed schedule info for
        // the current position.
        if (isShowScheduleInfoAction(keyCode)) {
            return true;

        }

        // Up plays the next channel and down the previous one; the key is consumed only if the
        // info fragment returns true.
        if (isSwitchingChannel(keyCode)) {
            return true;
        }

        // Any other key that reaches this point closes the schedule info, and its result is
        // ignored so the key still gets default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            hideScheduleInfo();
        }

        // A back press that closes no schedule info stops playback and then falls through to
        // default handling, which leads to onBackPressed.
        if (action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (hideScheduleInfo()) {
                return true;
            }
            fragment.stopPlayback();
        }
        return super.dispatchKeyEvent(event);
    }

    private void startInactiveEventRunnable() {
        if (mInactiveEventRunnable == null) {
            initInactiveEventRunnable();
        }
        // Requires the controls fragment's view to exist; posting again without removing first
        // would queue a second hide.
        fragment.getView().postDelayed(mInactiveEventRunnable, CONST_EXECUTE_AFTER);
    }

    private void stopInactiveEventRunnable() {
        fragment.getView().removeCallbacks(mInactiveEventRunnable);
    }

    private void resetInactiveEventRunnable() {
        stopInactiveEventRunnable();
        startInactiveEventRunnable();
    }

    private void initInactiveEventRunnable() {
        mInactiveEventRunnable = new Runnable() {
            @Override
            public void run() {
                // Hides the overlay, passing true to hideControlsOverlay.
                fragment.hideControlsOverlay(true);
            }
        };
    }

    private boolean isShowScheduleInfoAction(int keyCode) {
        // The && short-circuits, so showScheduleInfoIfPresented is called only for D-pad left.
        return keyCode == KeyEvent.KEYCODE_DPAD_LEFT && fullScreenInfoFragment.showScheduleInfoIfPresented(fragment.getCurrentPosition());
    }

    private boolean isHidingScheduleInfo(int keyCode) {
        // Short-circuits like the left check: the hide is attempted only for back.
        return keyCode == KeyEvent.KEYCODE_BACK && hideScheduleInfo();
    }

    private boolean isSwitchingChannel(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                return fullScreenInfoFragment.playNextChannel(fragment.getCurrentPlayback());
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return fullScreenInfoFragment.playPrevChannel(fragment.getCurrentPlayback());
            default:
                return false;
        }
    }

    private boolean hideScheduleInfo() {
        return fullScreenInfoFragment.hideScheduleInfoIfPresented();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent before the info fragment
        // refreshes with updatePlayable(true).
        setIntent(intent);
        fullScreenInfoFragment.updatePlayable(true);
    }

    @Override
    public void onVisibleBehindCanceled() {
        // Pauses through the media controller before the framework handles the cancel.
        getMediaController().getTransportControls().pause();
        super.onVisibleBehindCanceled();
    }

    /**
     * Handles key events for the gamepad shoulder buttons.
     *
     * @param keyCode   the keycode of the pressed key.
     * @param keyEvent  the KeyEvent object containing full information about the event.
     * @return true if a skip was handled, otherwise the result of the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // R1 and L1 skip and consume the key. L2 and R2 start rewind or fast-forward but still
        // fall through to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BUTTON_R1) {
            getMediaController().getTransportControls().skipToNext();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L1) {
            getMediaController().getTransportControls().skipToPrevious();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_L2) {
            getMediaController().getTransportControls().rewind();
        } else if (keyCode == KeyEvent.KEYCODE_BUTTON_R2) {
            getMediaController().getTransportControls().fastForward();
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Left is checked before right, so when both triggers exceed 0.5 only rewind runs. Trace:
        // L at 0.6 with the flag clear rewinds and sets the flag; L at 0.48 changes nothing; L at
        // 0.4 with R at 0 clears the flag.
        if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON
                && !gamepadTriggerPressed) {
            getMediaController().getTransportControls().rewind();
            gamepadTriggerPressed = true;

        } else if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > GAMEPAD_TRIGGER_INTENSITY_ON
                && !gamepadTriggerPressed) {
            getMediaController().getTransportControls().fastForward();
            gamepadTriggerPressed = true;

        } else if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF
                && event.getAxisValue(MotionEvent.AXIS_RTRIGGER) < GAMEPAD_TRIGGER_INTENSITY_OFF) {
            gamepadTriggerPressed = false;
        }
        return super.onGenericMotionEvent(event);
    }

    public FullScreenPlaybackInfo getFullScreenInfoFragment() {
        return fullScreenInfoFragment;
    }

    @Override
    public void onBackPressed() {
        // If removeInstance reports it closed the guidance fragment, back is consumed and the
        // activity stays open.
        if (GuidanceContainerFragment.removeInstance(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onParentalCheck(CommonInfo requestedInfo) {
        // Implements the ParentalChecker callback by asking the info fragment to recheck the
        // requested item, with true as its second argument.
        getFullScreenInfoFragment().recheckParental(requestedInfo, true);
    }

    @Override
    protected void onPause() {
        // Removes a pending overlay hide so it cannot fire while paused; the runnable itself is
        // kept for reuse.
        stopInactiveEventRunnable();
        super.onPause();
    }

    private boolean handleActionUpOnKeyUpAndDownDPad(int action, int keyCode) {
        // Only ACTION_UP of the three D-pad keys matches; down events and all other keys return
        // false.
        return action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_UP
                        || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                        || keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
    }
}
