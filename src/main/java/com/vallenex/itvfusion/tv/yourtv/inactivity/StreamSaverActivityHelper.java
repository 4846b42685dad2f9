/*
 * Binds one StreamSaver, held in AtvServiceLocator, to the single activity's lifecycle, input and
 * UI. Loaded settings create, replace or remove that StreamSaver. onCreate and onDestroy attach
 * and detach the delegate, and onStart and onStop start or stop the inactivity timer and register
 * or unregister a volume observer. Key presses, volume changes, the EAS popup and finished
 * playback all call startInactivityTimer. The delegate turns StreamSaver callbacks into a
 * countdown overlay, stops playback, and after adult content navigates to home or the EPG.
 */
package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;

import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.models.ThinkStuffSettings;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.AtvServiceLocator;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.home.HomeFragment;
import com.vallenex.itvfusion.tv.yourtv.player.ExtraStopPlaybackParams;
import com.vallenex.itvfusion.tv.yourtv.player.PlaybackFragment;
import com.vallenex.itvfusion.tv.yourtv.tv.EpgFragment;

public class StreamSaverActivityHelper {

    private static final String TAG = StreamSaverActivityHelper.class.getSimpleName();

    private SingleActivity singleActivity;
    private VolumeSettingsContentObserver volumeSettingsContentObserver;
    /**
     * Key code of the last key-down swallowed while the message was showing, or -1 for none, so
     * that the matching key-up can be swallowed too.
     */
    private int lastHandeledKeyCode = -1;

    public StreamSaverActivityHelper(SingleActivity singleActivity) {
        this.singleActivity = singleActivity;
    }

    private StreamSaver getStreamSaver() {
        return AtvServiceLocator.getInstance().getStreamSaver();
    }

    public void onThinkStuffSettingsLoaded(ThinkStuffSettings settings) {
        boolean isStreamSaverEnabled = settings.isStreamSaverEnabled();
        long inactivityTimeMs = settings.getStreamSaverInactivityTimeMs();
        long messageDurationMs = settings.getStreamSaverMessageDurationMs();
        ItvLog.d(TAG, "onThinkStuffSettingsLoaded isStreamSaverEnabled=%s, inactivityTimeMs=%s, messageDurationMs=%s",
                isStreamSaverEnabled, inactivityTimeMs, messageDurationMs);
        // When enabled, any previous StreamSaver is stopped and detached before a new one with the
        // fresh timings replaces it, so the old timer cannot keep calling the delegate. When
        // disabled, an existing one is stopped, detached and cleared from the locator; if there is
        // none, nothing happens.
        if (isStreamSaverEnabled) {
            StreamSaver oldStreamSaver = getStreamSaver();
            if (oldStreamSaver != null) {
                oldStreamSaver.stopInactivityTimer();
                oldStreamSaver.setDelegate(null);
            }
            StreamSaver streamSaver = new StreamSaver(inactivityTimeMs, messageDurationMs);
            AtvServiceLocator.getInstance().setStreamSaver(streamSaver);
            streamSaver.setDelegate(streamSaverDelegate);
            streamSaver.startInactivityTimer();
        } else {
            StreamSaver streamSaver = getStreamSaver();
            if (streamSaver != null) {
                streamSaver.stopInactivityTimer();
                streamSaver.setDelegate(null);
                AtvServiceLocator.getInstance().setStreamSaver(null);
            }
        }
    }

    public void onCreate() {
        // The StreamSaver lives in the locator, not in this helper, so each activity instance must
        // reattach its own delegate here; onDestroy clears it so the saver keeps no reference to a
        // destroyed activity.
        if (getStreamSaver() != null) {
            getStreamSaver().setDelegate(streamSaverDelegate);
        }
    }

    public void onDestroy() {
        if (getStreamSaver() != null) {
            getStreamSaver().setDelegate(null);
        }
    }

    public void onStart() {
        if (getStreamSaver() != null) {
            getStreamSaver().startInactivityTimer();
        }

        // A new observer is created on every start and watches all of Settings.System, including
        // descendant URIs. onStop unregisters this same instance, so onStart and onStop must stay
        // paired.
        volumeSettingsContentObserver = new VolumeSettingsContentObserver(singleActivity, volumeSettingsCallbacks,
                new Handler());
        singleActivity.getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true,
                        volumeSettingsContentObserver);
    }

    public void onStop() {
        if (getStreamSaver() != null) {
            getStreamSaver().stopInactivityTimer();
        }

        singleActivity.getApplicationContext().getContentResolver()
                .unregisterContentObserver(volumeSettingsContentObserver);
    }

    /**
     * @return true if key event should be discarded
     */
    public boolean handleKey(KeyEvent event) {
        StreamSaver streamSaver = getStreamSaver();
        if (streamSaver != null) {
            // Every key-down restarts the timer. While the message is displayed, the press is also
            // consumed and its key code remembered; otherwise it passes through. Example: pressing
            // OK while the countdown shows swallows OK down and then, through the ACTION_UP
            // branch, OK up as well.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (streamSaver.isDisplaying()) {
                    streamSaver.startInactivityTimer();
                    lastHandeledKeyCode = event.getKeyCode();
                    return true;
                } else {
                    streamSaver.startInactivityTimer();
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Only the release of the remembered key is swallowed, and the marker then goes
                // back to -1; releases of other keys pass through, as does a later release of the
                // same key.
                if (event.getKeyCode() == lastHandeledKeyCode) { //clear only keyCode released sequentially
                    lastHandeledKeyCode = -1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Showing the EAS popup counts as user activity.
     */
    public void onShowEasPopup() {
        if (getStreamSaver() != null) {
            getStreamSaver().startInactivityTimer();
        }
    }

    public void onFinishPlayback() {
        StreamSaver streamSaver = getStreamSaver();
        // Restarts the timer only while the message is displayed; in any other state, finishing
        // playback leaves the timer alone.
        if (streamSaver != null && streamSaver.isDisplaying()) {
            streamSaver.startInactivityTimer();
        }
    }

    private StreamSaver.Delegate streamSaverDelegate = new StreamSaver.Delegate() {

        private CountDownView countDownView;

        @Override
        public void onShowMessage(int maxProgress) {
            singleActivity.setEpgNavigationHintVisible(false);
            // The overlay is inflated from its ViewStub on the first show and reused afterwards,
            // because a ViewStub can be inflated only once and is then removed from the layout.
            if (countDownView == null) {
                ViewStub stub = (ViewStub) singleActivity.findViewById(R.id.stubCountDownView);
                countDownView = (CountDownView) stub.inflate();
            }
            // Fullscreen mode is decided again on each show, from whether playback is in front at
            // that moment.
            countDownView.setIsFullscreenMode(singleActivity.isPlaybackToFront());
            countDownView.setMaxProgress(maxProgress);
            countDownView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onMessageCountDown(int progress) {
            // Countdown and hide calls may arrive before any show has inflated the view, so they
            // are ignored until then.
            if (countDownView != null) {
                countDownView.setProgress(progress);
            }
        }

        @Override
        public void onHideMessage() {
            if (countDownView != null) {
                countDownView.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean isPlaybackActive() {
            PlaybackFragment playbackFragment = singleActivity.getPlaybackFragment();
            return playbackFragment != null && playbackFragment.isActive();
        }

        @Override
        public void onStopPlayback() {
            // Read before stopPlayback, so the adult check uses the item that was playing even if
            // stopping changes the activity's state.
            CommonInfo currentPlayback = singleActivity.getCurrentPlayback();
            PlaybackFragment fragment = singleActivity.getPlaybackFragment();
            if (fragment != null) {
                ItvLog.d(TAG, "streamSaverDelegate onStopPlayback");
                // Stopping runs only when a playback fragment exists, but the adult navigation
                // below depends only on the current playback.
                fragment.stopPlayback(false, false,
                        new ExtraStopPlaybackParams().setPlaybackStopSource(2));
            }
            if (currentPlayback != null && currentPlayback.isAdultOrRatingIsAdult()) {
                navigateAfterStoppingAdultContent(currentPlayback);
            }
        }

        @Override
        public void onReadyToDisplay() {
            StreamSaver streamSaver = getStreamSaver();
            if (streamSaver != null) {
                // When the activity asks to skip, the timer is restarted instead of starting the
                // display process.
                if (singleActivity.needStreamSaverSkip()) {
                    streamSaver.startInactivityTimer();
                } else {
                    streamSaver.startDisplayingProcess();
                }
            }
        }
    };

    /**
     * A change in system settings reported as a volume change counts as user activity.
     */
    private VolumeSettingsContentObserver.Callbacks volumeSettingsCallbacks = new VolumeSettingsContentObserver.Callbacks() {
        @Override
        public void onVolumeChanged(int volume) {
            StreamSaver streamSaver = getStreamSaver();
            if (streamSaver != null) {
                streamSaver.startInactivityTimer();
            }
        }
    };

    private void navigateAfterStoppingAdultContent(CommonInfo currentPlayback) {
        // VOD assets return to home; any other adult content returns to the EPG.
        if (currentPlayback instanceof ItvVodAssetObject) {
            openHome();
        } else {
            openEPG();
        }
    }

    private void openHome() {
        singleActivity.popBackstackToHome();
        singleActivity.showNavigation();
        HomeFragment homeFragment = singleActivity.getHomeFragment();
        if (homeFragment != null) {
            homeFragment.selectHome();
            homeFragment.startHeadersTransition(true);
        }
    }


    private void openEPG() {
        // If the EPG fragment already exists, it is moved to the first schedule entry and
        // refreshed; otherwise the EPG header is selected and the headers transition is started.
        singleActivity.popBackstackToHome();
        singleActivity.showNavigation();
        HomeFragment homeFragment = singleActivity.getHomeFragment();
        if (homeFragment != null) {
            EpgFragment epgFragment = homeFragment.getEpgFragment();
            if (epgFragment != null) {
                epgFragment.selectFirstFromSchedule(true);
                epgFragment.refresh();
            } else {
                homeFragment.selectEPG();
                homeFragment.startHeadersTransition(true);
            }
        }
    }
}
