/*
 * Shrinks the video surface into a small in-app picture-in-picture window in the bottom-end
 * corner, and restores it to full size when the user's activation, playback state or system
 * picture-in-picture changes. Every transition ends in resizeInappPip, which rewrites the video
 * parent's frame layout params, margins and translation Z. The isInInappPip, isInRealPIP,
 * inappPipActivated and isDisabled flags are shared by all entry points: enterInappPip returns
 * early unless activation is on and the helper is not disabled. onNormalPipModeChanged must keep
 * isInRealPIP current, since entering while system PIP is active keeps the video full size.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.vallenex.android.PreferenceSetting;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.InappPipControlsView;

import java.lang.ref.WeakReference;

public class InappPipHelper implements InappPipControlsView.Callbacks {
    private static final String    TAG                              = "InappPipHelper";
    /**
     * Read once at class load from the application singleton's resources, so it cannot change at
     * runtime; most public entry points return immediately when it is false.
     */
    private static final boolean   INAPP_PIP_ENABLED_FOR_APP        = AndroidTvApp.getInstance().getResources().getBoolean(R.bool.inapp_pip_enabled_for_app);
    /** Whether or not In-app PIP should enter at app launch */
    private static final boolean   ENTER_INAPP_PIP_ON_APP_START     = false;
    /** The preferred minimum width of in-app PIP window */
    private final int              PREFERRED_MIN_WIDTH_DP           = 220;
    /** Translation z */
    private final int              TRANSLATION_Z_TOP                = 10;

    public static boolean inappPipEnableForApp() {
        return INAPP_PIP_ENABLED_FOR_APP;
    }

    /** Parent of the video surface which is resized to reflect the in-app PIP window */
    private View                        videoParent;
    private SingleActivity              singleActivity;
    /** Safe zone insets, applied as margins of the small in-app PIP window. */
    private int                         safeZoneHorizontal, safeZoneVertical;
    /** Width of in-app PIP window */
    private int                         inappPipWidth;
    /** Height of in-app PIP window */
    private int                         inappPipHeight;
    private Callbacks                   callbacks;
    /** In app pip mode activated through user GUI */
    private boolean                     inappPipActivated                = PreferenceSetting.INAPP_PIP_ACTIVATE.getValueAsBoolean(AndroidTvApp.getInstance());
    /** Whether the video is currently shown in in-app PIP */
    private boolean                     isInInappPip                     = false;
    private InappPipControlsView        inappPipControlsView;
    /**
     * A weak reference, so the remembered view can still be reclaimed if it is removed from the
     * hierarchy while the controls are shown.
     */
    private WeakReference<View>         focusedViewBeforeInappPipControls = new WeakReference<>(null);
    private boolean                     enteredInappPipOnAppStart        = false;
    /**
     * Set only by onNormalPipModeChanged; enterInappPip and the delayed exit runnable branch on
     * it.
     */
    private boolean                     isInRealPIP                      = false;
    private boolean                     autoTuneChannelEnabled;
    /** If true, in-app PIP will be possible to enter even if there is no playback. */
    private boolean                     enableWhenNoPlayback             = false;
    /**
     * While true, enterInappPip and onUserLeaveHint do nothing, and setDisabled(true) exits the
     * in-app window.
     */
    private boolean                     isDisabled                       = false;

    public InappPipHelper(SingleActivity activity, View parent, Callbacks cb) {
        singleActivity = activity;
        videoParent    = parent;
        callbacks      = cb;

        Resources res              = activity.getResources();
        safeZoneHorizontal         = res.getDimensionPixelSize(R.dimen.safe_zone);
        safeZoneVertical           = res.getDimensionPixelSize(R.dimen.safe_zone_vertical);
        float appAspectRatio       = (float)res.getDisplayMetrics().widthPixels / res.getDisplayMetrics().heightPixels;
        inappPipWidth              = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PREFERRED_MIN_WIDTH_DP, res.getDisplayMetrics());
        // Height keeps the screen's aspect ratio: on a 1920x1080 display with density 2.0, the
        // width is 220dp = 440px and the height is 440 / 1.777 = 247px.
        inappPipHeight             = (int)((float)inappPipWidth / appAspectRatio);
        // True when the default_channel_number resource is zero or greater; -1 or lower switches
        // it off.
        autoTuneChannelEnabled     = singleActivity.getResources().getInteger(R.integer.default_channel_number) > -1;
    }

    private void setInappPipActivated(boolean b) {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        inappPipActivated = b;
        if (callbacks != null) {
            callbacks.onInappPipActivationChanged(b);
        } // ..if
    }

    public boolean isInappPipActivated() {
        return inappPipActivated;
    }

    public boolean isInInappPip() {
        return isInInappPip;
    }

    /**
     * Used for every size change. The safe-zone margins apply only to the small window, and z
     * lifts the video above its siblings (10) or puts it back at 0 for full size.
     */
    private void resizeInappPip(int z, int w, int h, int g, boolean addSafeZone) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)videoParent.getLayoutParams();
        lp.width                    = w;
        lp.height                   = h;
        lp.gravity                  = g;
        int sideMargin, vertMargin;
        sideMargin = addSafeZone ? safeZoneHorizontal : 0;
        vertMargin = addSafeZone ? safeZoneVertical : 0;
        lp.setMargins(sideMargin, vertMargin, sideMargin, vertMargin);

        videoParent.setLayoutParams(lp);
        videoParent.setTranslationZ(z);
    }

    private void resizeSmall(int z) {
        resizeInappPip(z, inappPipWidth, inappPipHeight, Gravity.END | Gravity.BOTTOM, true);
    }

    private void resizeLarge(int z) {
        resizeInappPip(z, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY, false);
    }

    private void enterInappPip() {
        if (!inappPipActivated || !INAPP_PIP_ENABLED_FOR_APP || isDisabled) {
            return;
        }
        ItvLog.d(TAG, "enterInappPip");
        // Cancels a pending exit posted by onFinishPlayback, so a window entered right after
        // playback ends is not closed again about a second later.
        videoParent.getHandler().removeCallbacks(delayedExitInappPipRunnable);

        if (!isInInappPip) {
            // In system picture-in-picture the whole activity window is already small, so the
            // video fills it instead of shrinking further, but it is still marked as in-app PIP.
            if (isInRealPIP) {
                resizeLarge(TRANSLATION_Z_TOP);
            } else {
                resizeSmall(TRANSLATION_Z_TOP);
            } // ..if..else
            isInInappPip = true;
        } // ..if
    }

    private void exitInappPip() {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        ItvLog.d(TAG, "exitInappPip");
        // Also resets to full size when playback is in front, even if the flag is already false,
        // so that the layout and controls are always restored.
        if (isInInappPip || singleActivity.isPlaybackToFront()) {
            resizeLarge(0);
            isInInappPip = false;
            hideInappPipControls();
        }
    }

    public void toggleInappPip() {
        if (!isInInappPip()) {
            enterInappPip();
        }
        else {
            exitInappPip();
        } // ..if..else
    }

    /**
     * Exits when playback is in front. Otherwise it enters when afterPlayback is false, when there
     * is playback, or when enableWhenNoPlayback is set; enterInappPip still checks activation and
     * isDisabled.
     */
    public void refreshInappPipMode(boolean afterPlayback) {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        if (singleActivity.isPlaybackToFront())
            exitInappPip();
        else if (!afterPlayback || (afterPlayback && (singleActivity.hasPlayback()) || enableWhenNoPlayback))
            enterInappPip();
    }

    public void tryEnterInappPipOnAppStart()
    {}

    public void onFinishPlayback() {
        if (!enableWhenNoPlayback) {
            // exit in-app PIP after a short delay
            videoParent.getHandler().removeCallbacks(delayedExitInappPipRunnable);
            // The runnable shows a toast and then leaves whichever PIP mode is active, one second
            // after playback finishes.
            videoParent.getHandler().postDelayed(delayedExitInappPipRunnable, 1000);
        }
    }

    private Runnable delayedExitInappPipRunnable = new Runnable() {
        public void run() {
            // The message is shown only if some PIP window was visible, so a plain full-screen
            // finish stays silent.
            if (singleActivity != null && (isInInappPip || isInRealPIP)) {
                Toast.makeText(singleActivity, singleActivity.getString(R.string.inapp_pip_hide_on_finnish_playback_message), Toast.LENGTH_SHORT).show();
            } // ..if
            // System PIP is closed through the playback fragment instead of by resizing, because
            // the activity window itself is the small window.
            if (isInRealPIP) {
                PlaybackFragment pbf = singleActivity.getPlaybackFragment();
                if (pbf != null) {
                    pbf.exitRealPip();
                } // ..if
            }
            else {
                exitInappPip();
            }
        }
    };

    /**
     * Activates/deactivates in app PIP based on current state.
     * Depends on {@link #INAPP_PIP_ENABLED_FOR_APP}
     */
    public void activateDeactivateInappPip() {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        setInappPipActivated(!isInappPipActivated());
        // Activating while fullscreen playback is in front backs out of it after hiding the
        // controls overlay.
        if (isInappPipActivated() && singleActivity.isPlaybackToFront()) {
            PlaybackFragment playbackFragment = singleActivity.getPlaybackFragment();
            playbackFragment.hideControlsOverlay(false);
            singleActivity.onBackPressed(); // go back from the fullscreen playback
        }
    }

    /**
     * Checks if in app PIP can be entered
     * @return true if playback is not in front and there is playback (or no playback is required), false otherwise
     */
    public boolean canEnterInappPip() {
        return !singleActivity.isPlaybackToFront() && (singleActivity.hasPlayback() || enableWhenNoPlayback);
    }

    /**
     * Sets current activated status and applies it for current instance of in app PIP
     * @param status the activated flag
     */
    public void setActivatedStatusAndApply(boolean status) {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        // The flag is stored and reported even when entering is not possible right now; turning it
        // off always exits.
        setInappPipActivated(status);
        if (status) {
            if (canEnterInappPip()) {
                enterInappPip();
            }
        } else {
            exitInappPip();
        }
    }

    private boolean enterNormalPip() {
        // The no-argument enterPictureInPictureMode exists only from Android N (API 24), and the
        // device must also support picture-in-picture.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) && TvUtils.supportsPictureInPicture(singleActivity)) {
            singleActivity.enterPictureInPictureMode();
            return true;
        }
        else {
            return false;
        }
    }

    public boolean tryShowInappPipContorls() {
        // Returns false, and shows nothing, when not in in-app PIP, when there is no controls
        // view, or when the controls are already showing.
        if (isInInappPip && inappPipControlsView != null && !inappPipControlsView.isShowing()) {
            inappPipControlsView.changeVisibility(true);
            return true;
        }
        else {
            return false;
        } // ..if..else
    }

    private void hideInappPipControls()
    {
        if (inappPipControlsView != null)
            inappPipControlsView.changeVisibility(false);
    }

    @Override
    public void onInappPipControlClicked(View view) {
        // The controls are hidden before the action runs, whichever button was pressed.
        inappPipControlsView.changeVisibility(false);
        int action = view.getId();
        switch (action) {
            case R.id.inapp_pip_action_put_background:
                closeInappPip();
                break;
            case R.id.inapp_pip_action_stop:
                stopPlaybackAndClose();
                break;
            case R.id.inapp_pip_action_maximize:
                goToFullscreen();
                break;
        }
    }

    @Override
    public void onVisibilityChanged(boolean isShown) {
        if (isShown) {
            // first, get current focus view and then initiate controls view requestFocus
            View currentlyFocusedView = singleActivity.getCurrentFocus();
            if (inappPipControlsView.requestFocus()) { // this call might assign different view to currentFocus
                // save current focused view if focus is successfully requested by controls view
                focusedViewBeforeInappPipControls = new WeakReference<>(currentlyFocusedView);
            }
        } else {
            // Gives focus back to the view that held it before the controls opened, then drops the
            // reference so it is restored only once.
            View previouslyFocusedView = focusedViewBeforeInappPipControls.get();
            if (previouslyFocusedView != null)
                previouslyFocusedView.requestFocus();
            focusedViewBeforeInappPipControls = new WeakReference<>(null);
        }
    }

    private void closeInappPip() {
        // Clearing the activation flag first makes later enterInappPip calls return early until
        // the user activates it again.
        setInappPipActivated(false);
        exitInappPip();
        singleActivity.updatePlaybackVisibility();
    }

    private void stopPlaybackAndClose() {
        closeInappPip();
        singleActivity.stopPlayback();
    }

    private void goToFullscreen() {
        // The back stack is cleared to home before playback is brought to the front, so the
        // full-screen player sits directly above home.
        singleActivity.popBackstackToHome();
        singleActivity.bringPlaybackToFront();
    }

    public void setDisabled(boolean disabled) {
        // Acts only when the value changes. Re-enabling enters only if canEnterInappPip allows it,
        // and enterInappPip still requires activation.
        if (isDisabled != disabled) {
            isDisabled = disabled;
            if (isDisabled)
                exitInappPip();
            else if (canEnterInappPip())
                enterInappPip();
        }
    }

    public void onUserLeaveHint() {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        // When the user leaves the app during playback with in-app PIP activated, the app switches
        // to system picture-in-picture and expands the video to fill that smaller window.
        if ((singleActivity.hasPlayback() || enableWhenNoPlayback) && isInappPipActivated() && !isDisabled) {
            if (enterNormalPip()) {
                resizeLarge(TRANSLATION_Z_TOP);
            }
        }
    }

    public void onNormalPipModeChanged(boolean isInPipMode) {
        if (!INAPP_PIP_ENABLED_FOR_APP) return;

        // Stored before the branches so that enterInappPip and the delayed runnable see the
        // current system PIP state.
        isInRealPIP = isInPipMode;
        if (!isInPipMode) {
            if (isInInappPip) {
                if (!singleActivity.hasPlayback() && !enableWhenNoPlayback) {
                    exitInappPip(); // no playback, exiting inapp pip
                } else {
                    // resize back to the small window after a short delay
                    videoParent.postDelayed(() -> resizeSmall(TRANSLATION_Z_TOP), 800);
                } // ..if..else
            } else {
                // Outside in-app PIP, leaving system PIP only restores the full-size layout and
                // default Z.
                resizeLarge(0);
            } // ..if..else
        } // ..if
    }

    /**
     * The owner is told about every activation change made through setInappPipActivated.
     */
    public interface Callbacks {
        void onInappPipActivationChanged(boolean activated);
    }
}
