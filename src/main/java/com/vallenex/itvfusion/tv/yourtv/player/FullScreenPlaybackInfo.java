/*
 * Drives full-screen playback requests and the program-info overlay of an Android TV player. A
 * request comes from the activity intent, a key press, autoplay, a parental recheck or a prompt.
 * It goes through play(), which chains promises: session managers, channel and feature checks, an
 * optional EPG shortcut, playback details, the parental check, the purchase check and a
 * playback-resource request. The result is then handed to the PlayableListener. Fields such as
 * mCurrentPlayable, mMode, mPlayableResource and lastRequestedPlayable hold the last confirmed and
 * last requested playback, and each new request cancels the pending play and details promises so
 * only the newest one reports back. Key events, a parental-change broadcast receiver and a timed
 * application prompt are also handled.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PRMManager;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.EpgProgram;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.Purchasable;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VodAsset;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.ChannelMissingException;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.throwables.NeedsPurchaseException;
import com.vallenex.android.throwables.ParentallyRestrictedException;
import com.vallenex.android.throwables.PlaybackFeatureMissingException;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.android.utils.debug.Stopwatch;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.ChannelChangeConfirmationFragment;
import com.vallenex.itvfusion.tv.yourtv.GuidanceContainerFragment;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.ApplicationPromptView;
import com.vallenex.itvfusion.tv.yourtv.widget.ApplicationPromptVisibilityHandler;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenInfoView;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Fragment that owns the info overlay and the play pipeline. It acts as its own Promise.Hopeful,
 * so every promise wrapped by hope() is held in hopes and dropped together in onDestroyView.
 */
public class FullScreenPlaybackInfo extends Fragment implements Promise.Hopeful, PpvUiMgr.PpvTxStatusListener, ApplicationPromptVisibilityHandler.PromptActionListener, ApplicationPromptView.PromptListener, ChannelChangeConfirmationFragment.ChangeChannelConfirmationListener {
    private final static String TAG = "FullScreenPlaybackInfo";

    // directional constants used to change parameters for channel changing
    public static final int PREVIOUS = -1;
    public static final int INITIAL = 0;
    public static final int NEXT = 1;
    /**
     * Passed as a direction to replay the current channel in place after a parental change. play()
     * does not treat it as a new playback, so the listener's pending request is not cancelled and
     * the stored playable resource is reused instead of asking for a new one.
     */
    public static final int RECHECK_PARENTAL = -2;
    /**
     * Read from resources when the class is initialised, through the application instance, so the
     * application object must exist before this class is first used. Both the auto-hide runnable
     * and setInfoVisible post with this delay.
     */
    public static final long VISIBILITY_TIMEOUT = AndroidTvApp.getInstance().getResources().getInteger(R.integer.auto_hide_controls_ms);
    /**
     * Keeps every promise passed through hope() so they can all be dropped when the view is
     * destroyed; it is built around this fragment through Promise.Fragile.
     */
    private final Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));
    /**
     * Filled from ItvSession.home() in play(), autoplay and playDefaultChannelOrFirstAvailable. It
     * stays null until one of them has arrived, and several methods return early or skip work
     * while it is null.
     */
    private ManagerHolder managers;

    private View mRootView;
    private FullscreenInfoView infoView;
    private ImageView notLiveTvIcon;
    private ImageView watermarkIcon;
    private ApplicationPromptView mPromptView;
    private PlayableListener listener;
    /**
     * Last playback confirmed by the play promise or the delayed details. It is set early only on
     * a channel change that has a current EPG program.
     */
    private CommonInfo mCurrentPlayable;
    /**
     * Set at the start of every play() call, before anything resolves, and compared by reference
     * to tell a repeated request from a new one.
     */
    private CommonInfo lastRequestedPlayable;

    /**
     * The pending main request. It is cleared when it settles, but only if no newer request has
     * replaced it.
     */
    private Promise<CommonInfo> mPlayPromise;
    /**
     * Details fetch started after playback when the EPG shortcut was used. play() cancels it along
     * with mPlayPromise.
     */
    private Promise<CommonInfo> mPlaybackDetailsPromise;

    private final int DEFAULT_CHANNEL_NUMBER = AndroidTvApp.getInstance().getResources().getInteger(R.integer.default_channel_number);
    /**
     * Any value of -1 or below turns off the default channel, and autoplay and
     * playDefaultChannelOrFirstAvailable then do nothing.
     */
    private final boolean mHasDefaultChannel = DEFAULT_CHANNEL_NUMBER > -1;
    /**
     * Mode of the confirmed playback. It is null before the first success and after any failed
     * request, and isChannelChangeConditionMet relies on that.
     */
    private PlayMode mMode;
    private PlayableResource mPlayableResource;
    /**
     * Previous confirmed playback, used only to work out mLastChannel when the next request
     * arrives.
     */
    private CommonInfo mPrevPlayable;
    /**
     * True when the play promise resolved with an EPG program instead of fetched details. The
     * arrival callback then fetches the details in processDelayedPlaybackDetails.
     */
    private boolean mDelayedPlaybackDetails = false;
    private boolean isChangeChannelConfirmationFragmentShown = false;
    private AppLibraryItem mAppItem;
    /**
     * Last live item requested or played. getChannelToPlay prefers it over the first lineup
     * channel.
     */
    private CommonInfo mLastReceivedTvChannel;
    /**
     * Target of the last-channel key. setLastChannel sets it or clears it on every successful
     * request.
     */
    private CommonInfo mLastChannel;
    /**
     * Set when the prompt was due while the overlay or controls were on screen. The prompt timer
     * is restarted once the overlay hides.
     */
    private boolean mPromptShowingInterrupted;
    private ApplicationPromptVisibilityHandler mPromptVisibilityHandler;
    /**
     * Set by hidePrompt so that the following onPromptHide callback does not hide the view a
     * second time.
     */
    private boolean mIsIntermediatePromptHidden;
    /**
     * Number of times the prompt was shown for the current app item. It is compared with the
     * prompt's maximum retries and reset to zero by resetPromptData.
     */
    private int mCountPromptDisplays = 0;
    private Stopwatch mPlayWatch;
    private String mPlayWatchPrefix;
    /**
     * Set when a key was handled here, so that the matching key up is swallowed instead of
     * reaching the listener.
     */
    private boolean mKeyEventDownHandled;
    /**
     * While true, every key event is ignored here and not forwarded. The first key up clears it,
     * and onPause clears it as well.
     */
    private boolean skipNextKeyEventHandling;
    /**
     * Set from the request mode right away and corrected on arrival. The lineup name shown in the
     * overlay is suppressed while it is CUTV.
     */
    private PlayMode currentPlayMode;
    /**
     * Snapshot of the last play() arguments, which can be replayed through play(PlayRequestData).
     */
    private PlayRequestData lastPlayRequestData;
    private boolean isInPictureInPictureMode;

    private Promise<TvProgram> epgAvailabilityPromise;
    /**
     * True from the start of play() until its promise arrives or fails.
     */
    private boolean isRequestingPlay;

    /**
     * Callbacks to the host that owns the player. This fragment decides what to play, and the
     * listener starts, stops and reports playback.
     */
    public interface PlayableListener {
        void onVideoUpdated(CommonInfo movie, PlayMode mode, boolean newRequest);

        /**
         * Receives the final item, the playable resource, the resolved mode and the start position
         * once every check in play() has passed.
         */
        void updatePlayable(CommonInfo movie, PlayableResource playable, PlayMode mode, int position, ExtraStartPlaybackParams extraParams);

        int getCurrentPosition();

        void onFullscreenInfoVisibilityChanged(boolean isVisible);

        void stopPlayback(boolean isErrorPlaybackStop);

        void stopPlaybackFullScrRemain(boolean isErrorPlaybackStop);

        boolean dispatchKeyEvent(KeyEvent event);

        boolean isDisplayingPlaybackControls();

        boolean isPlaybackStarted();

        void onError(int messageId, CharSequence errorMessage);

        void cancelPlaybackRequest();
    }

    /**
     * Used when a PPV channel has no current program collected yet. The program that arrives later
     * is shown only if the selected item is still live TV on the same channel id, so a late answer
     * for a channel the user has already left is ignored.
     */
    final Promise.Callback<TvProgram> epgAvailabilityCb = new Promise.AbstractCallback<TvProgram>() {
        @Override
        protected void onArrival(TvProgram program) {
            CommonInfo currentVideo = ItvFusionApp.getInstance().getSelectedMovie();
            if (program != null && currentVideo != null && isLiveTv(currentVideo)) {
                int channelId = program.getChannelId();
                int currentPlayableChannelId = getChannel(currentVideo).getChannelId();
                if (managers != null && infoView != null && channelId == currentPlayableChannelId) {
                    infoView.setData(program, getCurrentChannelLineupDisplayName(), managers);
                }
            }
        }

        @Override
        protected void onError(Exception e) {
            ItvLog.d(TAG, "Failed to collect EPG program information !!");
        }
    };

    /**
     * Posted with VISIBILITY_TIMEOUT to hide the overlay. The overlay is hidden only when there is
     * no listener, or when playback has started and the playback controls are not on screen, so it
     * stays visible while content is still loading.
     */
    private Runnable mHideWholeView = new Runnable() {
        @Override
        public void run() {
            if (listener == null || (!listener.isDisplayingPlaybackControls() && listener.isPlaybackStarted())) {
                setInfoVisible(false);
            }
        }
    };

    @Override
    public void OnPpvCancelPurchase(CommonInfo item, Ppv.PpvPurchaseTxnStatus errorStatusCode) {

    }

    /**
     * Reacts only to a purchase that failed with an unknown error or hit a limit. Playback stops
     * while full screen stays, the listener gets an error code chosen by the status, and the
     * activity shows its schedule info. All other statuses are ignored.
     */
    @Override
    public void OnPpvPurchase(CommonInfo item, Ppv.PpvPurchaseTxnStatus errorStatusCode) {
        // If Purchase process is fail or limit is exceed
        if (errorStatusCode == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR || errorStatusCode == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_ERROR_LIMIT_EXCEEDED) {
            int errorMsg = (errorStatusCode == Ppv.PpvPurchaseTxnStatus.PPV_PURCHASE_TXN_UNKNOWN_ERROR) ? 99992 : 99993;
            listener.stopPlaybackFullScrRemain(false);
            listener.onError(errorMsg, null);
            ((SingleActivity)getActivity()).showScheduleInfo();
        }
    }

    /**
     * Limits how many times ensurePurchase re-reads the details after a purchase while the item
     * still reports that it needs purchasing.
     */
    private final int MAX_ENSURE_PURCHASE_RETRIES = 3;

    /**
     * Called by the confirmation fragment. Only PREVIOUS and NEXT zap, with restricted channels
     * allowed, and the shown flag is cleared for any direction so a new confirmation can be
     * opened.
     */
    @Override
    public void onConfirmationToChangeChannel(int direction) {
        if(direction == PREVIOUS) {
            playChannel(mCurrentPlayable, null, PREVIOUS, true, null);
        } else if (direction == NEXT) {
            playChannel(mCurrentPlayable, null, NEXT, true, null);
        }
        isChangeChannelConfirmationFragmentShown = false;
    }

    @Override
    public void onChannelChangeCanceled() {
        isChangeChannelConfirmationFragmentShown = false;
    }

    /**
     * Inflates the overlay, the two status icons and the prompt view, then hides the overlay if
     * playback is already running. Alpha for the not-live icon comes from a dimension resource
     * read as a float.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.channel_playback_info, container, false);
        infoView = mRootView.findViewById(R.id.fullscreen_info_view);
        notLiveTvIcon = mRootView.findViewById(R.id.not_live_tv_icon);
        watermarkIcon = mRootView.findViewById(R.id.watermark_icon);
        mPromptView = mRootView.findViewById(R.id.app_prompt);

        hideScheduleInfoIfPresented();

        final float notLiveTvIconAlpha = ResourcesCompat.getFloat(requireContext().getResources(), R.dimen.not_live_icon_alpha);
        notLiveTvIcon.setAlpha(notLiveTvIconAlpha);

        // Both icons are shown only while the overlay is hidden, so they are recomputed on every
        // visibility change. The prompt is also hidden or resumed through
        // onOverlayVisibilityChanged.
        infoView.setCallbacks(new FullscreenInfoView.Callbacks() {
            @Override
            public void onVisibilityChange(final boolean isVisible) {
                updateNotLiveTvIconVisibility();
                updateWatermarkVisibility();
                onOverlayVisibilityChanged(isVisible);
            }
        });
        mPromptView.setOnPromptListener(this);

        return mRootView;
    }

    private void updateNotLiveTvIconVisibility() {
        // Example: a live channel played in RESTART_TV with the overlay hidden and PiP off shows
        // the icon. The same channel in LIVE mode, or with the overlay on screen, hides it.
        boolean shouldBeVisible = !infoView.isShowing() && mCurrentPlayable != null && isLiveTv(mCurrentPlayable) && mMode != null && isCatchupOrRestart(mMode) && !isInPictureInPictureMode;
        notLiveTvIcon.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    private void updateWatermarkVisibility() {
        // Shown for anything that is not a VodAsset, including when nothing is playing, as long as
        // the overlay is hidden and PiP is off.
        boolean shouldBeVisible = !infoView.isShowing() && !isCurrentPlayableVOD() && !isInPictureInPictureMode;
        watermarkIcon.setVisibility(shouldBeVisible ? View.VISIBLE : View.GONE);
    }

    public void setPlayableListener(PlayableListener playableListener) {
        listener = playableListener;
    }

    @Override
    public void onStart() {
        // The parental receiver is registered here and unregistered in onStop, so lock changes are
        // only acted on while the fragment is started.
        super.onStart();
        registerReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A live channel already playing in LIVE mode is replayed through the parental check, so a
        // lock change made while the fragment was paused takes effect.
        if (isLiveTv(mCurrentPlayable) && mMode == PlayMode.LIVE
                && listener != null
                && listener.isPlaybackStarted() ) {
            recheckParental(mCurrentPlayable, false);
        }

        // Re-reads the playable from the activity intent unless a playback is already known
        updatePlayable(false);
    }

    @Override
    public void onPause() {
        // Clears the skip flag so a skip still pending when the fragment pauses does not swallow
        // keys after it resumes.
        setSkipHandlingForKeyEvent(false);
        super.onPause();
    }

    @Override
    public void onStop() {
        unregisterReceiver();
        super.onStop();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Stored before the icons are recomputed, because both visibility rules read it. Entering
        // PiP also hides the overlay, while leaving PiP does not show it again.
        this.isInPictureInPictureMode = isInPictureInPictureMode;
        if( isInPictureInPictureMode ){
            setInfoVisible(false);
        }
        updateNotLiveTvIconVisibility();
        updateWatermarkVisibility();

        if(infoView != null) {
            infoView.onPictureInPictureModeChanged(isInPictureInPictureMode);
        }
    }

    public boolean isExpectingKeyUpEvent() {
        return mKeyEventDownHandled;
    }

    /**
     * Handles keys only when no guidance container fragment is present. Handled keys return true
     * and arm the key-up swallow, and everything else is passed to the listener. fromUserInput
     * gates the D-pad zapping and the back handling.
     */
    public boolean dispatchKeyEvent(KeyEvent event, boolean fromUserInput) {
        final int keyCode = event.getKeyCode();

        // While a PPV purchase runs, keys are neither handled here nor forwarded to the listener.
        if(PpvUiMgr.getInstance().isPurchaseProcessInProgress()) {
            return false;
        }

        boolean keyUp = event.getAction() == KeyEvent.ACTION_UP;
        boolean handled = false;
        GuidanceContainerFragment guidance = GuidanceContainerFragment.getInstance(getFragmentManager());

        if (guidance == null) {
            // Returns false without forwarding, so the listener does not see the event either.
            // Only a key up ends the skip.
            if (skipNextKeyEventHandling) {
                if (keyUp) {
                    setSkipHandlingForKeyEvent(false);
                }
                return false;
            }

            // Swallow the key up that belongs to a key down handled here
            if (isExpectingKeyUpEvent() && keyUp) {
                // The key down was consumed here, so its key up is consumed too and the flag is
                // reset for the next key.
                mKeyEventDownHandled = false;
                return true;
            }

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Consumed only when the selected item is a PPV item that still has to be
                    // bought, in which case its details screen opens.
                    handled = handleSelectForPpv();
                    break;

                case KeyEvent.KEYCODE_CHANNEL_UP:
                    /* Channel Up was pressed */
                    handled = channelUpPlayNextChannel(mCurrentPlayable);
                    break;

                case KeyEvent.KEYCODE_CHANNEL_DOWN:
                    /* Channel Down was pressed */
                    handled = channelDownPlayPrevChannel(mCurrentPlayable);

                    break;
                case KeyEvent.KEYCODE_LAST_CHANNEL:
                    // Ignored during the binge screen or a seek, and then forwarded to the
                    // listener. Otherwise the key always returns true without arming the key-up
                    // swallow. A long press plays the last channel at once, while a short press
                    // acts on key up and either shows the recently watched list, plays the last
                    // channel, or moves focus within the list when the controls overlay is open.
                    SingleActivity activity = (SingleActivity)getActivity();
                    PlaybackFragment playbackFragment = activity.getPlaybackFragment();

                    if(playbackFragment.isBingeVisible() || playbackFragment.isInSeek()){
                        break;
                    }
                    if (event.isLongPress()) {
                        playLastChannel();
                    } else if (keyUp && !TvUtils.isLongPress(event)) {
                        if (!playbackFragment.isControlsOverlayVisible()) {
                            if(playbackFragment.shouldShowRecentlyWatchedChannels()) {
                                playbackFragment.showRecentlyWatched();
                            } else {
                                playLastChannel();
                            }
                        } else {
                            if(activity.isRecentlyChannelsFocusedOnFistItem() ) {
                                playbackFragment.hideControlsOverlay(true);
                            } else if(!playbackFragment.isInFastForwardRewind()) {
                                activity.tryRecentlyChannelsFocusFirstItem();
                            }
                        }
                    }
                    return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                    // Zaps only for events not marked as user input, and never while a smart
                    // highlight plays. The confirmation dialog may open instead of zapping.
                    if (!fromUserInput && !(mCurrentPlayable instanceof ItvSmartHighlightObject)) {
                        handled = playNextChannel(mCurrentPlayable);
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!fromUserInput && !(mCurrentPlayable instanceof ItvSmartHighlightObject)) {
                        handled = playPrevChannel(mCurrentPlayable);
                    }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    // Handled in order: close the channel-change dialog, then hide a visible
                    // prompt, then, with the overlay hidden, stop a smart highlight that is
                    // playing in catch-up. Any other back press goes to the listener.
                    if (isChangeChannelConfirmationFragmentShown) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        isChangeChannelConfirmationFragmentShown = false;
                        handled = true;
                    } else if (!fromUserInput && mPromptView.isVisible()) {
                        hidePrompt(true);
                        handled = true;
                    } else if (!fromUserInput && !((SingleActivity) getActivity()).getPlaybackFragment().isFullscreenInfoVisible()) {
                        PlayMode mode = ((SingleActivity)getActivity()).getPlaybackFragment().getCurrentPlayMode();
                        CommonInfo currentPlayback = ((SingleActivity) getActivity()).getPlaybackFragment().getCurrentPlayback();

                        if(currentPlayback instanceof ItvSmartHighlightObject
                                && mode == PlayMode.CUTV){
                            ((SingleActivity) getActivity()).getPlaybackFragment().stopPlayback();
                            handled = true;
                        }
                    }
                    break;
            }
        }
        if (handled) {
            // Any key handled here, down or up, arms the swallow of the next key up.
            mKeyEventDownHandled = true;
            return true;
        }
        else {
            return listener != null && listener.dispatchKeyEvent(event);
        }
    }

    public void playLastChannel() {
        // Does nothing until setLastChannel has recorded a channel. The replay uses direction 0
        // and allows restricted content.
        if(mLastChannel != null) {
            playChannel(mLastChannel);
        }
    }

    public void onDependantViewChanged(float fraction) {
        if(infoView != null) {
            infoView.onDependantViewChanged(fraction);
        }
    }

    public void onDependantViewWillChange(boolean willShow) {
        if(infoView != null) {
            infoView.onDependantViewWillChange(willShow);
        }
    }

    /**
     * Without force, a pending or known playback only refreshes the prompt data and the intent is
     * not read again. Otherwise the item, mode name, position (default 0) and extra parameters
     * come from the intent. An unknown mode name makes PlayMode.valueOf throw, and a missing one
     * falls back to PlayMode.getDefault(movie). Restricted content is allowed only when the intent
     * is not an autoplay launch. With no item in the intent, the playback state is cleared.
     */
    public void updatePlayable(boolean forced) {
        if (!forced && (mPlayPromise != null || mCurrentPlayable != null)) {
            /* Setting data for promt application */
            if (managers != null) {
                setPromptData(mCurrentPlayable);
            }
            return;
        }

        Intent intent = getActivity().getIntent();

        CommonInfo movie = intent.getParcelableExtra("movie_play");
        String playbackModeStr = intent.getStringExtra("playback_mode");
        int position = intent.getIntExtra("movie_position", 0);
        ExtraStartPlaybackParams extraParams = intent.getParcelableExtra("extra_start_playback_params");

        PlayMode playbackMode = playbackModeStr != null ? PlayMode.valueOf(playbackModeStr) : null;

        if (movie != null) {
            if (playbackMode == null) {
                playbackMode = PlayMode.getDefault(movie);
            }
            play(movie, null, playbackMode, position, INITIAL, !SingleActivity.isAutoPlay(getActivity().getIntent()), extraParams);
        }
        else {
            mCurrentPlayable = null;
            mMode = null;
            mPlayableResource = null;
        }
    }

    /**
     * Plays the default channel, or the first available one when the default is not found.
     */
    public void autoplay() {
        // Waits for the session managers before choosing a channel. An intent that already carries
        // an item, or a disabled default channel, stops it. It plays LIVE with direction NEXT and
        // restricted content not allowed, so a restricted channel fails the parental check and
        // play()'s error path moves on to the next channel. That is how the first non-restricted
        // channel is reached.
        hope(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder holder) {
                Intent activityIntent = getActivity().getIntent();
                if(activityIntent != null) {
                    CommonInfo vodToBePlayed = activityIntent.getParcelableExtra("movie_play");
                    if (vodToBePlayed != null){
                        ItvLog.d(TAG ,"Skip autoplay since playback has already started: " + vodToBePlayed);
                        return;
                    }
                }
                if (!mHasDefaultChannel) {
                    ItvLog.d(TAG, "Autoplay is blocked because defaultChannel value is -1");
                    return;
                }

                TvChannel firstChannel = null; /* Play first channel when default is not found */
                if (holder.epg != null) {
                    firstChannel = holder.epg.findChannelByNumber(DEFAULT_CHANNEL_NUMBER);
                    if (firstChannel == null) {
                        firstChannel = (TvChannel) getFistAvailableChannel();
                    }
                }

                ItvLog.d(TAG, "Start autoplay() of first non-restricted channel.");

                play(firstChannel, null, PlayMode.LIVE, 0, NEXT, false, null);
            }

            @Override
            protected void onError(Exception e) {}
        });
    }

    private void stopPlayWatch() {
        // Stops the watch once and drops it, so repeated calls do nothing.
        if(mPlayWatch != null) {
            mPlayWatch.stop();
            mPlayWatch = null;
        }
    }

    public PlayRequestData getLastPlayRequestData() {
        return lastPlayRequestData;
    }

    // Playback timing hook; does nothing
    private void playWatch(String message) {
    }

    public void play(PlayRequestData requestData) {
        // Replays a stored request with no initial video. A null request is ignored.
        if(requestData != null) {
            play(requestData.getInfo(), null, requestData.getMode(), requestData.getPosition(),
                    requestData.getDirection(), requestData.isAllowRestricted(),
                    requestData.getExtraStartPlaybackParams());
        }
    }

    /**
     * Main pipeline; it returns the promise that was also stored in mPlayPromise. The stages, in
     * order: managers and feature checks with an optional EPG shortcut, then details and the
     * parental check, then the purchase check, then the playable resource. Every failure ends in
     * the single onError handler below, and every success ends in onArrival, which hands the
     * result to the listener.
     */
    public Promise<CommonInfo> play(CommonInfo intentPlayable, CommonInfo initialVideo, PlayMode mode, int position, int direction, boolean allowRestricted, ExtraStartPlaybackParams extraParams) {
        boolean shouldLoadEpgInfo = false;
        CommonInfo newPlayable = intentPlayable;
        // In LIVE mode a live asset such as a guide program is replaced by its channel, so the
        // channel is tuned rather than the program. If no channel is found, the original item is
        // kept.
        if (mode == PlayMode.LIVE && isLiveTv(intentPlayable) && intentPlayable instanceof ItvTvAssetObject) {
            ItvLog.d(TAG, "------ play() changing info object for LIVE TV from=" + intentPlayable);
            newPlayable = getChannel(intentPlayable);
            if(newPlayable == null) {
                newPlayable = intentPlayable;
            }
            ItvLog.d(TAG, "------ play() - changing info object for LIVE TV to=" + newPlayable);
        }

        final CommonInfo movie = newPlayable;
        // Read before lastRequestedPlayable is overwritten, so the code can tell whether this
        // request targets a different object than the last one.
        final CommonInfo lastPlayed = lastRequestedPlayable;
        // Live items load EPG info, except smart highlights, which play as catch-up.
        shouldLoadEpgInfo = isLiveTv(movie) && !(movie instanceof ItvSmartHighlightObject);
        lastRequestedPlayable = movie;
        this.currentPlayMode = mode;
        // Recorded before anything resolves. updateLastPlayRequestedInfoFinal later fills in the
        // final item only while this is still the latest request.
        lastPlayRequestData = new PlayRequestData(movie, mode, position, direction, allowRestricted, extraParams);
        ItvFusionApp.getInstance().setSelectedMovie(movie);
        // Only a parental recheck counts as not new. Every other direction replaces the playback.
        boolean isNewPlayback = (direction != RECHECK_PARENTAL) ;
        isRequestingPlay = true;

        // The previous request and any delayed details fetch are detached and cancelled, so only
        // the newest request reaches the callbacks below. The identity checks in
        // onPlayPromiseReady and onPlaybackDetailsReady cover anything that is still delivered
        // late.
        if(mPlayPromise != null) {
            mPlayPromise.unsubscribe(this);
            mPlayPromise.cancel();
            mPlayPromise = null;
        }
        if(mPlaybackDetailsPromise != null) {
            mPlaybackDetailsPromise.unsubscribe(this);
            mPlaybackDetailsPromise.cancel();
            mPlaybackDetailsPromise = null;
        }

        if (listener != null) {
            // The listener's pending request is cancelled only for a new playback of a different
            // object. Re-requesting the same object lets the pending request continue.
            if (isNewPlayback && lastPlayed != movie) {
                listener.cancelPlaybackRequest();
            }
            listener.onVideoUpdated(movie, mode, isNewPlayback);
        }
        // Hidden while the request runs and recomputed on arrival.
        watermarkIcon.setVisibility(View.GONE);
        mDelayedPlaybackDetails = false;

        // One-element arrays let the anonymous stages write the resource, the mode and the
        // position that the arrival callback reads, because captured locals must be effectively
        // final.
        final PlayableResource[] pr = new PlayableResource[1];
        final PlayMode[] newMode = new PlayMode[] { mode };
        final int[] newPosition = new int[] { position };
        final boolean shouldLoadEpgInfo1 = shouldLoadEpgInfo;

        final Promise<CommonInfo> playPromise = hope(ItvSession.getInstance().home().also(new Functions.F1<Promise<CommonInfo>, ManagerHolder>() {
            public Promise<CommonInfo> apply(ManagerHolder holder) {
                // Managers are stored for the rest of the fragment. A live item whose channel the
                // EPG does not know fails with ChannelMissingException, and a session without
                // playback fails with PlaybackFeatureMissingException, which onError reports
                // silently.
                managers = holder;
                TvChannel channelForEpg = null;

                if (isLiveTv(movie)) {
                    channelForEpg = getChannel(movie);
                    if(channelForEpg != null && managers.epg.getChannelWithId(channelForEpg.getChannelId()) == null) {
                        return Promise.forError(new ChannelMissingException());
                    }
                }

                if (!managers.sessionData.hasPlayback()) {
                    return Promise.forError(new PlaybackFeatureMissingException());
                }

              // Going from RESTART_TV back to LIVE on the same channel keeps the info already on
              // screen.
              if (!isRestartToLiveOnSameChannel(movie)) {
                  updateProgramInfo(movie, position);
                }

                if (shouldLoadEpgInfo1) {
                    mLastReceivedTvChannel = movie;
                }

                // Applies only when the channel changes. The current EPG program is shown at once
                // and becomes the result, skipping the details fetch, and mDelayedPlaybackDetails
                // makes the arrival callback fetch the details afterwards. If no program is known
                // yet, the channel info is shown and the details are fetched here as usual.
                if (shouldLoadEpgInfo1 && channelForEpg != null && !channelForEpg.equals(getChannel(mCurrentPlayable))) {
                    TvProgram latestTvProgram = null;

                    if (movie instanceof TvChannel) {
                        try {
                            latestTvProgram = managers.epg.getCurrentScheduledProgram((TvChannel) movie);
                        } catch (EpgDataManager.EpgNotCollectedException e) {
                            // no current program known yet
                        }
                    } else {
                        latestTvProgram = (TvProgram) movie;
                    }

                    // Set before playback so the overlay, which is shown here, and the key
                    // handling already refer to the new channel.
                    mCurrentPlayable = movie;
                    showScheduleInfoIfPresented();

                    if (latestTvProgram != null) {
                        updateProgramInfo(latestTvProgram, position);
                        mDelayedPlaybackDetails = true;
                        return Promise.forValue((CommonInfo) latestTvProgram);
                    } else {
                        updateProgramInfo(movie, position);
                    }
                }

                return managers.edge.createPlaybackDetailsPromise(movie);
            }
        }).also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
            // A position equal to RECHECK_PARENTAL (-2) tells this stage to take the start
            // position from the details. A direction of RECHECK_PARENTAL keeps the position that
            // was passed in. The listener sees the details before the parental check runs.
            @Override
            public Promise<CommonInfo> apply(CommonInfo info) {
                if (position == RECHECK_PARENTAL && info instanceof Playable && direction != RECHECK_PARENTAL) {
                    newPosition[0] = ((Playable) info).getPosition();
                }

                if (listener != null) {
                    listener.onVideoUpdated(info, mode, false);
                }

                return checkParental(info, direction, allowRestricted);
            }
        }).also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
            // Resolves with the item once it is free, purchased or bought, and fails otherwise.
            public Promise<CommonInfo> apply(CommonInfo movie) {
                return ensurePurchase(movie);
            }
        })
                .also(new Functions.F1<Promise<CommonInfo>, CommonInfo>() {
            public Promise<CommonInfo> apply(final CommonInfo finalMovie) {
                // A restart that is no longer technically playable starts a fresh LIVE request.
                // That call cancels the promise this stage belongs to, because it is still stored
                // in mPlayPromise.
                if (newMode[0] == PlayMode.RESTART_TV && !finalMovie.isTechnicallyPlayable()) {
                    // start live if the RESTART TV is not available anymore, preventing playing of non technically playable assets
                    newMode[0] = PlayMode.LIVE;
                    play(finalMovie, null, newMode[0], 0, NEXT, false, null);
                }

                CommonInfo playableInfo = finalMovie;
                // Smart highlights always play their channel in CUTV. A LIVE program also plays
                // its channel, while the result stays the program itself.
                if (finalMovie instanceof ItvSmartHighlightObject) {
                    newMode[0] = PlayMode.CUTV;
                    playableInfo = ((TvProgram) finalMovie).getChannel();
                }
                else if (newMode[0] == PlayMode.LIVE && finalMovie instanceof TvProgram) {
                    playableInfo = ((TvProgram) finalMovie).getChannel();
                }

                // A parental recheck reuses the resource of the running playback and asks for no
                // new one.
                if (direction == RECHECK_PARENTAL) {
                    pr[0] = mPlayableResource;
                    return Promise.forValue(finalMovie);
                }

                playWatch("PRM Start");

                // The resource is requested for the player type of the app. Its start position is
                // then adjusted for padding, and a smart highlight is wrapped as its own private
                // resource instead of the returned one.
                return managers.prmManager.requestPlayback((Playable) playableInfo, AndroidTvApp.getInstance().getPlayerType())
                        .also(new Functions.F1<Promise<CommonInfo>, PlayableResource>() {
                            public Promise<CommonInfo> apply(PlayableResource playableResource) {
                                newPosition[0] = PadinPadoutHelper.getPlaybackStartPosition(finalMovie, playableResource, newPosition[0]);
                                if (finalMovie instanceof ItvSmartHighlightObject) {
                                    pr[0] = PlayableResource.makePrivate((PlayableResource) finalMovie);
                                } else {
                                    pr[0] = playableResource;
                                }
                                playWatch("[DONE] PRM Start");

                                return Promise.forValue(finalMovie);
                            }
                        });
            }
        }));
        // Stored only after the chain is built. The comparison in onPlayPromiseReady makes sure a
        // newer request's promise is never cleared by this one.
        mPlayPromise = playPromise;
        playPromise.subscribe(new Promise.UICallback<CommonInfo>(this) {
            private void onPlayPromiseReady() {
                if(mPlayPromise == playPromise) {
                    mPlayPromise = null;
                }
                playWatch("PROMISE_ARRIVED");
            }

            @Override
            protected void onArrival(CommonInfo result) {
                isRequestingPlay = false;
                onPlayPromiseReady();
                // Called before mPrevPlayable is overwritten, so it compares the previous
                // confirmed item with this one.
                setLastChannel(mPrevPlayable, result, newMode[0]);
                mPrevPlayable = result;
                mCurrentPlayable = result;
                if (shouldLoadEpgInfo1) {
                    mLastReceivedTvChannel = result;
                }
                mMode = newMode[0];
                mPlayableResource = pr[0];
                // CUTV on something still running, meaning any channel or a program currently
                // airing, is reported as LIVE. Example: a smart highlight whose program is on air
                // right now ends in LIVE mode.
                if (mMode == PlayMode.CUTV) {
                    if (isCurrentlyRunning(result)) {
                        mMode = PlayMode.LIVE;
                    }
                }
                currentPlayMode = mMode;

                if (result instanceof ItvVodAssetObject) {
                    ItvVodAssetObject vodAsset = (ItvVodAssetObject) result;
                    // A VOD asset served by another app, with a playback URL, is not played here.
                    // Playback stops, its details screen opens, the app is started with the URL,
                    // and the listener gets no updatePlayable.
                    if ((vodAsset.hasThirdPartyAppMatch() || vodAsset.hasAppProtocolResource()) && mPlayableResource != null && mPlayableResource.getPlaybackUrl() != null) {
                        final String playbackUrl = mPlayableResource.getPlaybackUrl();
                        final FragmentActivity activity = getActivity();

                        if(activity != null) {
                            stopPlayback(false);
                            SingleActivity.presentDetails(activity, result, -1, true);
                            TvUtils.startApplication(activity, playbackUrl);
                            return;
                        }
                    }
                }

                // Read before any details fetch starts, because processDelayedPlaybackDetails
                // needs the autoplay state as it was on arrival.
                boolean autoPlay = SingleActivity.isAutoPlay(getActivity().getIntent());

                updateProgramInfo(result, newPosition[0]);
                updateNotLiveTvIconVisibility();
                updateWatermarkVisibility();

                if (listener != null) {
                    playWatch("Update Playable 1");
                    // Marks the final item on the stored request data before the listener starts
                    // playback with the resolved mode, resource and position.
                    updateLastPlayRequestedInfoFinal(result);
                    listener.updatePlayable(result, pr[0], mMode, newPosition[0], extraParams);
                }
                // Fetches the details that the EPG shortcut skipped, after playback has already
                // been requested.
                if (mDelayedPlaybackDetails) {
                    processDelayedPlaybackDetails(result, autoPlay, pr[0], newPosition[0], extraParams);
                }
            }

            @Override
            protected void onError(Exception e) {
                isRequestingPlay = false;
                mMode = null;
                onPlayPromiseReady();

                if (e instanceof PlaybackFeatureMissingException) {
                    return;
                }

                int messageId = TvUtils.getErrorMessage(getActivity());

                if (e instanceof EdgeCommException) {
                    // A PCA exception is checked first: its error code picks one of two bridge
                    // messages. Another edge error keeps the default message unless its return
                    // code is 1304.
                    if(e instanceof PRMManager.PCAException) {
                        PRMManager.PCAException prmManagerException = (PRMManager.PCAException)e;
                        messageId = prmManagerException.getErrorCode() == 502 // external server error
                            ? R.string.pca_bridge_external_server_error_msg
                            : R.string.pca_bridge_generic_error_msg;
                    } else {
                        EdgeCommException edgeCommException = (EdgeCommException) e;
                        if(edgeCommException.getError() != null && edgeCommException.getError().getReturnCode() == 1304) {
                            messageId = R.string.limit_exceeded;
                        }
                    }
                } else if (e instanceof  ChannelMissingException) {
                    messageId = R.string.channel_not_available_error;
                } else if (e instanceof NeedsPurchaseException) {
                    ItvLog.w(TAG, e.getMessage());

                    // A channel or program that needs buying stops playback but keeps full screen,
                    // reports a code, and shows the schedule info. Other items stop playback and
                    // open their details screen.
                    if(movie instanceof  TvChannel || movie instanceof  TvProgram) {
                        listener.stopPlaybackFullScrRemain(false);
                        listener.onError(99991, null);
                        ((SingleActivity)getActivity()).showScheduleInfo();
                    } else {
                        stopPlayback(false);
                        SingleActivity.presentDetails(getActivity(), movie, -1, true);
                    }

                    return;
                } else if (e instanceof ParentallyRestrictedException.ContentExpiredException) {
                    // Raised by a parental recheck on restricted content. Playback is stopped with
                    // true passed to the listener, and the item is played again through
                    // playChannel with direction 0 and restricted content allowed.
                    stopPlayback(true);
                    playChannel(movie);
                    return;
                } else if (e instanceof ParentallyRestrictedException) {
                    // While zapping, a restricted channel is skipped by zapping again in the same
                    // direction from it. initialVideo records the first restricted channel, so
                    // when the search comes back to that object the loop stops and playback is
                    // stopped. Example: zapping NEXT to restricted A, then restricted B, then free
                    // C plays C. If every channel is restricted, the search ends on reaching A
                    // again.
                    if ((direction == NEXT || direction == PREVIOUS) && movie instanceof TvChannel && movie != initialVideo) {
                        // skip restricted channel
                        CommonInfo firstVideo = initialVideo != null ? initialVideo : movie;
                        playChannel(movie, firstVideo, direction, false, extraParams);
                        return;
                    } else {
                        stopPlayback(false);
                        if (SingleActivity.isAutoPlay(getActivity().getIntent())) {
                            autoplay();
                        }
                        return;
                    }
                } else if (e instanceof ParentallyRestrictedException.InfoException){
                    // Reports a parental-restriction error code through the listener and shows no
                    // message text.
                    listener.onError(MinervaPlayer.ERROR_PARENTALLY_RESTRICTED, null);
                    return;
                } else if (e instanceof PRMManager.ResourceException) {
                    // Maps known resource error codes to specific messages and keeps the default
                    // for all others.
                    PRMManager.ResourceException resourceException = (PRMManager.ResourceException) e;
                    messageId = getPRMErrorMessage(resourceException.getErrorCode(), messageId);
                }

                if (listener != null) {
                    listener.onError(messageId, ErrorStringHelper.getString(getContext(), messageId));
                }
            }
        });

        return playPromise;
    }

    private void processDelayedPlaybackDetails(CommonInfo result, boolean autoPlay, PlayableResource pr, int position, ExtraStartPlaybackParams extraParams) {
        // The details promise is stored in a field so play() can cancel it. The local copy lets
        // the callback check that it is still the current fetch.
        final Promise<CommonInfo> instance;
        mPlaybackDetailsPromise = managers.edge.createPlaybackDetailsPromise(result);
        instance = mPlaybackDetailsPromise;
        instance.subscribe(new Promise.UICallback<CommonInfo>(this) {
            private void onPlaybackDetailsReady() {
                // Only the current fetch may clear the field. When the launch was an autoplay and
                // the activity still has no playback, the autoplay flag is set again on the
                // intent.
                if(instance == mPlaybackDetailsPromise) {
                    mPlaybackDetailsPromise = null;

                    if (autoPlay && !((SingleActivity)getActivity()).hasPlayback()) {
                        SingleActivity.setAutoplay(getActivity().getIntent(), true);
                    }
                }
            }

            @Override
            protected void onArrival(CommonInfo result) {
                onPlaybackDetailsReady();
                // The details replace the EPG program as the current item, and the listener is
                // updated again with the same resource, mode and position.
                mCurrentPlayable = result;
                if (listener != null) {
                    playWatch("Update Playable 2");
                    updateLastPlayRequestedInfoFinal(result);
                    listener.updatePlayable(result, pr, mMode, position, extraParams);
                }
                if (isLiveTv(result)) {
                    updateProgramInfo(result, position);
                }
                updateNotLiveTvIconVisibility();
                updateWatermarkVisibility();
            }

            @Override
            protected void onError(Exception e) {
                onPlaybackDetailsReady();
            }
        });
    }

    private void updateLastPlayRequestedInfoFinal(CommonInfo videoFinal) {
        // Compared by reference, so a result that arrives for an older request cannot overwrite
        // the data of a newer one.
        if(lastPlayRequestData != null && lastPlayRequestData.getInfo() == lastRequestedPlayable) {
            lastPlayRequestData.setInfoFinal(videoFinal);
        }
    }

    private void setLastChannel(CommonInfo prevVideo, CommonInfo currentVideo, PlayMode mode) {
        // Example: LIVE channel 5 followed by LIVE channel 7 stores 5. LIVE channel 7 again leaves
        // the value unchanged. RESTART_TV on channel 7 after channel 7 stores 7. A null channel on
        // either side, or any other mode such as CUTV, clears it.
        TvChannel currentChannel = getChannel(currentVideo);
        TvChannel prevChannel = getChannel(prevVideo);
        if(currentChannel == null || prevChannel == null || !(mode == PlayMode.LIVE || mode == PlayMode.RESTART_TV)) {
            mLastChannel = null;
        } else if(!prevChannel.equals(currentChannel) || mode == PlayMode.RESTART_TV) {
            mLastChannel = prevChannel;
        }
    }

    /**
     * Returns the item itself for a channel and the program's channel for a program. Anything
     * else, including null, gives null.
     */
    public static TvChannel getChannel(CommonInfo video) {
        if(video instanceof TvChannel) {
            return (TvChannel) video;
        } else if(video instanceof TvProgram) {
            return ((TvProgram) video).getChannel();
        }
        return null;
    }

    /**
     * Every EpgProgram counts as live. A channel counts only when its type is LIVE, LIVE_LINK or
     * PPV. Null and every other item give false.
     */
    public static boolean isLiveTv(CommonInfo info) {
        if (info instanceof EpgProgram) {
            return true;
        }
        if (info instanceof TvChannel) {
            TvChannelUnit.ChannelType type = ((TvChannel) info).getChannelType();
            switch (type) {
                case LIVE:
                case LIVE_LINK:
                case PPV:
                    return true;
            }
        }
        return false;
    }

    public static boolean isCurrentlyRunning(CommonInfo info) {
        // Any channel counts as running; a program counts only while it is airing.
        return (info instanceof TvProgram && ((TvProgram) info).isCurrentlyRunning()) || info instanceof TvChannel;
    }

    private String getFormattedTimingValue(CommonInfo info) {
        // Returns an empty string for anything that is not a TvProgram, and needs managers for
        // programs.
        return (info instanceof TvProgram) ? managers.sessionData.getInfoProvider().getFormattedTimingValue((TvProgram)info) : "";
    }

    public boolean isCurrentPlayableVOD() {
        // Null and non-VOD items give false.
        return mCurrentPlayable instanceof VodAsset;
    }

    public void setSkipHandlingForKeyEvent(boolean skipNextKeyEvent) {
        // Arms or clears the skip that dispatchKeyEvent checks first.
        skipNextKeyEventHandling = skipNextKeyEvent;
    }


     // TV Guide

    private CommonInfo getFistAvailableChannel() {
        // Returns the first entry of the activity's lineup, or null when the lineup is null or
        // empty.
        CommonInfo toReturn = null;
        TvChannel[] channels = ((SingleActivity)getActivity()).getChannelLineup();
        if (channels != null && channels.length > 0) {
            toReturn = channels[0];
        }

        return toReturn;
    }

    private CommonInfo getChannelToPlay() {
        // Prefers the last live item received, which may be a program, over the first lineup
        // channel.
        CommonInfo toReturn = mLastReceivedTvChannel != null ? mLastReceivedTvChannel : getFistAvailableChannel();

        return toReturn;
    }

    public void playDefaultChannelOrFirstAvailable(final ExtraStartPlaybackParams extraParams) {
        // Does nothing when the default channel is disabled. Once managers arrive, the default
        // channel from the EPG wins over the first lineup entry, and nothing plays if both are
        // missing.
        if (!mHasDefaultChannel) return;

        hope(ItvSession.getInstance().home()).subscribe(new Promise.UICallback<ManagerHolder>(this) {
            @Override
            protected void onArrival(ManagerHolder holder) {
                managers = holder;
                CommonInfo channelToPlay = getFistAvailableChannel();
                if (managers != null && managers.epg != null){
                    TvChannel defaultChannel = managers.epg.findChannelByNumber(DEFAULT_CHANNEL_NUMBER);
                    if (defaultChannel != null){
                        channelToPlay = defaultChannel;
                    }
                }

                if (channelToPlay != null) {
                    play(channelToPlay, null, PlayMode.LIVE, 0, NEXT, false, extraParams);
                }
            }

            @Override
            protected void onError(Exception e) {}
        });
    }

    public boolean playLastChannelOrFirstAvailable() {
        // Restarts even when the same item is already playing, and returns false only when no
        // channel can be found.
        CommonInfo channelToPlay = getChannelToPlay();

        if (channelToPlay != null) {
            play(channelToPlay, null, PlayMode.LIVE, 0, NEXT, false, null);
            return true;
        }

        return false;
    }

    public boolean playLastChannelOrFirstAvailableSafe() {
        CommonInfo channelToPlay = getChannelToPlay();

        // Skips the request when that very object was the last one requested (reference
        // comparison), so a running playback is not restarted.
        if(lastRequestedPlayable != channelToPlay && channelToPlay != null) {
            play(channelToPlay, null, PlayMode.LIVE, 0, NEXT, false, null);
            return true;
        }

        return false;
    }
    
    private boolean channelUpPlayNextChannel(CommonInfo mCurrentPlayable) {
        boolean result = false;
        CommonInfo channelToPlay = getChannelToPlay();

        // When a live non-highlight item plays, or no channel is known, this zaps from the last
        // live channel. Otherwise, for VOD, recordings and highlights, it returns to that channel
        // itself. Example: watching VOD with channel 12 last, CH+ plays 12, not 13. The parameter
        // hides the field of the same name.
        if (!(mCurrentPlayable instanceof ItvSmartHighlightObject) && (isLiveTv(mCurrentPlayable) || (channelToPlay == null))) {
            result = playNextChannel(channelToPlay);
        } else {
            play(channelToPlay, null, PlayMode.LIVE, 0, NEXT, false, null);
            result = true;
        }

        return result;
    }

    public boolean channelDownPlayPrevChannel(CommonInfo mCurrentPlayable) {
        boolean result = false;
        CommonInfo channelToPlay = getChannelToPlay();

        // Same rule as channel up, with PREVIOUS as the direction.
        if (!(mCurrentPlayable instanceof ItvSmartHighlightObject) && (isLiveTv(mCurrentPlayable) || (channelToPlay == null))) {
            result = playPrevChannel(channelToPlay);
        } else {
            play(channelToPlay, null, PlayMode.LIVE, 0, PREVIOUS, false, null);
            result = true;
        }

        return result;
    }

    public boolean playNextChannel(CommonInfo currentChannel) {
        // Logs a stack trace for debugging. Outside LIVE mode the user has to confirm before
        // zapping. The confirmation returns false when it is already open, so the key then goes to
        // the listener.
        ItvLog.d("PLAY NEXT CHANEL", "is dialog for changing channel shown" + isChangeChannelConfirmationFragmentShown, new RuntimeException());
        if(isChannelChangeConditionMet(currentChannel)) {
            return showChannelUpDownConfirmationFragment(NEXT);
        }
        return playChannel(currentChannel, null, NEXT,  true, null);
    }

    public boolean playPrevChannel(CommonInfo currentChannel) {
        ItvLog.d("PLAY Prev CHANEL", "is dialog for changing channel shown" + isChangeChannelConfirmationFragmentShown, new RuntimeException());
        if(isChannelChangeConditionMet(currentChannel)) {
            return showChannelUpDownConfirmationFragment(PREVIOUS);
        }
        return playChannel(currentChannel, null, PREVIOUS, true, null);
    }

    private boolean isCatchupOrRestart(PlayMode mode) {
        // Restart and catch-up are the two modes that count as not live.
        return mode == PlayMode.RESTART_TV || mode == PlayMode.CUTV;
    }

    public void playChannel(CommonInfo info) {
        // Plays the given item's channel in place (direction 0), with restricted content allowed.
        playChannel(info, null, 0, true, null);
    }

    private boolean playChannel(CommonInfo info, CommonInfo initialVideo, @Direction int direction, boolean allowRestricted, ExtraStartPlaybackParams extraParams) {
        // Returns false without managers, an EPG manager or an activity, and for any item that
        // does not resolve to a channel, such as VOD. recheckParental depends on that result.
        if (managers == null || managers.epg == null || getActivity() == null) {
            ItvLog.d(TAG, "playChannel: Managers are null or epg manager is null!");
            return false;
        }
        EpgDataManager  epgDataManager =  managers.epg;

        CommonInfo newPlayable = isLiveTv(info) ? getChannel(info) : info;
        if (newPlayable instanceof TvChannel) {
            TvChannel[] tvChannels = ((SingleActivity)getActivity()).getChannelLineup();
            TvChannel channelForPlaying = null;

            // Searched first in the activity lineup and then in the full EPG lineup. A channel
            // found only in the full lineup resets the activity lineup and reads it again before
            // picking a neighbour. A channel found in neither returns false.
            int currentChannelIndex = epgDataManager.findChannel((TvChannel)newPlayable, tvChannels);
            if (currentChannelIndex == -1) {
                currentChannelIndex = epgDataManager.findChannel((TvChannel)newPlayable, epgDataManager.getChannelLineup());
                if (currentChannelIndex != -1) {
                    // the channel is only in the full lineup, so reset the activity lineup
                    ((SingleActivity)getActivity()).setChannelLineup(null);
                    tvChannels = ((SingleActivity)getActivity()).getChannelLineup();
                }
            }

            if (currentChannelIndex == -1) {
                return false;
            }

            // NEXT and PREVIOUS pick the neighbouring playable channel. RECHECK_PARENTAL, INITIAL
            // and any other value pick the channel at the found index.
            switch (direction) {
                case NEXT:
                    channelForPlaying = EpgDataManager.getNextPlayableChannel(tvChannels, currentChannelIndex, true);
                    break;
                case PREVIOUS:
                    channelForPlaying = EpgDataManager.getPrevPlayableChannel(tvChannels, currentChannelIndex, true);
                    break;
                case RECHECK_PARENTAL:
                case INITIAL:
                default:
                    channelForPlaying = epgDataManager.getChannel(currentChannelIndex, tvChannels);
                    break;
            }
            boolean isSmartHighlight = (info instanceof ItvSmartHighlightObject);

            // A smart highlight plays itself in CUTV instead of the channel that was looked up.
            CommonInfo channel = isSmartHighlight ? info : channelForPlaying;
            PlayMode playMode = isSmartHighlight ? PlayMode.CUTV : PlayMode.LIVE;
            play(channel, initialVideo, playMode, 0, direction, allowRestricted, extraParams);

            return true;
        }

        return false;
    }

    private void stopPlayback(boolean preservePlaybackReference) {
        // Forwards the flag unchanged and does nothing without a listener.
        if (listener != null) {
            listener.stopPlayback(preservePlaybackReference);
        }
    }

    // PROMPT FUNCTIONALITY - START
    private void resetPromptData() {
        // Clears the interruption and hidden flags, hides a visible prompt, stops the timer and
        // forgets the app item. The display count is reset so a new item starts with all its
        // retries.
        mPromptShowingInterrupted = false;
        mIsIntermediatePromptHidden = false;
        if (mPromptView.isVisible()) {
            hidePrompt(false);
        }
        if (mPromptVisibilityHandler != null) {
            mPromptVisibilityHandler.stop();
            mPromptVisibilityHandler = null;
            mAppItem = null;
        }
        mCountPromptDisplays = 0;
    }

    private void setPromptData(CommonInfo myVideo) {
        // Resets the prompt first and then asks the session for its app list. The ids are passed
        // as strings, and only the ones that fit the item are set: channel and program for a
        // program, content id for a VOD asset.
        resetPromptData();

        managers.sessionData.getAppListPromise().subscribe(new Promise.AbstractCallback<List<CommonInfo>>() {

            @Override
            protected void onArrival(List<CommonInfo> result) {
                // The list arrives asynchronously, so a destroyed view ends the callback.
                if (getView() == null) {
                    return;
                }
                String programId = null;
                String channelId = null;
                String vodAssetId = null;
                boolean isLiveLink = false;
                if(myVideo instanceof TvProgram) {
                    TvProgram program = (TvProgram) myVideo;
                    channelId = String.valueOf(program.getChannelId());
                    programId = String.valueOf(program.getContentId());
                    isLiveLink = program.getChannelType() == TvChannelUnit.ChannelType.LIVE_LINK;
                } else if (myVideo instanceof ItvVodAssetObject) {
                    ItvVodAssetObject vodItem = (ItvVodAssetObject) myVideo;
                    vodAssetId = String.valueOf(vodItem.getContentId());
                }
                Pair<AppLibraryItem, AppLibraryItem.AppEvents> resultPair = AppLibraryItem.needLaunch(AppLibraryItem.AppEvents.Source.FullScreen, result, channelId, programId, vodAssetId);

                //It does nothing if app is already set to be shown
                if(resultPair != null && mAppItem != null && resultPair.first != null && mAppItem.getId().equals(resultPair.first.getId())) {
                    // The same app as the one already set is left alone, so its timer and display
                    // count keep running.
                    return;
                }

                if (resultPair != null && resultPair.second != null) {
                    // A prompt is set up only for programs on LIVE_LINK channels. The timer gets
                    // the offer delay, retry timeout and notification timeout of the prompt, and
                    // auto-launch events do not start it.
                    if(isLiveLink) {
                        mAppItem = resultPair.first;
                        AppLibraryItem.AppEvents event = resultPair.second;
                        mPromptView.setData(getActivity(), myVideo, resultPair);

                        if (mAppItem != null) {
                            AppLibraryItem.PromptData prompt = mAppItem.getPrompt();
                            if (mPromptVisibilityHandler != null) {
                                mPromptVisibilityHandler.stop();
                            }
                            mPromptVisibilityHandler = new ApplicationPromptVisibilityHandler(prompt.getOfferDelay(), prompt.getRetryTimeout(), prompt.getNotificationTimeout());
                            mPromptVisibilityHandler.setPromptActionListener(FullScreenPlaybackInfo.this);

                            if (!event.isAutoLaunch()) {
                                mPromptVisibilityHandler.start(true);
                            }
                        }
                    }
                }
                else if (mPromptView.isVisible()) {
                    // With no matching app event, a visible prompt is hidden.
                    hidePrompt(false);
                }
            }

            @Override
            protected void onError(Exception e) {
                ItvLog.d(TAG, "Error: setHasThirdPartyAppBtn failed");
            }
        });
    }

    public void onOverlayVisibilityChanged(boolean isVisible) {
        // Only acts while a prompt timer exists. Showing the overlay hides the prompt, and hiding
        // the overlay restarts a prompt that was blocked while it was on screen.
        if (mPromptVisibilityHandler != null) {
            if (isVisible) {
                if (mPromptView.isVisible()) {
                    hidePrompt(true);
                }
            } else if (mPromptShowingInterrupted) {
                mPromptVisibilityHandler.start(false);
                mPromptShowingInterrupted = false;
            }
        }
    }

    @Override
    public void onPromptShow(boolean animated) {
        final SingleActivity activity = (SingleActivity)getActivity();
        final boolean isOverlayHidden = !listener.isDisplayingPlaybackControls() && !infoView.isShowing() && mCurrentPlayable != null && activity != null && activity.isPlaybackToFront();
        final AppLibraryItem.PromptData promptData = mAppItem.getPrompt();
        final boolean isTimeEnoughForPrompt = promptData.getOfferedTime() > getRemainingTimeToProgramEnd();
        final boolean hasPromptDisplaysLeft = mCountPromptDisplays < promptData.getMaxRetries();
        final boolean canPromptBeShown = !mPromptView.isVisible() && !isTimeEnoughForPrompt && hasPromptDisplaysLeft && !mPromptVisibilityHandler.isLocked();

        if (isOverlayHidden) {
            if (canPromptBeShown) {
                mPromptView.show(true);
                ++mCountPromptDisplays;
            }

            if (isTimeEnoughForPrompt || !hasPromptDisplaysLeft) {
                mPromptVisibilityHandler.stop();
            }
        } else {
            if (canPromptBeShown) {
                mPromptShowingInterrupted = true;  // Handled when overlay is hidden.
            }
            mPromptVisibilityHandler.stop();
        }
    }

    @Override
    public void onPromptHide(boolean animated) {
        // Skips the hide when hidePrompt already hid the view, then clears that flag. The timer is
        // restarted so the prompt can be offered again.
        if (!mIsIntermediatePromptHidden) {
            mPromptView.hide(true);
        }
        mIsIntermediatePromptHidden = false;

        if(mPromptVisibilityHandler != null) {
            mPromptVisibilityHandler.stop();
            mPromptVisibilityHandler.start(true);
        }
    }

    private void hidePrompt(boolean animated) {
        // Marks the hide as intermediate so the following onPromptHide callback does not hide the
        // view a second time.
        mPromptView.hide(animated);
        mIsIntermediatePromptHidden = true;
    }

    @Override
    public void onPromptUnlock() {
        // Restarts the timer after it was unlocked.
        if(mPromptVisibilityHandler != null) {
            mPromptVisibilityHandler.start(true);
        }
    }

    @Override
    public void onPromptLock() {
        // Locks the timer for the item's unlock timeout. Without a timer or an app item nothing
        // happens.
        if((mPromptVisibilityHandler != null) && (mAppItem != null)) {
            AppLibraryItem.PromptData prompt = mAppItem.getPrompt();
            mPromptVisibilityHandler.lock(prompt.getUnlockTimeout());
        }
    }

    @Override
    public void onPromptButtonClick() {
        // A button press ends the prompt for this item, along with its timer and display count.
        resetPromptData();
    }

    // PROMPT FUNCTIONALITY - END

    private int getRemainingTimeToProgramEnd() {
        // Recordings use their stored position and duration with pads. Programs use the player's
        // current position and the program duration. Any other item gives 0. Example: duration
        // 3600000 with position 4000000 returns 0.
        int position = 0;
        int duration = 0;

        if (mCurrentPlayable instanceof TvRecording) {
            Playable vod = (Playable) mCurrentPlayable;
            position = vod.getPosition();
            duration = vod.getDurationWithPads();
        } else if (mCurrentPlayable instanceof TvProgram) {
            TvProgram vod = (TvProgram) mCurrentPlayable;
            position = listener.getCurrentPosition();
            duration = vod.getDuration();
        }

        ItvLog.d(TAG, "position = " + position + "  duration = " + duration);

        // never negative
        int remainingTime = Math.max(duration - position, 0);

        return remainingTime;
    }

    private void updateProgramInfo(CommonInfo info, int position) {
        ItvLog.d(TAG, "updateProgramInfo()");
        // Refreshes the overlay and the prompt and, for PPV channels, makes sure the current
        // program will be shown when the EPG has not collected it yet.
        infoView.setData(info, getCurrentChannelLineupDisplayName(), managers);
        setPromptData(info);
        checkEpgScheduleAvailability(info);
    }

    public String getCurrentChannelLineupDisplayName() {
        // In CUTV no lineup name is shown, and without managers or an EPG manager the result is
        // also null.
        boolean needToUpdateUIPlayMode = (currentPlayMode == PlayMode.CUTV);
        if(managers != null && managers.epg != null && !needToUpdateUIPlayMode) {
            return managers.epg.getCurrentLineupName();
        }
        return null;
    }

    public void checkEpgScheduleAvailability(CommonInfo video) {
        // Only PPV channels are checked. When the EPG has no current program for the channel, the
        // promise for it is stored and answered by epgAvailabilityCb.
        if (video == null || !(video instanceof TvChannel) || TvChannelUnit.ChannelType.PPV != (((TvChannel) video).getChannelType())) {
            return;
        }

        EpgDataManager epg = ItvSession.getInstance().getEpg();
        TvProgram currentTvProgram = null;

        if (epg != null) {
            try {
                currentTvProgram = epg.getCurrentScheduledProgram((TvChannel) video);
            } catch (EpgDataManager.EpgNotCollectedException e) {
                currentTvProgram = null;
            }
        }

        if (currentTvProgram == null && epg != null) {
            epgAvailabilityPromise = epg.promiseCurrentProgram((TvChannel) video);
            epgAvailabilityPromise.subscribe(epgAvailabilityCb);
        }
    }

    public void onPlaybackStart() {
        // Tells the PPV UI that playback started, lets the overlay hide with its dependent view,
        // starts the auto-hide timer and stops the playback watch.
        PpvUiMgr.getInstance().onPlaybackStarted(mCurrentPlayable);
        infoView.setHideWithDependantView(true);
        delayedHideScheduledInfo();
        stopPlayWatch();
    }

    private void delayedHideScheduledInfo() {
        // Removing before posting keeps at most one pending hide.
        mRootView.removeCallbacks(mHideWholeView);
        mRootView.postDelayed(mHideWholeView, VISIBILITY_TIMEOUT);
    }

    public boolean hideScheduleInfoIfPresented() {
        // Hides only once playback has started and returns whether the visibility changed.
        if (listener != null && listener.isPlaybackStarted()) {
            return setInfoVisible(false);
        }

        return false;
    }

    public boolean showScheduleInfoIfPresented() {
        // Shows the overlay with the default waiting time.
        return showScheduleInfoIfPresented(-1);
    }

    /**
     * @return true if value for visibility is changed (information is called to show or hide)
     * */
    public boolean showScheduleInfoIfPresented(int waitingTime) {
        // The overlay hides with its dependent view only once playback has started.
        infoView.setHideWithDependantView(listener != null && listener.isPlaybackStarted());
        return setInfoVisible(true, waitingTime);
    }

    private boolean setInfoVisible(boolean isVisible) {
        return setInfoVisible(isVisible, -1);
    }

    /**
     * Info is shown only outside picture-in-picture, outside autoplay mode and while playback is in front.
     */
    public boolean shouldShowInfo() {
        // Needs an attached activity, which this method casts to SingleActivity.
        return !TvUtils.isInPictureInPicture(getActivity()) && !SingleActivity.isAutoPlay(getActivity().getIntent()) && ((SingleActivity) getActivity()).isPlaybackToFront();
    }

    private boolean setInfoVisible(boolean isVisible, int waitingTimeMS) {

        // Any pending hide is cancelled first. A show request is turned into a hide when
        // shouldShowInfo fails, for example in PiP.
        mRootView.removeCallbacks(mHideWholeView);
        isVisible = shouldShowInfo() && isVisible;

        boolean dataChanged = false;
        boolean isShowing = infoView.isShowing();

        if (isVisible) {
            // The hide timer is reposted on every show, even when the overlay is already showing,
            // so each call extends its time on screen.
            mRootView.postDelayed(mHideWholeView, VISIBILITY_TIMEOUT);
            if (!isShowing) {
                // Starts from fraction 1.0 when the playback controls are on screen and from 0.0
                // otherwise.
                infoView.showWithFraction(true, listener != null && listener.isDisplayingPlaybackControls() ? 1.0f : 0.0f);
                dataChanged = true;
            }
        } else if (isShowing) {
            infoView.hide(true);
            dataChanged = true;
        }

        // The listener hears only about real changes, which is also the return value.
        if (dataChanged && listener != null) {
            listener.onFullscreenInfoVisibilityChanged(isVisible);
        }

        return dataChanged;
    }

    private Promise<CommonInfo> checkParental(CommonInfo result, @Direction int direction, boolean allowRestricted) {
        ItvLog.d(TAG, "checkParental(), allowRestricted: " + allowRestricted);
        // Checks run in order. A null result, or restricted content not allowed by the caller,
        // fails with ParentallyRestrictedException. A recheck on restricted content, reached only
        // when restricted content is allowed, fails with ContentExpiredException. A missing
        // activity or an item locked by the activity fails with InfoException.
        if (result == null || (result.isRestricted() && !allowRestricted)) {
            return Promise.forError(new ParentallyRestrictedException(null));
        }

        if(direction == RECHECK_PARENTAL && result.isRestricted()) {
            return Promise.forError(new ParentallyRestrictedException.ContentExpiredException());
        }

        if (getActivity() == null || ((SingleActivity)getActivity()).isParentallyLocked(result)) {
            return Promise.forError(new ParentallyRestrictedException.InfoException());
        }

        return Promise.forValue(result);
    }

    public Promise<CommonInfo> ensurePurchase(final CommonInfo details) {
        // Items that need no purchase resolve at once without creating a session promise.
        if (!needPurchase(details)) return Promise.forValue(details);

        return ItvSession.getInstance().makePromise("ensurePurchase", new Callable<Promise<CommonInfo>>() {
            public Promise<CommonInfo> call() throws Exception {
                CommonInfo result = details;

                if (needPurchase(result)) {
                    Purchasable purchasable = (Purchasable) result;
                    // The intent must allow purchases for a non-free item, otherwise
                    // NeedsPurchaseException leads play()'s onError to the details or schedule
                    // screen.
                    boolean canPurchaseItem = getActivity().getIntent().getBooleanExtra("can_purchase_item", false);
                    boolean needsPurchase = !purchasable.isFree();

                    if (needsPurchase && !canPurchaseItem) {
                        throw new NeedsPurchaseException();
                    }
                    // After the purchase, the details are read again while they still report that
                    // a purchase is needed. Trace: tries goes 1, 2, 3, so the details are fetched
                    // at most three times with a one-second sleep between fetches. Without
                    // vodCategories nothing is bought, and the check below then fails.
                    if (managers.vodCategories != null) {
                        result = managers.vodCategories.purchase(purchasable);
                        boolean again = (result != null && needPurchase(result));
                        for (int tries = 0; again; ) {
                            result = managers.vodCategories.getVideoDetails((CommonInfo)purchasable);
                            again = result != null && needPurchase(result) && ++tries < MAX_ENSURE_PURCHASE_RETRIES;
                            if (again)  Thread.sleep(1000);
                        }
                    }
                }

                // A null result, or one that still needs purchasing, fails the chain with an
                // IOException, which onError reports with the default message.
                if (result == null || needPurchase(result)) {
                    throw new IOException("Purchase failed!");
                }

                return Promise.forValue(result);
            }
        });
    }

    private boolean needPurchase(CommonInfo video) {
        // VOD assets served by another app never need a purchase here.
        if(video instanceof ItvVodAssetObject) {
            ItvVodAssetObject vodAsset = (ItvVodAssetObject) video;
            if (vodAsset.hasAppProtocolResource() || vodAsset.hasThirdPartyAppMatch()){
                return false;
            }
        }
        if (video instanceof TvProgram || video instanceof TvChannel) {
            Ppv.PpvItemStatus ppvItemStatus = Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM;
            ppvItemStatus = ItvSession.getInstance().getPpvController().getPpvItemStatus(video);
            // Channels and programs need a purchase for any PPV status other than not-PPV,
            // purchased, free preview or free to watch.
            if (ppvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM &&
                    ppvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_PURCHASED &&
                    ppvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW &&
                    ppvItemStatus != Ppv.PpvItemStatus.PPV_ITEM_FREE_TO_WATCH) {
                return true;
            }
        } else if (video instanceof Purchasable && managers.vodCategories != null) {
            // Other purchasable items count only when VOD categories are available, and then need
            // a purchase until they are marked as bought.
            return !((Purchasable) video).isPurchased();
        }

        return false;
    }

    public boolean isChannelPlayback() {
        // True for any channel or live item. Null gives false.
        return mCurrentPlayable instanceof TvChannel || FullScreenPlaybackInfo.isLiveTv(mCurrentPlayable);
    }

    public boolean isRequestingPlay() {
        // True while a play() request has neither arrived nor failed.
        return isRequestingPlay;
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending hide and the prompt timer, then drops all held promises before the
        // view goes away.
        mRootView.removeCallbacks(mHideWholeView);
        if (mPromptVisibilityHandler != null) {
            mPromptVisibilityHandler.stop();
        }
        hopes.drop();
        super.onDestroyView();
    }

    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        // Wraps a promise so it is held until onDestroyView drops it.
        return hopes.hold(promise);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE".equals(action)) {

                // A missing extra counts as locked. The recheck runs when the lock is on and
                // either it was not set automatically or playback is not in front.
                boolean isParentalLocked = intent.getBooleanExtra("PARENTAL_LOCKED", true);
                if (isParentalLocked && ItvSession.getInstance().getParental() != null && (!ItvSession.getInstance().getParental().isLockedAutomatically() || !((SingleActivity)getActivity()).isPlaybackToFront())) {
                    // With playback behind other screens, the autoplay flag is set on the intent
                    // so a stopped channel can be replaced by autoplay.
                    if (!((SingleActivity)getActivity()).isPlaybackToFront()) {
                        SingleActivity.setAutoplay(getActivity().getIntent(), true);
                    }
                    recheckParental(mCurrentPlayable, false);
                }
            }
        }
    };

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE");
        // Registered on the activity, so the matching unregisterReceiver must run on the same
        // activity in onStop.
        getActivity().registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(mReceiver);
    }

    public void playbackZOrderChanged() {
        if (getActivity() instanceof SingleActivity) {

            SingleActivity activity = (SingleActivity)getActivity();
            ParentalControlManager parental = ItvSession.getInstance().getParental();
            // When playback moves behind other screens while an automatic lock is on, restricted
            // content is rechecked. Bringing playback to the front reports the screen to
            // analytics.
            if (!activity.isPlaybackToFront() && activity.hasPlayback() && parental.isLocked() && parental.isLockedAutomatically()) {
                if (mCurrentPlayable != null && mCurrentPlayable.isRestricted()) {
                    recheckParental(mCurrentPlayable, false);
                }
            }
            if (activity.isPlaybackToFront()) {
                AnalyticsEventListenerImpl.screenPresented("FullscreenInfo");
            }
        }
    }

    public void recheckParental(CommonInfo movie, boolean allowRestricted) {
        // Replays mCurrentPlayable in place, not the movie argument. When that is impossible, for
        // example for a VOD item, restricted content under an active lock is stopped with true
        // passed to the listener, and autoplay takes over on autoplay launches.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (!playChannel(mCurrentPlayable, null, RECHECK_PARENTAL, allowRestricted, null)) {
            if (movie != null && managers != null && movie.isRestricted() && managers.parental.isLocked()) {
                stopPlayback(true);
                if (SingleActivity.isAutoPlay(activity.getIntent())) {
                    autoplay();
                }
            }
        }
    }

    private boolean handleSelectForPpv() {
        // A restricted PPV program under an active lock is left to the listener. Any other
        // selected item whose PPV status is not free, preview, purchased or not-PPV opens its
        // details screen and consumes the key.
        Ppv.PpvItemStatus ppvItemStatus = Ppv.PpvItemStatus.PPV_ITEM_FREE_TO_WATCH;
        boolean isConsumed = false;
        CommonInfo video = ItvFusionApp.getInstance().getSelectedMovie();
        if (ItvSession.getInstance().getParental().isLocked() && ItvSession.getInstance().getPpvController().checkPpvProgramRestricted(video)) {
            // restricted PPV program: the key is not consumed
        } else {
            ppvItemStatus = PpvUiMgr.getInstance().getPpvItemStatus(video);
            if ((Ppv.PpvItemStatus.PPV_ITEM_NOT_A_PPV_ITEM != ppvItemStatus) &&
                    (Ppv.PpvItemStatus.PPV_ITEM_FREE_TO_WATCH != ppvItemStatus) &&
                    (Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW != ppvItemStatus) &&
                    (Ppv.PpvItemStatus.PPV_ITEM_PURCHASED != ppvItemStatus)) {
                SingleActivity.presentDetails(getActivity(), video, -1, true);
                isConsumed = true;
            }
        }

        return isConsumed;
    }

    private boolean isRestartToLiveOnSameChannel(CommonInfo movie){
        // True only when restart mode is playing and the new item is a channel with the same id as
        // the channel of the current item.
        return mMode == PlayMode.RESTART_TV && movie instanceof TvChannel && ((ItvTvAssetObject)mCurrentPlayable).getChannel() != null && ((ItvTvAssetObject)mCurrentPlayable).getChannel().getChannelId() == ((TvChannel) movie).getChannelId();
    }

    private boolean showChannelUpDownConfirmationFragment(@Direction int direction) {
        // Opens at most one confirmation at a time. It returns false when one is already shown, so
        // the caller does not treat the key as handled.
        if(!isChangeChannelConfirmationFragmentShown) {
            ChannelChangeConfirmationFragment changeChannelFragment = new ChannelChangeConfirmationFragment(direction, FullScreenPlaybackInfo.this);
            GuidedStepSupportFragment.add(getActivity().getSupportFragmentManager(), changeChannelFragment);
            isChangeChannelConfirmationFragmentShown = true;
            return true;
        }
        return false;
    }

    private boolean isChannelChangeConditionMet(CommonInfo currentChannel) {
        // Confirmation is needed only outside LIVE mode, after something has played, and not for
        // VOD assets or recordings.
        return mMode != null && mMode != PlayMode.LIVE && !(currentChannel instanceof ItvVodAssetObject) && !(currentChannel instanceof SingleRecording);
    }

    /**
     * Source-only marker for direction parameters. It lists no values, so any int is accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Direction {}

    private static String getDirectionName(@Direction int direction) {
        // Maps the four direction constants to their names and returns a fixed fallback for any
        // other value.
        switch (direction) {
            case INITIAL: return "INITIAL";
            case PREVIOUS: return "PREVIOUS";
            case NEXT: return "NEXT";
            case RECHECK_PARENTAL: return "RECHECK_PARENTAL";
        }

        return "UNKONWN";
    }

    private static int getPRMErrorMessage(int prmErrorCode, int messageId) {
        // Maps known resource error codes to specific messages. Any other code returns the
        // messageId passed in unchanged.
        switch (prmErrorCode) {
            case 1003:
                messageId = R.string.prm_playback_blocked_alert_msg;
                break;
            case 461:
                messageId = R.string.prm_error_incompatible_device_type;
                break;
            case 462:
                messageId = R.string.prm_error_geo_blocking;
                break;
            case 463:
                messageId = R.string.prm_error_missing_service_assignment;
                break;
            case 464:
                messageId = R.string.prm_error_content_not_available_on_network_type;
                break;
            default:
                break;
        }

        return messageId;
    }
}
