/*
 * Runs fullscreen video playback on a Leanback screen for TV channels, programs, recordings, VOD
 * and trailers. It holds the current video, stream resource and play mode, and picks one of two
 * player implementations from the stream's protocol and encryption. It drives a custom player
 * adapter and a glue object that draw the transport controls. updatePlayable is the main entry
 * point: it decides whether a new playback must start, starts it through startPlayback, and sets
 * up trickplay, info, record and third-party-app buttons. Player callbacks (start, pause,
 * complete, error) feed back into the curtain, muting, a MediaSessionCompat mirror of the state
 * and an optional PlaybackDelegate. Lifecycle methods suspend, hand off or release the player and
 * session, and next-episode (binge) overlays go through a shared display queue that retries every
 * second while they are blocked.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.PlaybackRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.AppLibraryItem;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.RecentlyWatchedChannelManager;
import com.vallenex.android.backoffice.vod.BingeObject;
import com.vallenex.android.backoffice.vod.ItvTrailerObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.Genre;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvChannelUnit;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.interfaces.TvRecording;
import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.models.PlayerAnalyticsEntry;
import com.vallenex.android.models.PlayerAnalyticsSettingsStore;
import com.vallenex.android.playback.ConfigSeekForwardRewind;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.playback.MinervaPlayerImpl;
import com.vallenex.android.ppv.Ppv;
import com.vallenex.android.remotescheduler.RecordingsDataManager_v3;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.throwables.EdgeCommException;
import com.vallenex.android.throwables.InsufficientQuotaException;
import com.vallenex.android.utils.DetailedInfoProvider;
import com.vallenex.android.utils.ErrorStringHelper;
import com.vallenex.android.utils.IdTitle;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.async.ImagePromise;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.ErrorFragment;
import com.vallenex.itvfusion.tv.yourtv.GuidanceContainerFragment;
import com.vallenex.itvfusion.tv.yourtv.MediaPlayerImpl;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SearchResultResolveActivity;
import com.vallenex.itvfusion.tv.yourtv.SeekDataProvider;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.eas.EASFragment;
import com.vallenex.itvfusion.tv.yourtv.inactivity.DisplayableMessage;
import com.vallenex.itvfusion.tv.yourtv.inactivity.DisplayableMessageQueue;
import com.vallenex.itvfusion.tv.yourtv.ppv.PpvUiMgr;
import com.vallenex.itvfusion.tv.yourtv.recordings.InsufficientQuotaFragment;
import com.vallenex.itvfusion.tv.yourtv.recordings.QuotaView;
import com.vallenex.itvfusion.tv.yourtv.settings.ParentalFragment;
import com.vallenex.itvfusion.tv.yourtv.shared.BaseTvActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.TvUtils;
import com.vallenex.itvfusion.tv.yourtv.widget.FullscreenOverlayInfoView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlaybackFragment extends VideoFragment implements Promise.Hopeful,
        FullScreenPlaybackInfo.PlayableListener, CustomPlayerAdapter.CustomPlayerAdapterCallback, EASFragment.InfoVisibilityListener, QuotaView.QuotaViewListener {

    /**
     * Tag for every ItvLog call in this class.
     */
    private static final String TAG = PlaybackFragment.class.getSimpleName();

    /**
     * Period in seconds at which the reporting executor pushes the session state again with a
     * fresh player position.
     */
    private static final long MEDIA_SESSION_REPORTING_INTERVAL = 10; // sec

    /**
     * Countdown in milliseconds handed to the binge overlay when skip-next or skip-previous comes
     * from the media session. showBinge passes Integer.MAX_VALUE instead, which presentBinge turns
     * into the adapter's remaining time.
     */
    private static final long SKIP_TO_NEXT_DELAY_TIME = 3000;

    private static PlaybackStateCompat MEDIA_SESSION_STATE_PLAYING = new PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
            .build();

    private static PlaybackStateCompat MEDIA_SESSION_STATE_STOPPED = new PlaybackStateCompat.Builder()
            .setState(PlaybackStateCompat.STATE_STOPPED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0)
            .build();

    /**
     * Static, so it is shared by every instance. It starts without a parental checker and onCreate
     * replaces it with one bound to the host activity, so the most recently created fragment owns
     * it. setSessionMetadata and onPlayerPlay start parental rechecks; pause, error, finish, stop
     * and updatePlayable cancel them.
     */
    private static PlaybackHandler playbackHandler = new PlaybackHandler(null);

    /**
     * Read once per instance. When false, the user-seek callbacks below are not forwarded to the
     * player.
     */
    private final boolean CONFIG_USE_THUMBS = ConfigSeekForwardRewind.useThumbnails();

    /**
     * Resource requested for mSelectedVideo. onResume sends it to the tracking manager again after
     * a suspension, and ensureCorrectPlayer uses it to pick the player type.
     */
    private PlayableResource mPlayableResource;
    private CommonInfo mSelectedVideo;
    private ViewGroup mRootView;
    private View mCurtain;
    private View mPlaybackBackground;
    /**
     * Start position handed to the adapter by startPlayback. updatePlayable overwrites it on every
     * call.
     */
    private int mPosition;
    private Surface mSurface;
    /**
     * Current player. ensureCorrectPlayer may swap in the other implementation, and each holder of
     * the player (seek provider, adapter) is then pointed at the new instance.
     */
    private MinervaPlayer mPlayer;

    private ManagerHolder managersHolder;

    private PlayMode mMode;
    /**
     * Collects promises registered through hope(). They are dropped in onDestroyView so their
     * callbacks stop once the view is gone.
     */
    private Promise.Holder hopes = new Promise.Holder(Promise.Fragile.from(this));
    private MediaSessionCompat mSession;

    private VideoPlayerGlue mPlayerGlue;
    private CustomPlayerAdapter mPlayerAdapter;

    /**
     * Captured in onPause. It lets onStop suspend the player in picture-in-picture, and while it
     * is set binge overlays are not shown.
     */
    private boolean mIsInPictureInPicture = false;
    /**
     * Set by suspendPlayer when an active player is handed to the app and cleared in onResume.
     * While set, curtain changes are ignored, isActive is false, and only a null surface reaches
     * the player.
     */
    private boolean mIsPlayerSuspended = false;

    // seek data provider for fast forward and rewind to get thumbnail images
    private SeekDataProvider mSeekProvider;

    /**
     * Created each time the session becomes active and shut down when it goes inactive or playback
     * stops.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Last state pushed to the session. The one-argument overloads reuse the stored actions, and a
     * stored action mask of zero makes the reporting task recompute the actions.
     */
    private int mPlaybackState;
    private long mMediaSessionActions;

    private FullscreenOverlayInfoView errorInfoView;

    private int lastSelectedActionId = -1;

    /**
     * Remembers whether an HDMI unplug stopped or paused playback, so a later plug-in event can
     * undo it.
     */
    private HdmiPlugState hdmiPlugState;
    private BroadcastReceiver mHDMIStateReceiver;

    private boolean mFullscreenInfoVisible;

    /**
     * Last video and mode passed to onVideoUpdated. retryPlayback, the parental-unlock button and
     * the error overlay use them, and they survive the null reset in onError.
     */
    private CommonInfo lastPlaybackRequestedVideo;

    private PlayMode lastPlaybackRequestedPlayMode;

    /**
     * Last video whose start request caused a mute and curtain. For live programs the channel is
     * stored, so a new program on the same channel does not mute again.
     */
    private CommonInfo lastInitialPlaybackRequestedVideo;

    /**
     * When non-null, the trickplay bar shows the third-party app button and launchApplication has
     * a link to open.
     */
    private String mThirdPartyAppLink;

    /**
     * Gates every onFinishPlayback report to the delegate and the smart-highlight error path in
     * onError.
     */
    private boolean mReportFinishPlayback = true;

    /**
     * Set when onPlaybackRequestStart mutes an unmuted adapter. tryUnmuteIfIsMutedOnPlaybackChange
     * clears it and unmutes, so only mutes made by this class are undone.
     */
    private boolean mIsMutedOnPlaybackChange;

    /**
     * Next-episode data, created lazily by prefetchBinge. dismissBinge sets it back to null so the
     * next prefetch fetches again, and onSkipToPrevious replaces it with a resolved value.
     */
    private Promise<BingeObject> mBingeDataPromise;

    /**
     * Error details from the last onError. Comparing them with the previous value allows exactly
     * one automatic retry after a register-expired failure.
     */
    private Exception mLastErrorDetail;

    /**
     * Task id of the ongoing recording of the current program; isRecording is true when it is
     * non-empty. updatePlayable resets both, and addRSButtons fills them again.
     */
    private String ongoingRecTaskId;
    private boolean isRecording;
    /**
     * True only while showRecentlyWatched calls showControlsOverlay, so the recently-watched row
     * asks for focus on its first item just in that case.
     */
    private boolean tryFocusOnFistRecentlyWatchedItem;
    private RecordingsDataManager_v3.RecordingsDataListener recordingsDataListener;

    /**
     * Wall-clock millis of the last switch to a different live channel. It stays zero until the
     * first switch, and while zero no channel is added to recently watched.
     */
    private long lastPlaybackChangeTime = 0;

    /**
     * Raw flag. isPlaybackStarted() also requires isActive().
     */
    private boolean isPlaybackStarted;

    private PlaybackFragmentAudioSubtitlesHelper audioSubtitlesHelper;

    private PlayerAnalyticsSettingsStore playerAnalyticsSettings = ItvSession.getInstance().getPlayerAnalyticsSettings();

    /**
     * Re-applies the analytics button and the player listener when the analytics settings change.
     * Registered in onCreateView and removed in onDestroyView.
     */
    private PlayerAnalyticsSettingsStore.Callbacks playerAnalyticsSettingsCallbacks = new PlayerAnalyticsSettingsStore.Callbacks() {
        @Override
        public void onSettingsChanged() {
            updatePlayerAnalyticsButtonVisibility();
            setPlayerAnalyticsListenerIfNeeded();

        }
    };

    /**
     * Set when a binge overlay is requested, so shouldShowBinge allows one per playable.
     * updatePlayable clears it.
     */
    private boolean isBingeAlreadyShown;

    public PlaybackFragment() {
        // Error overlay callbacks are built here, before any view exists. onCreateView attaches
        // them to the overlay.
        errorInfoViewCallbacks = new FullscreenOverlayInfoView.Callbacks() {
            @Override
            public boolean checkIfIamOnTop() {
                // The overlay counts as topmost only while playback is in front and no guidance
                // panel is open.
                return isPlaybackToFront() && !isPlaybackGuidanceFragmentShown();
            }

            @Override
            public void onButtonClicked(int buttonId, final int action) {
                if (action == FullscreenOverlayInfoView.ACTION_PARENTAL_LOCKED) {
                    // Parental-locked error: unlock the last requested video, then restart it from
                    // position 0 in the last requested mode. A failed unlock does nothing.
                    unlockParentalInPlayback(lastPlaybackRequestedVideo)
                            .subscribe(new Promise.UICallback<CommonInfo>(PlaybackFragment.this) {
                                @Override
                                protected void onArrival(CommonInfo v) {
                                    SingleActivity.startPlayback(getActivity(), lastPlaybackRequestedVideo,
                                            0, lastPlaybackRequestedPlayMode);
                                }

                                @Override
                                protected void onError(Exception e) {
                                }
                            });

                } else if (action == FullscreenOverlayInfoView.ACTION_NO_INTERNET) {
                    retryPlayback();
                } else if (action == FullscreenOverlayInfoView.ACTION_ERROR_WITH_DETAILS) {
                    // For detailed errors, button2 opens a dialog with the stored errorMessage
                    // inside a guidance panel, and its OK button leaves via back. Any other button
                    // backs out at once.
                    if (buttonId == R.id.button2) {
                        ErrorFragment fragment = ErrorFragment.newInstance(errorMessage, null, false, 0, getString(R.string.ok), false);
                        fragment.setCallbacks(new ErrorFragment.Callbacks() {
                            @Override
                            public void onDismissByBackKey() {
                            }

                            @Override
                            public void onButtonClicked() {
                                PlaybackFragment.this.onBackPressed();
                            }
                        });
                        displayPlaybackGuidanceFragmentMainContainer(fragment);
                        // onButtonClicked exit is processed through dialog fragment callback after dismiss
                    } else {
                        PlaybackFragment.this.onBackPressed();
                    }
                } else {
                    // Every other overlay action simply leaves the screen via the activity's back
                    // handling.
                    PlaybackFragment.this.onBackPressed();
                }
            }
        };

    }

    @Override
    public void onFullscreenInfoVisibilityChanged(boolean visible) {
        mFullscreenInfoVisible = visible;
    }

    private boolean mEasInfoVisible;

    @Override
    public void onEasInfoVisible(boolean visible) {
        mEasInfoVisible = visible;
        // Besides storing the flag, EAS info appearing hides the transport controls.
        onOtherInfoVisible(visible);
    }

    public boolean isFullscreenInfoVisible() {
        return mFullscreenInfoVisible;
    }

    /**
     * Hides the controls without animation when another info view appears. In both cases the
     * adapter is told that info visibility changed.
     */
    private void onOtherInfoVisible(boolean visible) {
        if (visible) {
            hideControlsOverlay(false);
        }
        reportVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host activity must implement ParentalChecker or this cast throws.
        playbackHandler = new PlaybackHandler((PlaybackHandler.ParentalChecker) getActivity());
        // Player, adapter, seek provider and glue are built before the view exists, so
        // onCreateView's analytics setup can already use mPlayerGlue.
        initializePlayer();
        // The HDMI receiver is registered on the activity and unregistered in onDestroy.
        registerReceivers();
        audioSubtitlesHelper = new PlaybackFragmentAudioSubtitlesHelper(this);
    }

    private void installProgressBar(View rootView) {
        ViewGroup ll = (ViewGroup) rootView;
        // A large indeterminate spinner is tinted and centred in the root. Handing it to the
        // progress bar manager makes buffering state changes show and hide it.
        ProgressBar pb = new ProgressBar(rootView.getContext(), null, android.R.attr.progressBarStyleLarge);
        pb.setIndeterminateTintList(ColorStateList.valueOf(rootView.getContext().getResources().getColor(R.color.loading_spinner_color)));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        ll.addView(pb, params);
        getProgressBarManager().setProgressBarView(pb);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root from the superclass is used as a ViewGroup here and as a BrowseFrameLayout
        // below.
        mRootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        setBackgroundType(PlaybackSupportFragment.BG_NONE);

        hdmiPlugState = new HdmiPlugState();

        // setup error info view
        errorInfoView = new FullscreenOverlayInfoView(getContext());
        errorInfoView.setCallbacks(errorInfoViewCallbacks);
        // The overlay is hidden without animation and added last, so it draws above the video and
        // the controls.
        errorInfoView.hide(false);
        mRootView.addView(errorInfoView);

        setFadeCompleteListener(new PlaybackSupportFragment.OnFadeCompleteListener() {
            @Override
            public void onFadeInComplete() {
                // Audio and subtitle availability is refreshed each time the controls fade in.
                // Fading out resets the selection to the first row.
                updateAudioAndSubtitleOptions();
            }

            @Override
            public void onFadeOutComplete() {
                setSelectedPosition(0, false);
            }
        });

        setupAdapter();
        onRootViewCreated();
        ((BrowseFrameLayout) mRootView).setOnChildFocusListener(new BrowseFrameLayout.OnChildFocusListener() {
            @Override
            public boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
                // While the error overlay shows, focus entering the root goes to it. Returning
                // false otherwise lets the normal focus search run.
                if (errorInfoView.isShowing()) {
                    return errorInfoView.requestFocus();
                }
                return false;
            }

            @Override
            public void onRequestChildFocus(View child, View focused) {

            }
        });

        // The analytics button and listener follow the current settings and are then kept in step
        // by the callbacks.
        updatePlayerAnalyticsButtonVisibility();
        playerAnalyticsSettings.addCallbacks(playerAnalyticsSettingsCallbacks);
        setPlayerAnalyticsListenerIfNeeded();

        installProgressBar(mRootView);
        return mRootView;
    }

    @Override
    public void onControlsRowMoved(float offset) {
        super.onControlsRowMoved(offset);

        if (playbackDelegate != null) {
            playbackDelegate.onControlsRowMoved(offset);
        }
    }

    @Override
    public void onControlsRowWillMove(boolean isMoved) {
        super.onControlsRowWillMove(isMoved);

        if (playbackDelegate != null) {
            playbackDelegate.onControlsRowWillMove(isMoved);
        }

    }

    public String getPlayerVersion() {
        // Null while no player exists yet.
        return mPlayer != null ? mPlayer.getPlayerVersion() : null;
    }

    public interface PlaybackDelegate {
        void activateDeactivateInappPip();

        boolean hideScheduleInfo();

        String getCurrentChannelLineupDisplayName();

        void playLastChannelWithoutChangingPlayerZOrder();

        void playLastChannel();

        void onControlsRowMoved(float offset);

        void onControlsRowWillMove(boolean isMoved);

        void onControlsOverlayDisplayed();

        boolean isRecentlyChannelsFocusedOnFistItem();

        void tryRecentlyChannelsFocusFirstItem();

        void onPlaybackStart();

        void onPlaybackPause();

        void onPlaybackRequested(boolean sameVideo);

        void showScheduleInfo();

        void onFinishPlayback(boolean hasError, ExtraStopPlaybackParams params);

        void onAnalyticsEvent(List<PlayerAnalyticsEntry> items);
    }

    public void setPlaybackDelegate(PlaybackDelegate playbackDelegate) {
        this.playbackDelegate = playbackDelegate;
    }

    public CustomPlayerAdapter getPlayerAdapter() {
        return mPlayerAdapter;
    }

    private PlaybackDelegate playbackDelegate;

    protected MinervaPlayer getPlayer() {
        return mPlayer;
    }

    protected ManagerHolder getManagersHolder() {
        return managersHolder;
    }

    public void setVideoSizing(int mode) {
        if (mPlayer != null) {
            mPlayer.setVideoSizing(mode);
        }
    }

    public boolean allowAutoHideControlsOverlay() {
        // The controls auto-hide only while the adapter reports playing, so a paused video keeps
        // them visible.
        return mPlayerAdapter.isPlaying();
    }

    private int getCurrentSelectedActionId() {
        return lastSelectedActionId;
    }

    private void updatePlaybackBackground() {
        // The playback background is visible only while a player is actively playing here, not
        // suspended.
        mPlaybackBackground.setVisibility(isActive() ? View.VISIBLE : View.INVISIBLE);
    }

    private void hideCurtain() {
        // Ignored while suspended, so the curtain and background keep their state from before the
        // hand-off until onResume.
        if (!mIsPlayerSuspended) {
            ItvLog.d(TAG, "hideCurtain()");
            mCurtain.setVisibility(View.GONE);
            updatePlaybackBackground();
        }
    }

    private void showCurtain() {
        if (!mIsPlayerSuspended) {
            ItvLog.d(TAG, "showCurtain()");
            mCurtain.setVisibility(View.VISIBLE);
            updatePlaybackBackground();
        }
    }

    private void updatePlayerAnalyticsButtonVisibility() {
        if (mPlayerGlue != null) {
            mPlayerGlue.setShowPlayerAnalyticsButton(playerAnalyticsSettings.isShowPlayerAnalyticsButton());
        }
    }

    public void onPlayerAnalyticsButtonClick() {
        // Flips the stored setting only. The settings callbacks then update the button and the
        // listener.
        playerAnalyticsSettings.setShowPlayerAnalytics(!playerAnalyticsSettings.isShowPlayerAnalytics());
    }

    private void reportVisibility() {
        if (mPlayerAdapter != null) {
            mPlayerAdapter.onPlaybackInfoDisplayed();
        }
    }

    private void initializeGlue() {
        mPlayerGlue = new VideoPlayerGlue(getActivity(), mPlayerAdapter, this);
        // Seek starts disabled. The seek provider is handed over to be used once seeking gets
        // enabled.
        mPlayerGlue.setControlsOverlayAutoHideEnabled(true);
        mPlayerGlue.setHost(new VideoFragmentGlueHost(this));
        mPlayerGlue.setSeekEnabled(false);
        mPlayerGlue.setSeekProviderOnSeekEnabled(mSeekProvider);
    }

    private void addSubtitlesView(ViewGroup videoViewParent) {
        // Adds the current player's subtitle view to the surface's parent. Only onRootViewCreated
        // calls this.
        View subtitleView = mPlayer.getSubtitleView();
        if (subtitleView != null) {
            videoViewParent.addView(subtitleView);
        }
    }

    public void showRecentlyWatched() {
        // The flag is raised only around this call, so showControlsOverlay asks the
        // recently-watched row to focus its first item just this time.
        tryFocusOnFistRecentlyWatchedItem = true;
        showControlsOverlay(true);
        tryFocusOnFistRecentlyWatchedItem = false;
    }

    @Override
    public void showControlsOverlay(boolean runAnimation) {
        if (mPlayerGlue != null) {
            // Play/pause state is refreshed before deciding, whether the overlay is then shown or
            // hidden.
            mPlayerGlue.refreshPlayPauseActionState();
        }
        // Controls show only with no EAS info, a selected video, an attached activity not in
        // autoplay mode, and a non-EAS channel. Otherwise any visible overlay is hidden without
        // animation.
        if (!mEasInfoVisible && mSelectedVideo != null && getActivity() != null && !SingleActivity.isAutoPlay(getActivity().getIntent()) && !TvChannelUnit.ChannelType.isEasChannel(mSelectedVideo)) {
            super.showControlsOverlay(runAnimation);
            reportVisibility();
            // The recently-watched row is added for TV programs that are neither smart highlights
            // nor recordings.
            if (shouldShowRecentlyWatchedChannels()) {
                ((SingleActivity) getActivity()).showRecentlyWatchedFragment(tryFocusOnFistRecentlyWatchedItem);
            }
            if (playbackDelegate != null) {
                playbackDelegate.onControlsOverlayDisplayed();
            }
        } else if (isControlsOverlayVisible()) {
            hideControlsOverlay(false);
        }
    }

    public boolean shouldShowRecentlyWatchedChannels() {
        // For example, a live TvProgram gives true, while a TvRecording or a smart highlight gives
        // false.
        return !(mSelectedVideo instanceof ItvSmartHighlightObject) && (mSelectedVideo instanceof TvProgram) && !(mSelectedVideo instanceof TvRecording);
    }

    @Override
    protected void onUserSeekStarted() {
        // User seek gestures reach the player only when thumbnail seeking is configured.
        if (CONFIG_USE_THUMBS) {
            mPlayer.onUserSeekStarted();
        }
    }

    @Override
    protected void onUserSeekPositionChanged(long newPosition) {
        if (CONFIG_USE_THUMBS) {
            mPlayer.onUserSeekPositionChanged(newPosition);
        }
    }

    @Override
    protected void onUserSeekFinished(boolean canceled) {
        if (CONFIG_USE_THUMBS) {
            mPlayer.onUserSeekFinished(canceled);
        }
    }

    @Override
    public void hideControlsOverlay(boolean runAnimation) {
        // The activity is cast to SingleActivity, so this fragment assumes that host.
        SingleActivity activity = (SingleActivity) getActivity();
        if (activity != null) {
            activity.hideRecentlyWatchedFragment(runAnimation);
        }
        // Any running seek is stopped before the overlay hides.
        scheduleSeekStop();
        super.hideControlsOverlay(runAnimation);

        reportVisibility();

        // After hiding, the pause button becomes the focus target again, so the next reveal lands
        // there. focusProgressBar clears this to focus the seek bar instead.
        if (getVerticalGridView() != null && !mPlayerGlue.isFocusPauseButton()) {
            mPlayerGlue.setFocusPauseButton(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controls start hidden when the view is created.
        hideControlsOverlay(false);
    }

    @Override
    public void onRootViewCreated() {
        FragmentActivity activity = getActivity();
        // Curtain and playback background are looked up in the activity's layout, not in the
        // fragment's view.
        mCurtain = activity.findViewById(R.id.curtain);
        mPlaybackBackground = activity.findViewById(R.id.playback_background);

        super.onRootViewCreated();
        // The subtitle view is added next to the video surface when the superclass created one.
        if (getSurfaceView() != null) {
            ViewGroup videoViewParent = (ViewGroup) getSurfaceView().getParent();
            addSubtitlesView(videoViewParent);
        }
    }

    /**
     * Presents the binge overlay.
     */
    private void presentBinge(BingeObject bo, long nextEpisodeStartDelay) {
        hideControlsOverlay(true);
        // Integer.MAX_VALUE means the countdown equals the adapter's remaining time. For example,
        // showBinge passes MAX_VALUE and gets the remaining time, while skip actions pass 3000.
        BingeFragment fragment = BingeFragment.newInstance(bo, (Playable) mSelectedVideo,
                nextEpisodeStartDelay == Integer.MAX_VALUE ? mPlayerAdapter.getRemainingTime() : nextEpisodeStartDelay,
                ((SingleActivity) getActivity()).isUserIdle());
        // Added over the root under the tag "BingeFragment", which getBingeFragment uses to find
        // it again.
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.show_binge, -1)
                .add(mRootView.getId(), fragment, "BingeFragment")
                .commit();
    }

    public void dismissBinge() {
        Fragment fragment = getBingeFragment();
        if (fragment != null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(-1, R.animator.hide_binge)
                    .remove(fragment)
                    .commit();
        }
        // Clearing the promise makes the next prefetch fetch fresh data, and removing the message
        // stops the queue from counting binge as pending.
        mBingeDataPromise = null;
        DisplayableMessageQueue.getInstance().remove(bingeDisplayableMessage);
    }

    /**
     * Removes guidance panel fragment if shown currently.
     */
    public void dismissSubtitlesPanel() {
        // Removes the guidance container from the activity, if one is shown.
        GuidanceContainerFragment.removeInstance(getActivity());
    }

    private BingeFragment getBingeFragment() {
        return (BingeFragment) getChildFragmentManager().findFragmentByTag("BingeFragment");
    }

    public boolean isBingeVisible() {
        Fragment bingeFragment = getBingeFragment();
        // Present in the child fragment manager is not enough: it must also be visible.
        return bingeFragment != null && bingeFragment.isVisible();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
        // Entering picture-in-picture hides the controls. Leaving it shows them again only if
        // playback is in front.
        if (isInPictureInPictureMode) {
            hideControlsOverlay(false);
        } else if (isPlaybackToFront()) {
            showControlsOverlay(true);
        }
    }

    @Override
    public void onPause() {
        // The session stays active during picture-in-picture, so remote transport controls keep
        // working there.
        mIsInPictureInPicture = TvUtils.isInPictureInPicture(getActivity());
        if (!mIsInPictureInPicture) {
            if (mSession != null && mSession.isActive()) {
                setMediaSessionActive(false);
            }
        }

        // A player that cannot be stopped when the activity stops is suspended here in onPause.
        // Others are suspended later in onStop.
        if (!canStopVideoOnActivityStop()) {
            suspendPlayer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            // The player is re-attached to the activity on every resume.
            mPlayer.onAttach(getActivity());
        }
        // Resuming after a suspension restores the metadata (recreating a session released in
        // onStop), re-attaches the stored surface and sends the stream request again.
        if (mIsPlayerSuspended && (mSelectedVideo != null)) {
            setSessionMetadata();
            if (mSurface != null) {
                mPlayer.setVideoSurface(mSurface);
            }

            if (mPlayableResource != null) {
                requestStream(mPlayableResource);
            }
        }
        mIsPlayerSuspended = false;
        mIsInPictureInPicture = false;

        if (mSession != null) {
            setMediaSessionActive(true);
        }

        // Unsubscribing before the recurring subscribe leaves a single callback on the home
        // promise, however many times onResume runs.
        Promise<ManagerHolder> homePromise = hope(ItvSession.getInstance().home());
        homePromise.unsubscribe(managerHolderCallback);
        homePromise.subscribeRecurring(managerHolderCallback);
    }

    /**
     * Runs each time the session home resolves. It stores the managers, registers a recordings
     * listener only once, clears autoplay while a player is active, and refreshes the record
     * buttons.
     */
    private Promise.Callback<ManagerHolder> managerHolderCallback = new Promise.UICallback<ManagerHolder>(this) {
        @Override
        protected void onArrival(ManagerHolder v) {
            ItvLog.d(TAG, "home().onArrival()");
            managersHolder = v;

            if (managersHolder.recordings_v3 != null && recordingsDataListener == null) {
                recordingsDataListener = new RecordingsDataManager_v3.RecordingsDataListener() {
                    @Override
                    public void onUpdate() {
                        // Recording updates may arrive off the UI thread, so the refresh is posted
                        // to the activity's UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                };
                recordingsDataListener.setDebugTag(PlaybackFragment.class.getSimpleName());
                managersHolder.recordings_v3.registerListener(recordingsDataListener);
            }

            if (isActive()) {
                SingleActivity.setAutoplay(getActivity().getIntent(), false);
            }
            refresh();
        }

        @Override
        protected void onError(Exception error) {
            // If the managers cannot be loaded, binge and panels close and playback is reported as
            // finished without error.
            ItvLog.e(TAG, "ManagerHolder failure ", error);
            dismissBinge();
            dismissSubtitlesPanel();
            onFinishPlayback(false, null);
        }
    };


    @Override
    public void onStop() {
        // Binge data callbacks registered for this fragment are detached.
        if (mBingeDataPromise != null) {
            mBingeDataPromise.unsubscribe(this);
        }
        playbackHandler.cancelParentalCheck();
        // The session is released at stop. ensureMediaSession builds a new one the next time
        // metadata is set.
        if (mSession != null) {
            stopPlaybackReportingService();
            mSession.release();
            mSession = null;
        }
        super.onStop();

        // The counterpart of the check in onPause: only players allowed to stop, or a
        // picture-in-picture host, are suspended here.
        if (canStopVideoOnActivityStop()) {
            suspendPlayer();
        }
    }

    private boolean canStopVideoOnActivityStop() {
        // Picture-in-picture counts as allowing a stop even when the player itself does not.
        return mIsInPictureInPicture || (mPlayer != null && mPlayer.canStopVideoOnActivityStop());
    }

    /**
     * Instead of stopping, an active player is handed to the app through holdPlayer and the
     * fragment is marked suspended, so onResume restores surface and stream. Autoplay is set on
     * the intent when playback was not in front.
     */
    private void suspendPlayer() {
        setPlaybackStarted(false);

        if (mSession != null && mSession.isActive()) {
            setMediaSessionActive(false);
        }
        if (mPlayer != null && mPlayer.isActive()) {
            mIsPlayerSuspended = true;
            Activity activity = getActivity();
            if (activity != null) {
                AndroidTvApp.getInstance().holdPlayer(mPlayer, activity);
                SingleActivity.setAutoplay(activity.getIntent(), !isPlaybackToFront());
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // Milliseconds to whole seconds. For example, 90500 ms gives 90.
        return (int) (mPlayer.getCurrentPosition() / 1000);
    }

    @Override
    public void cancelPlaybackRequest() {
        if (mPlayer != null) {
            mPlayer.cancelPlaybackRequest();
        }
    }

    public void mute() {
        if (mPlayer != null) {
            mPlayer.mute();
        }
    }

    public void unmute() {
        if (mPlayer != null) {
            mPlayer.unmute();
        }
    }

    public void showPrmConcurrencyError(int streamLimit, List<IdTitle> devices) {
        Context context = mPlaybackBackground.getContext();

        // Two forms are built: the plain one is stored in errorMessage for the detailed-error
        // dialog, and the second one is shown in the overlay.
        errorMessage = PRMManager.buildConcurrencyProblemErrorMessage(streamLimit, devices, ", ", context, false);

        CharSequence errorString = PRMManager.buildConcurrencyProblemErrorMessage(streamLimit, devices, ", ", context, true);
        // A positive stream limit picks the concurrency error type, otherwise the generic one. For
        // example, a limit of 2 shows the concurrency overlay.
        showErrorInfo(streamLimit > 0 ? MinervaPlayer.ERROR_PRM_CONCURRENCY : MinervaPlayer.ERROR_GENERIC, errorString);
    }

    @Override
    public void onError(int errorType, CharSequence errorMessage) {
        // The previous details are kept so a register-expired failure can be retried only once.
        Exception oldErrorDetail = mLastErrorDetail;

        mLastErrorDetail = mPlayer.getErrorDetails();

        boolean hasConcurrencyError = false;
        // Smart highlights show a toast and then either report finish to the delegate or open
        // their details. Common error handling continues afterwards.
        if (mSelectedVideo != null && mSelectedVideo instanceof ItvSmartHighlightObject) {
            Toast.makeText(getActivity(), getResources().getString(R.string.smart_highlight_video_playback_error_message), Toast.LENGTH_LONG).show();

            if (playbackDelegate != null && mReportFinishPlayback) {
                playbackDelegate.onFinishPlayback(false, null);
            } else {
                SingleActivity.presentDetails(getActivity(), mSelectedVideo, -1, "SmartHighlightHome");
            }
        } else if (mLastErrorDetail instanceof PRMManager.ConcurrencyCheckException) {
            PRMManager.ConcurrencyCheckResponse ccr = ((PRMManager.ConcurrencyCheckException) mLastErrorDetail).getConcurrencyCheckResponse();
            showPrmConcurrencyError(ccr.streamLimit, ccr.devicesCurrentlyPlaying);
            hasConcurrencyError = true;
        } else if ((mLastErrorDetail instanceof PRMManager.RegisterExpiredException) && !(oldErrorDetail instanceof PRMManager.RegisterExpiredException)) {
            retryPlayback();
            return;
        }

        if (mLastErrorDetail instanceof EdgeCommException) {
            // Only this response code replaces the message with the auth-server-unreachable
            // string.
            if (((EdgeCommException) mLastErrorDetail).getResponseCode() == 482) {
                errorMessage = ErrorStringHelper.getString(getContext(), R.string.auth_server_unreachable);
            }
        }

        playbackHandler.cancelParentalCheck();
        // Clears the selected video, resource and mode through the normal path. This also updates
        // recently watched and dismisses binge, while lastPlaybackRequestedVideo is kept for
        // retry.
        updatePlayable(null, null, null, 0, null);

        hideControlsOverlay(false);
        // A concurrency error was already shown by showPrmConcurrencyError.
        if (!hasConcurrencyError) {

            showErrorInfo(errorType, errorMessage);
        }

        onFinishPlayback(true, null);
    }


    private void showErrorInfo(int errorType, CharSequence errorMessage) {
        // Error type 99991 shows no overlay. The buffering indicator is hidden for every type.
        if (errorType != 99991) {
            errorInfoView.setData(lastPlaybackRequestedVideo, getCurrentChannelLineupName(), managersHolder, errorType, errorMessage);
            errorInfoView.show(true);
        }

        // hide the buffering indicator
        onBufferingStateChanged(false);
    }

    private String getCurrentChannelLineupName() {
        return playbackDelegate != null ? playbackDelegate.getCurrentChannelLineupDisplayName() : null;
    }


    private void initializePlayer() {
        // The player is chosen first so the adapter and the seek provider are built on the right
        // implementation.
        ensureCorrectPlayer();

        AudioManager am = (AudioManager) getActivity().getSystemService(Activity.AUDIO_SERVICE);
        mPlayerAdapter = new CustomPlayerAdapter(getActivity(), mPlayer, am, this);
        mSeekProvider = new SeekDataProvider(getContext(), mPlayer, mPlayerAdapter);
        initializeGlue();
    }

    public void setPlaybackStarted(boolean isStarted) {
        isPlaybackStarted = isStarted;
    }

    /**
     * Starts a new playback of the already stored mSelectedVideo. It tells the delegate, sets
     * titles, resets the audio and subtitle helper, optionally shows curtain and schedule info,
     * checks the player type, starts the adapter and reports the stream request.
     */
    private void startPlayback(boolean channelChanged, boolean showCurtain, Boolean showScheduleInfo, ExtraStartPlaybackParams extraStartPlaybackParams) {
        setPlaybackStarted(false);
        if (playbackDelegate != null) {
            final boolean dontBringPlaybackToFront = extraStartPlaybackParams != null ? extraStartPlaybackParams.isDontBringPlaybackToFront() : false;
            // The delegate receives true when the channel did not change or when the caller asked
            // not to bring playback to front.
            playbackDelegate.onPlaybackRequested(channelChanged || dontBringPlaybackToFront);
        }
        DetailedInfoProvider detailsProvider = ItvSession.getInstance().getSessionData().getInfoProvider();
        mPlayerGlue.setTitle(detailsProvider.getTitleAndYear(mSelectedVideo));
        String episodeLabel = DetailedInfoProvider.getSeasonEpisodeFullTitle(getActivity(), mSelectedVideo);

        // The subtitle is the season and episode label when there is one, otherwise up to two
        // genres for content that has genres.
        if (!TextUtils.isEmpty(episodeLabel)) {
            mPlayerGlue.setSubtitle(episodeLabel);
        } else {
            if (mSelectedVideo instanceof Genre) {
                mPlayerGlue.setSubtitle(detailsProvider.getGenres(((Genre) mSelectedVideo), 2));
            }
        }

        if (audioSubtitlesHelper != null) {
            audioSubtitlesHelper.onNewPlaybackStart();
        }

        if (showCurtain) {
            showCurtain();
        }

        // Null means schedule info is shown unless the channel did not change. For example, a
        // fresh VOD start shows it, but a new program on the same live channel does not.
        if (showScheduleInfo == null) {
            showScheduleInfo = !channelChanged;
        }

        if (showScheduleInfo) {
            if (playbackDelegate != null) {
                playbackDelegate.showScheduleInfo();
            }
        }

        // Checked again because the new resource may need the other player implementation.
        ensureCorrectPlayer();

        boolean force = false;
        boolean ignoreBookmark = false;
        if (extraStartPlaybackParams != null) {
            force = extraStartPlaybackParams.isForcePlaybackRestart();
            ignoreBookmark = extraStartPlaybackParams.isIgnoreBookmark();
        }
        // The ignore-bookmark flag is applied right after start, then the stream request is
        // reported to tracking.
        mPlayerAdapter.start(mSelectedVideo, mPlayableResource, mMode, mPosition, channelChanged, force);
        mPlayerAdapter.setIgnoreBookmark(ignoreBookmark);
        requestStream(mPlayableResource);
    }

    /**
     * Picks the player from the resource that will be requested. Encrypted IGMP or IGMPv3, and
     * encrypted HLS when native encrypted HLS support is on, need MediaPlayerImpl; anything else
     * uses the default implementation. It returns early when the current player already has the
     * right type, so repeated calls are cheap.
     */
    private void ensureCorrectPlayer() {
        boolean isEncryptedHls = false;
        boolean isEncryptedMulticast = false;
        boolean needMediaPlayer = false;

        PlayableResource requestStreamResouce = mSelectedVideo != null ? PlaybackUtils.getPlaybackResource(mSelectedVideo, mMode, mPlayableResource) : null;
        if (requestStreamResouce != null && requestStreamResouce.isEncrypted()) {
            switch (requestStreamResouce.getPlayableProtocol()) {
                case HLS:
                    isEncryptedHls = true;
                    break;
                case IGMP:
                case IGMPV3:
                    isEncryptedMulticast = true;
                    break;
                default:
                    break;
            }
        }
        if (isEncryptedMulticast || (isEncryptedHls && PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE)) {
            needMediaPlayer = true;
        }
        MinervaPlayer player;
        if (needMediaPlayer && !(mPlayer instanceof MediaPlayerImpl)) {
            player = new MediaPlayerImpl(getContext());
        } else if (!needMediaPlayer && !(mPlayer instanceof MinervaPlayerImpl)) {
            player = new MinervaPlayerImpl(getActivity());
        } else {
            return;
        }

        // release the previous player before switching
        if (mPlayer != null) {
            // The old player is detached from the surface and uninitialised before being replaced.
            mPlayer.setVideoSurface(null);
            mPlayer.uninitPlayer();
        }
        mPlayer = player;

        mPlayer.onAttach(getActivity());

        // The new player gets the stored surface and any known aspect ratio. The seek provider and
        // adapter are updated only if they exist, which is not yet the case during
        // initializePlayer.
        mPlayer.setVideoSurface(mSurface);

        if (videoAspectRatio != 0) {
            mPlayer.setVideoAspectRatio(videoAspectRatio);
        }

        if (mSeekProvider != null) {
            mSeekProvider.setPlayer(mPlayer);
        }

        if (mPlayerAdapter != null) {
            mPlayerAdapter.setPlayer(mPlayer);
        }
        setPlayerAnalyticsListenerIfNeeded();
    }

    @Override
    public boolean allowAutoShowControlsOverlay() {
        // Controls auto-show only when native encrypted HLS playback is off.
        return !PlayableImpl.SUPPORT_ENCRYPTED_HLS_PLAYER_NATIVE;
    }

    private void setPlayerAnalyticsListenerIfNeeded() {
        if (mPlayer != null) {
            // The listener is attached only while the settings say the analytics view should show,
            // otherwise it is cleared.
            mPlayer.setAnalyticsListener(playerAnalyticsSettings.shouldShowPlayerAnalyticsView() ? analyticsListener : null);
        }
    }

    private void clearPlayerAnalyticsListener() {
        if (mPlayer != null) {
            mPlayer.setAnalyticsListener(null);
        }
    }

    private void onFinishPlayback(boolean withError, ExtraStopPlaybackParams extraParams) {
        // The parental check is cancelled every time; the delegate hears about it only when
        // reporting is enabled.
        playbackHandler.cancelParentalCheck();
        if (playbackDelegate != null && mReportFinishPlayback) {
            playbackDelegate.onFinishPlayback(withError, extraParams);
        }

        // Any seek in progress is stopped after finishing.
        scheduleSeekStop();
    }

    public boolean isRecording() {
        return isRecording;
    }

    private void addRSButtons() {
        // Record buttons are offered for recordable TV programs that are not recordings
        // themselves. The program's future-task promise tells whether a recording is running; for
        // example, a chunk with a non-empty id sets isRecording and shows the stop state.
        if (isRecordableAsset() && mSelectedVideo instanceof TvProgram && !(mSelectedVideo instanceof SingleRecording)) {
            hope(((TvProgram) mSelectedVideo).getFutureTaskPromise())
                    .subscribe(new Promise.UICallback<RecordingsDataManager_v3.RecordChunk>(this) {
                        @Override
                        protected void onArrival(RecordingsDataManager_v3.RecordChunk chunk) {
                            ItvLog.d(TAG, "addRSButtons | mSelectedVideo.getFutureTaskPromise().onArrival()");
                            ongoingRecTaskId = chunk != null ? chunk.id : null;
                            isRecording = !TextUtils.isEmpty(ongoingRecTaskId);
                            mPlayerGlue.setRecordable(true, isRecording, true);
                        }

                        @Override
                        protected void onError(Exception e) {
                            ItvLog.d(TAG, "addRSButtons | mSelectedVideo.getFutureTaskPromise().onError()");
                            // On failure the record button is hidden, but isRecording keeps its
                            // previous value.
                            mPlayerGlue.setRecordable(false, isRecording, false);
                        }
                    });
        } else {
            mPlayerGlue.setRecordable(false, false, false);
        }
    }

    private boolean isRecordableAsset() {
        // A program counts as recordable only when it is not a smart highlight, the recordings
        // manager is loaded, and the manager allows recording this item.
        if ((mSelectedVideo instanceof TvProgram) && !(mSelectedVideo instanceof ItvSmartHighlightObject)) {
            if (managersHolder != null && managersHolder.recordings_v3 != null && RecordingsDataManager_v3.isRecordable(mSelectedVideo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // while the error is shown, key events are not consumed here
        if (errorInfoView.isShowing()) {
            return false;
        }

        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any key down other than centre, play/pause, fast forward or rewind leaves
            // fast-forward or rewind mode before normal handling.
            exitFFWRewindMode(keyCode);
        }
        // Key-ups of these buttons are consumed here so they reach nothing else. Their key-downs
        // are handled below.
        if (isAdditionalButtonAction(keyCode)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }
        }

        // During a pay-per-view free preview, transport, record and restart keys are swallowed and
        // all other keys pass through, skipping the switch below.
        if (isProgramInFreePreview()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_RECORD:
                case KeyEvent.KEYCODE_F5:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    return true;
            }
            return false;
        }

        // Actions run on ACTION_DOWN only, but matching keys return true for down and up, so both
        // halves of the press are consumed.
        boolean keyActionDown = event.getAction() == KeyEvent.ACTION_DOWN;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (keyActionDown) {
                    mPlayerGlue.togglePlayPauseFromKeyCode(getActivity());
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (keyActionDown) {
                    mPlayerGlue.playFromKeyCode(getActivity());
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (keyActionDown) {
                    mPlayerGlue.pauseFromKeyCode(getActivity());
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                if (keyActionDown) {
                    mPlayerGlue.toggleStopFromKeyCode();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right start a seek only when playback is in front with no binge, no
                // visible controls and no seek running. Otherwise the key falls through for normal
                // focus moves.
                if (isPlaybackToFront() && !isBingeVisible() && !isControlsOverlayVisible() && !isInSeek()) {
                    if (keyActionDown) {
                        focusProgressBar();
                        mPlayerGlue.getSeekViewHolder().onBackward();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (isPlaybackToFront() && !isBingeVisible() && !isControlsOverlayVisible() && !isInSeek()) {
                    if (keyActionDown) {
                        focusProgressBar();
                        mPlayerGlue.getSeekViewHolder().onForward();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                // Fast forward and rewind also work while the controls are visible; only a
                // background playback or a binge overlay blocks them.
                if (isPlaybackToFront() && !isBingeVisible()) {
                    // ffw
                    if (keyActionDown) {
                        focusProgressBar();
                        mPlayerGlue.fastForward();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (isPlaybackToFront() && !isBingeVisible()) {
                    // rewind
                    if (keyActionDown) {
                        focusProgressBar();
                        mPlayerGlue.rewind();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                // The record key is consumed only for recordable assets.
                if (isRecordableAsset()) {
                    if (keyActionDown) {
                        mPlayerGlue.toggleRecordingState();
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_F5:
                if (keyActionDown) {
                    // F5 restarts the current stream through the adapter.
                    mPlayerAdapter.restartStream();
                }
                return true;
            case KeyEvent.KEYCODE_INFO:
                if (keyActionDown) {
                    // In front, INFO opens details unless a binge shows or the video is a smart
                    // highlight. In the background it opens the asset focused in the browse UI.
                    if (isPlaybackToFront()) {
                        if (!(isBingeVisible() || mSelectedVideo instanceof ItvSmartHighlightObject)) {
                            showInfo();
                        }
                    } else {
                        showFocusedAsset();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_CAPTIONS:
                if (keyActionDown) {
                    if (isPlaybackToFront() && !isBingeVisible()) {
                        toggleSubCcSelection();
                    }
                }
                return true;
        }

        return false;
    }

    private void exitFFWRewindMode(int keyCode) {
        // Keys that drive trick play themselves leave the mode untouched; for example DPAD_UP ends
        // fast forward while MEDIA_REWIND does not.
        if (!(keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_REWIND)
                && mPlayerAdapter.isInFastForwardRewind()) {
            mPlayerAdapter.exitFastForwardRewind();
        }
    }

    private void focusProgressBar() {
        // Drops the pause-button preference, re-applies the row presenter and shows the controls
        // without animation, so the seek bar takes focus. Nothing happens when playback is not in
        // front.
        if (isPlaybackToFront()) {
            mPlayerGlue.setFocusPauseButton(false);
            resetFocus();
            showControlsOverlay(false);
        }
    }

    private static boolean isAdditionalButtonAction(int keyCode) {
        // Also covers the background-playback keys, so, for example, KEYCODE_INFO counts here too.
        return keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
                || keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
                || keyCode == KeyEvent.KEYCODE_MEDIA_RECORD
                || keyCode == KeyEvent.KEYCODE_F5
                || keyCode == KeyEvent.KEYCODE_CAPTIONS
                || isAdditionalButtonActionInBackgroundPlayback(keyCode);
    }

    private void toggleSubCcSelection() {
        // Without subtitle tracks the user gets a toast and the controls close instead of the
        // options panel.
        if (mPlayer.hasSubtitleTracks()) {
            displayAudioAndSubtitleOptions();
        } else {
            toast(R.string.msg_no_subtitles, Toast.LENGTH_LONG);
            hideControlsOverlay(false);
        }
    }

    public void startRecording() {
        // Requires loaded managers. The button shows a pending state before the request goes out.
        showControlsOverlay(false);
        focusOnRecordButton();
        if (managersHolder.recordings_v3 != null) {
            mPlayerGlue.setRecordable(true, false, false);
            managersHolder.recordings_v3.promiseRecord(mSelectedVideo, new RecordingsDataManager_v3.RecordParameters(false), false).subscribe(new Promise.UICallback<String>(this) {
                @Override
                protected void onArrival(String newTaskId) {
                    showConfirmation(R.string.recording);
                    ItvLog.d(TAG, "startRecording().promiseRecord().onArrival()");
                    refresh();
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.d(TAG, "startRecording().promiseRecord().onError()");
                    // Not enough quota opens the quota screen and records a return to fullscreen
                    // at the current back-stack depth. Other failures show a toast. Both paths
                    // refresh the buttons from the server state.
                    if (e instanceof InsufficientQuotaException) {
                        SingleActivity singleActivity = (SingleActivity) getActivity();
                        InsufficientQuotaFragment.showQuotaFragment(singleActivity, PlaybackFragment.this, mSelectedVideo, new RecordingsDataManager_v3.RecordParameters());
                        singleActivity.setGoBackToFullscreen(true);
                        singleActivity.setFullscreenBackStackEntryCount(getActivity().getSupportFragmentManager().getBackStackEntryCount());
                    } else {
                        showError(R.string.error_recording_start);
                    }
                    refresh();
                }
            });
        }
    }

    public void stopRecording() {
        // Stops the task found by addRSButtons. The button shows a recording-pending state until
        // the refresh.
        showControlsOverlay(false);
        focusOnRecordButton();
        if (managersHolder.recordings_v3 != null) {
            mPlayerGlue.setRecordable(true, true, false);
            hope(managersHolder.recordings_v3.promiseStopRecording(ongoingRecTaskId)).subscribe(new Promise.UICallback<String>(this) {
                @Override
                protected void onArrival(String newTaskId) {
                    ItvLog.d(TAG, "stopRecording().promiseStopRecording().onArrival()");
                    showConfirmation(R.string.stop_recording);
                    refresh();
                }

                @Override
                protected void onError(Exception e) {
                    ItvLog.d(TAG, "stopRecording().promiseStopRecording().onError()");
                    showError(R.string.error_recording_stop);
                    refresh();
                }
            });

        }
    }

    public boolean isTrailer() {
        // True when the player is in trailer mode, or when the selected video is a trailer object
        // whatever the player mode.
        return mPlayer != null && mPlayer.getMode() == PlayMode.TRAILER || mSelectedVideo instanceof ItvTrailerObject;
    }

    public boolean isLiveTv() {
        return mPlayer != null && mPlayer.getMode() == PlayMode.LIVE;
    }

    public boolean isRestartTv() {
        // Restart and catch-up also require the selected video to be a TV asset object, not just
        // the player mode.
        return mPlayer != null && mPlayer.getMode() == PlayMode.RESTART_TV
                && mSelectedVideo instanceof ItvTvAssetObject;
    }

    public boolean isCatchupTV() {
        return mPlayer != null && mPlayer.getMode() == PlayMode.CUTV
                && mSelectedVideo instanceof ItvTvAssetObject;
    }

    public boolean isProgramInFreePreview() {
        // Only live playback is checked against the pay-per-view status of the current item.
        if (isLiveTv()) {
            CommonInfo currentPlayback = getCurrentPlayback();
            if (currentPlayback != null) {
                if (PpvUiMgr.getInstance().getPpvItemStatus(currentPlayback) == Ppv.PpvItemStatus.PPV_ITEM_IN_FREE_PREVIEW) {
                    return true;
                }
            }
        }
        return false;
    }

    public void activateDeactivateInappPip() {
        if (playbackDelegate != null) {
            playbackDelegate.activateDeactivateInappPip();
        }
    }

    public void onInappPipActivationChanged(boolean enabled) {
        if (mPlayerGlue != null) {
            mPlayerGlue.onUpdateInappPipState(enabled);
        }
    }

    @Override
    public void onVideoUpdated(CommonInfo video, PlayMode mode, boolean isStartingPlayback) {
        // Stored before anything else, so retries and the error overlay always target the latest
        // request, even if it later fails.
        lastPlaybackRequestedVideo = video;
        lastPlaybackRequestedPlayMode = mode;

        // A new request hides any previous error overlay.
        errorInfoView.hide(false);

        if (isStartingPlayback) {
            onPlaybackRequestStart(video, mode);
        }
    }

    private void onPlaybackRequestStart(CommonInfo video, PlayMode mode) {
        // A live program is replaced by its channel, so moving between programs on one channel
        // counts as the same video.
        if (video instanceof TvProgram && mode == PlayMode.LIVE) {
            video = ((TvProgram) video).getChannel();
        }
        // When the target changed: mute if not already muted (and remember that), show the
        // curtain, and show the spinner unless the resource flag hides it.
        if (lastInitialPlaybackRequestedVideo != video) {
            lastInitialPlaybackRequestedVideo = video;
            if (!mPlayerAdapter.isMuted()) {
                mIsMutedOnPlaybackChange = true;
                mPlayerAdapter.mute();
            }

            boolean hideBufferSpinner = AndroidTvApp.getInstance().getResources().getBoolean(R.bool.hide_buffer_spinner);
            showCurtain();
            if (!hideBufferSpinner) {
                onBufferingStateChanged(true);
            }
        }
    }

    private void setupAdapter() {
    }

    @Override
    public void updatePlayable(CommonInfo video, PlayableResource resource, PlayMode mode, int startPosition, ExtraStartPlaybackParams extraStartPlaybackParams) {
        // Main entry for every playback change, including the null reset from onError. The old
        // video is still in mSelectedVideo here, and recently watched is updated before it is
        // overwritten.
        playbackHandler.cancelParentalCheck();
        addPlayableToRecentlyWatched(mSelectedVideo, video);

        dismissBinge();
        isBingeAlreadyShown = false;
        // Each update allows a new binge overlay and takes the new start position.
        mPosition = startPosition;

        // Used to determine whether stopping the current playback is necessary.
        boolean newPlayback = PlaybackUtils.isNewPlayback(video, mode, startPosition, PadinPadoutHelper.getDefaultStartTime(resource), mSelectedVideo, mMode);

        // True when both the old and new modes are LIVE, RESTART_TV or NPLT.
        final boolean isBothLiveOrRestart = (mMode == PlayMode.LIVE || mMode == PlayMode.RESTART_TV || mMode == PlayMode.NPLT) &&
                (mode == PlayMode.LIVE || mode == PlayMode.RESTART_TV || mode == PlayMode.NPLT);
        // True when both are TV programs with equal channel ids in live-like modes. For example, a
        // program boundary on one channel in LIVE mode gives true.
        boolean channelChanged = isBothLiveOrRestart && (mSelectedVideo instanceof TvProgram) && (video instanceof TvProgram) &&
                (((TvProgram) mSelectedVideo).getChannelId() == ((TvProgram) video).getChannelId());

        // The curtain is shown unless it is that same-channel case; restart-to-restart shows it
        // anyway.
        boolean showCurtain = !channelChanged || mode == PlayMode.RESTART_TV && mMode == PlayMode.RESTART_TV;

        mSelectedVideo = video;
        mPlayableResource = resource;
        mMode = mode;
        // Recording related
        ongoingRecTaskId = null;
        isRecording = false;

        // The new playback is written into the activity intent with its position and mode name.
        Intent intent = getActivity().getIntent();
        SingleActivity.setPlayback("updatePlayable()", intent, mSelectedVideo, mPosition, mMode != null ? mMode.name() : null);

        Boolean showScheduleInfo = extraStartPlaybackParams != null ? extraStartPlaybackParams.getFullScreenInfoForcedVisibility() : null;
        boolean forcePlaybackRestart = extraStartPlaybackParams != null ? extraStartPlaybackParams.isForcePlaybackRestart() : false;

        // A new or forced playback resets the seek provider, then starts playback, or resets the
        // details when the video is null.
        if (newPlayback || forcePlaybackRestart) {
            if (mSeekProvider != null) {
                mSeekProvider.onResetPlayback();
            }
            if (mSelectedVideo != null) {
                startPlayback(channelChanged, showCurtain, showScheduleInfo, extraStartPlaybackParams);
            } else {
                mPlayerAdapter.onResetDetails();
            }
        } else {
            // Same playback: undo a change-mute, refresh details, optionally show schedule info,
            // and drop the curtain if playback already started while it is still visible.
            if (mSelectedVideo != null) {
                tryUnmuteIfIsMutedOnPlaybackChange();
                mPlayerAdapter.onUpdateDetails(mSelectedVideo);
                if (playbackDelegate != null) {
                    if (showScheduleInfo != null && showScheduleInfo) {
                        playbackDelegate.showScheduleInfo();
                    }
                }

                if (isPlaybackStarted() && mCurtain.getVisibility() == View.VISIBLE) {
                    hideCurtain();
                    onBufferingStateChanged(false);
                }
            }
        }
        // Trickplay by mode for live TV programs: RESTART_TV uses the restart flag, LIVE the
        // restart or network-pause flag, CUTV the catch-up flag, NPLT the network-pause flag. VOD
        // uses the asset flag, and any other content is allowed. A null or unlisted live mode
        // leaves the flag unchanged.
        if (mSelectedVideo != null) {
            boolean trickplayFlagIsSet = false;
            if (FullScreenPlaybackInfo.isLiveTv(mSelectedVideo) && mSelectedVideo instanceof TvProgram) {
                if (mMode != null) {
                    switch (mMode) {
                        case RESTART_TV:
                            mPlayerAdapter.setTrickplayFlag(((TvProgram) mSelectedVideo).isRestartTrickplayEnabled());
                            break;
                        case LIVE:
                            mPlayerAdapter.setTrickplayFlag(((TvProgram) mSelectedVideo).isRestartTrickplayEnabled() || ((TvProgram) mSelectedVideo).isNetworkPauseLtvTrickplayEnabled());
                            break;
                        case CUTV:
                            mPlayerAdapter.setTrickplayFlag(((TvProgram) mSelectedVideo).isCatchupTrickplayEnabled());
                            trickplayFlagIsSet = true;
                            break;
                        case NPLT:
                            mPlayerAdapter.setTrickplayFlag(((TvProgram) mSelectedVideo).isNetworkPauseLtvTrickplayEnabled());
                            break;
                    }
                }
            } else if (mSelectedVideo instanceof ItvVodAssetObject) {
                mPlayerAdapter.setTrickplayFlag(((ItvVodAssetObject) mSelectedVideo).isTrickplayAllowed());
            } else {
                mPlayerAdapter.setTrickplayFlag(true);
            }

            boolean hasRestartTv = PlaybackUtils.hasRestartTv(mSelectedVideo);
            // Restart-live shows for non-highlight content that has restart TV or catch-up
            // trickplay.
            mPlayerGlue.setHasRestartLiveAction((mSelectedVideo == null || !(mSelectedVideo instanceof ItvSmartHighlightObject)) && (hasRestartTv || trickplayFlagIsSet));
            mPlayerGlue.setStopVideoAction(mMode);
            // The info button appears for listed modes on non-highlight content; a null mode hides
            // it.
            boolean hasInfoButton = !(mSelectedVideo instanceof ItvSmartHighlightObject) &&
                    (mMode == PlayMode.LIVE || mMode == PlayMode.RESTART_TV || mMode == PlayMode.CUTV || mMode == PlayMode.NPLT || mMode == PlayMode.RECORDING ||
                    mMode == PlayMode.VOD || mMode == PlayMode.TRAILER);
            mPlayerGlue.setHasInfoBtn(hasInfoButton);
            // Reporting a duration change makes the glue re-read the duration for the new content.
            mPlayerAdapter.getCallback().onDurationChanged(mPlayerAdapter);

            // Record buttons, the third-party app button and session metadata are refreshed for
            // the new video.
            addRSButtons();
            setHasThirdPartyAppBtn();
            setSessionMetadata();
        }

        FragmentActivity activity = getActivity();
        boolean backgroundSetNeeded = false;
        // The background is cleared unless a SingleActivity currently has its secondary view in
        // front. The host must be a BaseTvActivity.
        if (activity instanceof SingleActivity) {
            if (!((SingleActivity) activity).isSecondaryViewToFront()) {
                backgroundSetNeeded = true;
            }
        } else {
            backgroundSetNeeded = true;
        }

        if (backgroundSetNeeded) {
            ((BaseTvActivity) getActivity()).clearBackground();
        }

    }

    private void addPlayableToRecentlyWatched(CommonInfo oldVideo, CommonInfo newVideo) {
        // Without an EPG nothing is tracked.
        if (ItvSession.getInstance().getEpg() == null) {
            return;
        }
        RecentlyWatchedChannelManager manager = ItvSession.getInstance().getEpg().getRecentlyWatchedChannelManager();
        TvChannel oldChannel = FullScreenPlaybackInfo.getChannel(oldVideo);
        TvChannel newChannel = FullScreenPlaybackInfo.getChannel(newVideo);
        // The old live channel is added only if it was watched longer than the manager's
        // threshold. For example, with a 10000 ms threshold and a switch 15 s ago it is added.
        if (FullScreenPlaybackInfo.isLiveTv(oldVideo) && (oldChannel != null) && (oldChannel != newChannel) && (lastPlaybackChangeTime > 0) &&
                (System.currentTimeMillis() - lastPlaybackChangeTime > manager.getEnterRecentChannelThresholdMillis())) {
            manager.addChannel(oldChannel);
            ((SingleActivity) getActivity()).updateRecentlyWatchedFragment();
        }
        // The timer restarts only when moving to a different live channel.
        if ((oldChannel != newChannel) && FullScreenPlaybackInfo.isLiveTv(newVideo) && newChannel != null) {
            lastPlaybackChangeTime = System.currentTimeMillis();
        }
    }

    public boolean isActive() {
        // Active means a player exists, it is not handed off, and it reports itself active.
        return mPlayer != null && !mIsPlayerSuspended && mPlayer.isActive();
    }

    private void setSessionMetadata() {
        // Needs a non-null mSelectedVideo. Ensuring the session also activates it.
        ensureMediaSession();
        MediaMetadataCompat.Builder metaDataBuilder = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, mSelectedVideo.getTitle());
        if (mSelectedVideo instanceof Genre) {
            metaDataBuilder.putString(MediaMetadataCompat.METADATA_KEY_GENRE, ((Genre) mSelectedVideo).getGenre());
        }

        String year = null;
        if (mSelectedVideo instanceof VideoDetails) {
            year = ((VideoDetails) mSelectedVideo).getYear();
        } else if (mSelectedVideo instanceof TvProgram) {
            year = ((TvProgram) mSelectedVideo).getYear();
        }
        if (!TextUtils.isEmpty(year)) {
            try {
                // A non-numeric year is left out of the metadata.
                metaDataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_YEAR, Long.parseLong(year));
            } catch (NumberFormatException e) {
            }
        }

        mSession.setMetadata(metaDataBuilder.build());
        // Metadata changes reset the session state to stopped with the current actions, then start
        // a parental recheck.
        updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_STOPPED, getMediaSessionActions());

        playbackHandler.startParentalRecheck(mSelectedVideo, mMode);
    }

    public void exitRealPip() {
        setMediaSessionActive(false);
    }

    /**
     * Maps media session commands to the adapter. Fast forward, rewind and seek act only while
     * playback is in front; play, pause, skip and stop act always.
     */
    private class MediaSessionCompatCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPause() {
            ItvLog.d(TAG, "MediaSessionCompatCallback.onPause ");
            mPlayerAdapter.pause();
        }

        @Override
        public void onPlay() {
            ItvLog.d(TAG, "MediaSessionCompatCallback.onPlay ");
            mPlayerAdapter.play();
        }

        @Override
        public void onFastForward() {
            if (isPlaybackToFront()) {
                ItvLog.d(TAG, "MediaSessionCompatCallback.onFastForward ");
                updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_FAST_FORWARDING);
                mPlayerAdapter.fastForward();
            }
        }

        @Override
        public void onRewind() {
            if (isPlaybackToFront()) {
                ItvLog.d(TAG, "MediaSessionCompatCallback.onRewind ");
                updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_REWINDING);
                mPlayerAdapter.rewind();
            }
        }

        @Override
        public void onSeekTo(long position) {
            if (isPlaybackToFront()) {
                ItvLog.d(TAG, "MediaSessionCompatCallback.onSeekTo " + position);
                mPlayerAdapter.seekTo(position);
            }
        }

        @Override
        public void onSkipToNext() {
            ItvLog.d(TAG, "MediaSessionCompatCallback.onSkipToNext");
            updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_NEXT);
            hideControlsOverlay(true);
            // Skip-next hides the controls and asks for the binge overlay with a 3000 ms
            // countdown.
            showBingeFromQueue(SKIP_TO_NEXT_DELAY_TIME);
        }

        @Override
        public void onSkipToPrevious() {
            ItvLog.d(TAG, "MediaSessionCompatCallback.onSkipToPrevious");
            // Skip-previous applies to VOD only. It loads the episode one step back, turns it into
            // the binge data and shows the overlay with a 3 s countdown; a failure sets the error
            // state.
            if (mSelectedVideo instanceof ItvVodAssetObject) {
                updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS);
                ((ItvVodAssetObject) mSelectedVideo).getAdjacentEpisode(-1)
                        .also(p -> managersHolder.edge.createPresentInfoPromise(p))
                        .subscribe(new Promise.UICallback<CommonInfo>(PlaybackFragment.this) {
                            @Override
                            protected void onArrival(CommonInfo obj) {
                                hideControlsOverlay(true);
                                mBingeDataPromise = Promise.forValue(new BingeObject(obj));

                                showBingeFromQueue(SKIP_TO_NEXT_DELAY_TIME);
                            }

                            @Override
                            protected void onError(Exception error) {
                                updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_ERROR);
                            }
                        });
            }
        }

        @Override
        public void onStop() {
            ItvLog.d(TAG, "MediaSessionCompatCallback.onStop");
            // Stop from the session stops playback without the restricted image.
            stopPlayback();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // Voice or search playback requests open the search resolver with the query.
            SearchResultResolveActivity.startSearch(getActivity(), query);
        }

        @Override
        public void onSetCaptioningEnabled(boolean enabled) {
            mPlayerAdapter.setSubsEnabled(enabled);
        }
    }

    private void ensureMediaSession() {
        // The session is created once, with media-button and transport flags and a controller on
        // the activity. Activation happens in both branches.
        if (mSession == null) {
            mSession = new MediaSessionCompat(getActivity(), getResources().getString(R.string.app_name));
            mSession.setCallback(new MediaSessionCompatCallback());
            mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            setMediaSessionActive(true);

            MediaControllerCompat.setMediaController(getActivity(), mSession.getController());
        } else {
            setMediaSessionActive(true);
        }
    }

    private void setMediaSessionActive(boolean active) {
        // Does nothing without a session or when already in the requested state. Activating starts
        // the reporting executor, deactivating stops it.
        if (mSession == null) return;
        if (mSession.isActive() == active) return;

        ItvLog.d(TAG, "MediaSession setActive:" + active);
        mSession.setActive(active);
        if (active) {
            startPlaybackReportingService();
        } else {
            stopPlaybackReportingService();
        }
    }

    private long getMediaSessionActions() {
        // With seek enabled, rewind, fast forward and seek-to are added to the base set of play,
        // pause, stop, search and captioning.
        long actions = mPlayerAdapter.isSeekEnabled() ?
                PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                        | PlaybackStateCompat.ACTION_SET_CAPTIONING_ENABLED
                : PlaybackStateCompat.ACTION_PLAY_PAUSE
                | PlaybackStateCompat.ACTION_PLAY
                | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
                | PlaybackStateCompat.ACTION_SET_CAPTIONING_ENABLED;

        // Skip-next and skip-previous are offered only for VOD assets that have a next or previous
        // episode.
        if (mSelectedVideo instanceof ItvVodAssetObject) {
            ItvVodAssetObject asset = (ItvVodAssetObject) mSelectedVideo;
            if (asset.hasNextEpisode()) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            }
            if (asset.hasPrevEpisode()) {
                actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
            }
        }
        return actions;
    }

    private void startPlaybackReportingService() {
        if (mSession == null) return;

        // A new single-thread executor each time, so every activation gets a fresh one.
        mScheduledExecutorService = Executors.newScheduledThreadPool(1);

        // Runs immediately, then every 10 s on the executor thread. With a stored action mask of
        // zero, for example after completion, the actions are recomputed and the stored state is
        // posted with the current position; otherwise the stored state and actions are posted
        // again.
        mScheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (!Thread.currentThread().isInterrupted()) {
                    if (mMediaSessionActions == 0) {
                        setMediaSessionPlaybackState(mPlaybackState, getMediaSessionActions(), mPlayer.getCurrentPosition());
                    } else {
                        updateMediaSessionPlaybackState();
                    }
                }
            }
        }, 0, MEDIA_SESSION_REPORTING_INTERVAL, TimeUnit.SECONDS);
    }

    private void stopPlaybackReportingService() {
        if (mScheduledExecutorService == null) return;
        // shutdownNow interrupts the task, which checks the interrupt flag before posting.
        mScheduledExecutorService.shutdownNow();
    }

    private void updateMediaSessionPlaybackState() {
        updateMediaSessionPlaybackState(mPlaybackState, mMediaSessionActions);
    }

    private void updateMediaSessionPlaybackState(int state) {
        updateMediaSessionPlaybackState(state, mMediaSessionActions);
    }

    private void updateMediaSessionPlaybackState(int state, long actions) {
        setMediaSessionPlaybackState(state, actions, mPlayer.getCurrentPosition());
    }

    private void setMediaSessionPlaybackState(int state, long actions, long position) {
        // State and actions are stored even without a session, so later overloads and the
        // reporting task reuse them.
        mPlaybackState = state;
        mMediaSessionActions = actions;

        if (mSession == null) return;

        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        stateBuilder.setState(state, position, 1.0f).setActions(actions);

        // Failures while posting the state are printed and do not propagate.
        try {
            mSession.setPlaybackState(stateBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public CommonInfo getCurrentPlayback() {
        return mSelectedVideo;
    }

    public PlayMode getCurrentPlayMode() {
        // Null before a player exists.
        return mPlayer != null ? mPlayer.getMode() : null;
    }

    public void onInfoButtonClick() {
        // For trailers the info button stops playback. Otherwise it opens details and marks a
        // return to fullscreen at the current back-stack depth.
        if (isTrailer()) {
            stopPlayback();
        } else {
            showInfo(mSelectedVideo, true);

            ((SingleActivity) getActivity()).setGoBackToFullscreen(true);
            ((SingleActivity) getActivity()).setFullscreenBackStackEntryCount(getActivity().getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    public void showInfoIfNotTrailer() {
        if (!isTrailer()) {
            showInfo();
        }
    }

    public void showInfo() {
        showInfo(mSelectedVideo, true);
    }

    public void showInfo(CommonInfo video, boolean addToStack) {
        SingleActivity.presentDetails(getActivity(), video, -1, addToStack);
    }

    public void showFocusedAsset() {
        SingleActivity activity = (SingleActivity) getActivity();
        if (activity != null) {
            // Series objects are shown without being added to the back stack.
            showInfo(activity.getFocusedAsset(), !(activity.getFocusedAsset() instanceof ItvVodSeriesObject));
        }
    }

    void launchApplication() {
        if (mThirdPartyAppLink != null) {
            TvUtils.startApplication(getActivity(), mThirdPartyAppLink);
        }
    }

    private void setHasThirdPartyAppBtn() {
        // Loads the app list asynchronously and checks whether an app is linked to this content:
        // TV programs by channel and content id, VOD by title id. A link is kept only for channels
        // of type LIVE_LINK, and auto-launch events start the app right away. Otherwise the link
        // is cleared and the button hidden.
        ItvSession.getInstance().getSessionData().getAppListPromise().subscribe(new Promise.AbstractCallback<List<CommonInfo>>() {
            @Override
            protected void onArrival(List<CommonInfo> appItemList) {
                String channelId = null;
                String contentId = null;
                String titleId = null;
                if (mSelectedVideo instanceof TvProgram) {
                    TvProgram program = (TvProgram) mSelectedVideo;
                    channelId = String.valueOf(program.getChannelId());
                    contentId = String.valueOf(program.getContentId());
                } else if (mSelectedVideo instanceof ItvVodAssetObject) {
                    ItvVodAssetObject asset = (ItvVodAssetObject) mSelectedVideo;
                    titleId = String.valueOf(asset.getContentId());
                }
                Pair<AppLibraryItem, AppLibraryItem.AppEvents> itemEvent = AppLibraryItem.needLaunch(AppLibraryItem.AppEvents.Source.FullScreen, appItemList, channelId, contentId, titleId);
                String trickPlayBarButtonTitle = null;
                TvChannel channel = FullScreenPlaybackInfo.getChannel(mSelectedVideo);
                if (itemEvent != null && itemEvent.second != null && channel != null && channel.getChannelType() == TvChannelUnit.ChannelType.LIVE_LINK) {
                    if (itemEvent.first != null) {
                        mThirdPartyAppLink = AppLibraryItem.constructLinkWithParams(getCurrentPlayback(), itemEvent.first, itemEvent.second);
                        trickPlayBarButtonTitle = itemEvent.first.getName("eng");
                        String linkThumbnail = itemEvent.first.getTrickplayImage();
                        updateThirdPartyIcon(getActivity(), linkThumbnail);
                        if (itemEvent.second.isAutoLaunch()) {
                            // auto launch
                            mPlayerGlue.setHasThirdPartyAppBtn(mThirdPartyAppLink != null, trickPlayBarButtonTitle);
                            launchApplication();
                        }
                    }
                } else {
                    mThirdPartyAppLink = null;
                }
                mPlayerGlue.setHasThirdPartyAppBtn(mThirdPartyAppLink != null, trickPlayBarButtonTitle);
            }

            @Override
            protected void onError(Exception e) {
                mPlayerGlue.setHasThirdPartyAppBtn(false, null);
                ItvLog.d(TAG, "Error: setHasThirdPartyAppBtn failed");
            }
        });
    }

    /**
     * Sets the third party app icon from an image URL or a font:// hex code point.
     */
    private void updateThirdPartyIcon(Context context, String thumbnail) {
        if (TextUtils.isEmpty(thumbnail)) {
            mPlayerGlue.setThirdPartyAppIcon(context, null, null);
        } else if (Patterns.WEB_URL.matcher(thumbnail.toLowerCase()).matches()) {
            ImagePromise.forURL(thumbnail).subscribe(new Promise.UICallback<ImagePromise.Result>(this) {
                @Override
                protected void onArrival(ImagePromise.Result obj) {
                    // A result without a bitmap leaves the icon as it was.
                    if (obj.bitmap != null) {
                        Bitmap bitmap = obj.bitmap;
                        BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
                        mPlayerGlue.setThirdPartyAppIcon(context, background, null);
                    }
                }

                @Override
                protected void onError(Exception error) {
                    ItvLog.d(TAG, "Download trickplay bar icon failed - link: ");
                    mPlayerGlue.setThirdPartyAppIcon(context, null, null);
                }
            });
        } else if (thumbnail.startsWith("font://")) {
            int codePoint;
            try {
                codePoint = Integer.parseInt(thumbnail.replace("font://", ""), 16);
                mPlayerGlue.setThirdPartyAppIcon(context, null, String.valueOf((char) codePoint));
            } catch (NumberFormatException ex) {
                ItvLog.e(TAG, "Wrong hex value for the trickplay bar font icon ");
                mPlayerGlue.setThirdPartyAppIcon(context, null, null);
            }
        }
    }

    @Override
    public void setWatchedStatus(final Playable playable, final int position, final boolean watched) {
        ItvLog.d(TAG, "Setting watched to " + playable.getPlayableId());
        // The watched flag is written through a session-made promise. poke() starts it and hope
        // ties it to this fragment.
        hope(ItvSession.getInstance().makePromise("Set Watched", new Callable<Promise<Void>>() {
            @Override
            public Promise<Void> call() throws Exception {
                managersHolder.edge.setWatched(playable, position, watched);
                return null;
            }
        })).poke();
    }

    @Override
    public void onOpenFinished() {
        // Open completion enables the restart-live action.
        mPlayerGlue.setRestartLiveActionState(true);
    }

    @Override
    public void onPlayerPlay() {
        // A play event stops any seek, keeps the screen on, restarts the parental recheck and
        // reports playing.
        scheduleSeekStop();
        mPlayerGlue.refreshPlayPauseActionState();

        Activity activity = getActivity();
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        playbackHandler.startParentalRecheck(mSelectedVideo, mMode);
        updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Override
    public void onPlayerPause() {
        // A pause lets the screen turn off, tells the delegate, cancels the parental check and
        // resets the shared playback info.
        SingleActivity activity = (SingleActivity) getActivity();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (playbackDelegate != null) {
                playbackDelegate.onPlaybackPause();
            }
        }
        playbackHandler.cancelParentalCheck();
        resetPlaybackData();

        updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    @Override
    public void onPlaybackStart() {
        // First frames: mark started, drop the curtain, undo a change-mute, then refresh audio and
        // subtitle options, pad-in/pad-out and playback info, and report playing.
        setPlaybackStarted(true);
        hideCurtain();
        tryUnmuteIfIsMutedOnPlaybackChange();
        if (playbackDelegate != null) {
            playbackDelegate.onPlaybackStart();
        }
        updateAudioAndSubtitleOptions();
        updatePadinPadout();
        updatePlaybackData();
        updateMediaSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    private void tryUnmuteIfIsMutedOnPlaybackChange() {
        if (mIsMutedOnPlaybackChange) {
            mIsMutedOnPlaybackChange = false;
            mPlayerAdapter.unmute();
        }
    }

    private void updatePadinPadout() {
        // Clear old values first.
        if (mPlayerGlue != null) {
            mPlayerGlue.setPadinPadout(0, 0);
        }

        if (mPlayableResource != null && mPlayerGlue != null) {

            mPlayer.getDuration();
            // Milliseconds from the progress helper become seconds; for example 120000 ms gives
            // 120.
            int padin = (int) (mPlayerAdapter.getFakeProgressHelper().getPadin() / 1000);
            int padout = (int) (mPlayerAdapter.getFakeProgressHelper().getPadout() / 1000);
            mPlayerGlue.setPadinPadout(padin, padout);
        }
    }

    @Override
    public void onPlaybackComplete() {
        onFinishPlayback(false, null);
        dismissBinge();
        dismissSubtitlesPanel();
        resetPlaybackData();

        // Zero actions with an unknown position; the reporting task then recomputes the actions.
        setMediaSessionPlaybackState(PlaybackStateCompat.STATE_STOPPED, 0, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN);
    }

    @Override
    public void onPlaybackRetryStart() {
        // Every mode except VOD and trailer shows the curtain while a retry runs.
        if (getCurrentPlayMode() != null) {
            switch (getCurrentPlayMode()) {
                case VOD:
                case TRAILER:
                    break;
                default:
                    showCurtain();
                    break;
            }
        }
    }

    @Override
    public void onSetVideoSurface(Surface surface) {
        // The surface is always stored. It reaches the player unless the player is handed off and
        // the surface is non-null, so a held player keeps its surface until onResume; null always
        // passes through.
        mSurface = surface;
        if (mPlayer != null && (!mIsPlayerSuspended || (surface == null))) {
            showCurtain();
            mPlayer.setVideoSurface(surface);
        }
    }

    @Override
    public void prefetchBinge() {
        // Created at most once until dismissBinge clears it. It uses the player's current content
        // and the parental lock state, and needs loaded managers.
        if (mBingeDataPromise == null) {
            mBingeDataPromise = managersHolder.edge.createBingePromise((Playable) mPlayer.getCurrentContent(), managersHolder.parental.isLocked());
            mBingeDataPromise.poke();
        }
    }

    public boolean isPlaybackToFront() {
        FragmentActivity activity = getActivity();
        // False when the host is not a SingleActivity.
        return activity instanceof SingleActivity && ((SingleActivity) activity).isPlaybackToFront();
    }


    /**
     * Whether the binge overlay may be shown now.
     */
    private boolean shouldShowBinge() {
        // Binge shows once per playable, only in front, not in picture-in-picture or a hand-off,
        // with no guidance panel and no visible controls.
        return !mIsInPictureInPicture && !isBingeAlreadyShown && !mIsPlayerSuspended && isPlaybackToFront()
                && !isPlaybackGuidanceFragmentShown()
                && !isControlsOverlayVisible();
    }

    @Override
    public void showBinge() {
        // Only queues the request; the queue later calls display.
        DisplayableMessageQueue.getInstance().add(bingeDisplayableMessage);
    }

    private DisplayableMessage bingeDisplayableMessage = new DisplayableMessage() {
        @Override
        public boolean display() {
            // Queue-driven display uses the remaining playback time as countdown.
            return showBingeFromQueue(Integer.MAX_VALUE);
        }

        @Override
        public boolean isDisplaying() {
            return isBingeVisible();
        }
    };

    private boolean showBingeFromQueue(final long nextEpisodeStartDelay) {
        // When allowed: fetch data, mark as shown, and present on arrival, or leave the queue if
        // picture-in-picture started meanwhile. The true result tells the queue the message was
        // taken.
        if (shouldShowBinge()) {
            prefetchBinge();
            isBingeAlreadyShown = true;
            mBingeDataPromise.subscribe(new Promise.UICallback<BingeObject>(this) {
                @Override
                protected void onArrival(BingeObject bo) {
                    if (!mIsInPictureInPicture) {
                        presentBinge(bo, nextEpisodeStartDelay);
                    } else {
                        DisplayableMessageQueue.getInstance().remove(bingeDisplayableMessage);
                    }
                }

                @Override
                protected void onError(Exception error) {
                    dismissBinge();
                    DisplayableMessageQueue.getInstance().remove(bingeDisplayableMessage);
                    ItvLog.w(TAG, "onError: Failed getting binge object!", error);
                }
            });
            return true;
        } else {
            ItvLog.i(TAG, "showBingeFromQueue: Skip binge showing!");
            // A refusal posts showBinge again in 1000 ms, which re-queues the message.
            // onDestroyView removes this retry.
            if (mRootView != null) {
                mRootView.postDelayed(bingeRetryRunnable, 1000);
            }
            return false;
        }
    }

    private Runnable bingeRetryRunnable = new Runnable() {
        @Override
        public void run() {
            showBinge();
        }
    };

    @Override
    public void scheduleSeekStop() {
        // Seek is stopped only once the controls grid exists.
        if (getVerticalGridView() != null) {
            mPlayerGlue.stopSeek();
        }
    }

    @Override
    public boolean isInSeek() {
        return mPlayerGlue.isInSeek();
    }

    @Override
    public void onFastForwardRewindStateChanged(String status, boolean started) {
        mPlayerGlue.onFastForwardRewindStateChanged(status, started);
    }

    @Override
    public void onFastForwardRewindTick() {
        tickle();
    }

    @Override
    public void onPadinPadoutValuesChanged() {
        updatePadinPadout();
    }

    @Override
    public void onGenericError(CharSequence errorMessage) {
        // Generic errors use type -3 in the error overlay.
        showErrorInfo(-3, errorMessage);
    }

    @Override
    public void onDestroyView() {
        // Promises are dropped first so pending callbacks stop before the views are cleared. The
        // retry is removed while mRootView is still set.
        hopes.drop();
        mRootView.removeCallbacks(bingeRetryRunnable);
        mCurtain = null;
        mRootView = null;
        // The recordings listener is unregistered, the binge message leaves the queue, and
        // analytics callbacks and listener are removed.
        if (managersHolder != null && managersHolder.recordings_v3 != null) {
            managersHolder.recordings_v3.unregisterListener(recordingsDataListener);
        }
        DisplayableMessageQueue.getInstance().remove(bingeDisplayableMessage);
        playerAnalyticsSettings.removeCallbacks(playerAnalyticsSettingsCallbacks);
        clearPlayerAnalyticsListener();
        super.onDestroyView();
    }

    private void registerReceivers() {
        IntentFilter filterHdmi = new IntentFilter();
        filterHdmi.addAction(AudioManager.ACTION_HDMI_AUDIO_PLUG);
        mHDMIStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 when the extra is missing. Values other than 0 and 1 are ignored.
                int state = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, -1);
                // Unplug during playback: live TV is stopped, and the delegate replays the last
                // channel on plug-in. Other content is paused and resumed on plug-in.
                if (state == 0) {
                    // unplugged
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        if (isLiveTv()) {
                            hdmiPlugState.stoppedByHdmi();
                            stopPlayback(false, true, new ExtraStopPlaybackParams().setPlaybackStopSource(3));
                        } else {
                            hdmiPlugState.setPausedByHdmi();
                            mPlayer.pause();
                        }
                    }
                } else if (state == 1) {
                    // plugged
                    if (mPlayer != null) {
                        if (hdmiPlugState.isStoppedByHdmi()) {
                            if (playbackDelegate != null) {
                                playbackDelegate.playLastChannelWithoutChangingPlayerZOrder();
                            }
                        } else if (hdmiPlugState.isPausedByHdmi()) {
                            mPlayer.resume();
                        }
                    }
                    // reset state to default
                    hdmiPlugState.onPlugged();
                }
            }
        };

        // Registered on the activity, so unregisterReceivers also uses getActivity().
        getActivity().registerReceiver(mHDMIStateReceiver, filterHdmi);
    }

    private void unregisterReceivers() {
        if (mHDMIStateReceiver != null) {
            getActivity().unregisterReceiver(mHDMIStateReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // Stops playback, destroys the player and unregisters the HDMI receiver before the
        // superclass tears down.
        stopPlayback();
        if (mPlayer != null)
            mPlayer.destroyPlayer();
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public <T, P extends Promise<T>> P hope(P promise) {
        // Ties the promise to this fragment's holder and returns it for chaining.
        return hopes.hold(promise);
    }

    public void stopPlaybackIfNotLiveTv() {
        // Live TV keeps playing; every other mode is stopped.
        if (isLiveTv()) {
            return;
        }
        stopPlayback(false);
    }

    public void stopPlayback() {
        stopPlayback(false);
    }

    @Override
    public void stopPlayback(boolean showRestrictedImage) {
        stopPlayback(showRestrictedImage, false);
    }

    public void stopPlayback(boolean showRestrictedImage, boolean hdmiUnplugged) {
        stopPlayback(showRestrictedImage, hdmiUnplugged, null);
    }

    /**
     * Removes the guidance panel when active, marks playback not started, stops the adapter and
     * clears handler messages. Finish is reported only when a session exists: it then shows
     * restricted metadata with a stopped state, or releases the session. hdmiUnplugged becomes the
     * error flag of the finish report.
     */
    public void stopPlayback(boolean showRestrictedImage, boolean hdmiUnplugged, ExtraStopPlaybackParams extraParams) {

        if (isActive()) {
            GuidanceContainerFragment.removeInstance(getActivity());
        }

        setPlaybackStarted(false);

        if (mPlayerAdapter != null) {
            mPlayerAdapter.stopPlayback();
        }

        playbackHandler.removeCallbacksAndMessages(null);

        if (mSession != null) {
            onFinishPlayback(hdmiUnplugged, extraParams);
            if (showRestrictedImage && mSession != null) {
                mSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, getString(R.string.restricted))
                        .build());
                setMediaSessionPlaybackState(PlaybackStateCompat.STATE_STOPPED, 0, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN);
            } else if (mSession != null) {
                mSession.release();
                mSession = null;
            }
        }
        hideControlsOverlay(false);

        stopPlaybackReportingService();
    }

    @Override
    public void stopPlaybackFullScrRemain(boolean showRestrictedImage) {
        // Passing true as hdmiUnplugged makes the finish report carry the error flag.
        stopPlayback(showRestrictedImage, true);
    }

    @Override
    public boolean isDisplayingPlaybackControls() {
        return isControlsOverlayVisible();
    }

    @Override
    public boolean isPlaybackStarted() {
        // Needs both the started flag and an active, non-suspended player.
        return isActive() && isPlaybackStarted;
    }

    public void updateBookmark() {
        if (mPlayer != null) {
            mPlayer.updateBookmark();
        }
    }

    private void refresh() {
        // Needs managersHolder to be loaded.
        if (managersHolder.recordings_v3 != null) {
            addRSButtons();
        }
    }

    private void showConfirmation(int stringResId) {
        toast(stringResId, Toast.LENGTH_SHORT);
    }

    private void showError(int stringResId) {
        toast(stringResId, Toast.LENGTH_LONG);
    }

    private void toast(final int stringResId, final int duration) {
        Toast.makeText(getActivity(), ErrorStringHelper.getString(getActivity(), stringResId), duration).show();
    }

    private void requestStream(PlayableResource pr) {
        try {
            TrackingDataManager.getInstance().requestStream(pr);
        } catch (java.lang.InstantiationException ie) {
            // The checked instantiation failure is rethrown unchecked.
            throw new RuntimeException(ie);
        }
    }

    private void updateAudioAndSubtitleOptions() {
        if (mPlayer != null) {
            // The audio and subtitle button shows when the player has either kind of track.
            mPlayerGlue.setHadAudioSubtitles(mPlayer.hasAudioTracks() || mPlayer.hasSubtitleTracks());
        }
    }

    public boolean focusOnPlayPauseButton() {
        // Returns false when there is no glue or the controls are hidden.
        if (mPlayerGlue != null && isControlsOverlayVisible()) {
            return mPlayerGlue.focusOnPlayPauseButton();
        }
        return false;
    }

    @Override
    public void resetFocus() {
        // Re-apply the presenter state of the first playback row
        ItemBridgeAdapter.ViewHolder vh = (ItemBridgeAdapter.ViewHolder) getVerticalGridView()
                .findViewHolderForAdapterPosition(0);
        // Null when the first row is not laid out yet; only playback row presenters are
        // re-applied.
        if (vh != null && vh.getPresenter() instanceof PlaybackRowPresenter) {
            ((PlaybackRowPresenter) vh.getPresenter()).onReappear((RowPresenter.ViewHolder) vh.getViewHolder());
        }
    }

    private void focusOnRecordButton() {
        if (isPlaybackToFront()) {
            mPlayerGlue.focusOnRecordButton();
        }
    }

    private Promise<CommonInfo> unlockParentalInPlayback(CommonInfo smartObject) {
        // Resolves at once with an error when there is no activity, or with the video when it is
        // not locked. Otherwise it reuses an open parental screen's promise, or creates one whose
        // display is posted to the root view and returns its promise right away.
        SingleActivity activity = (SingleActivity) getActivity();
        if (activity == null) {
            return Promise.forError(new RuntimeException("Activity is null"));
        }
        if (!activity.isParentallyLocked(smartObject)) {
            return Promise.forValue(smartObject);
        }
        final GuidanceContainerFragment guidanceContainerFragment = (GuidanceContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(GuidanceContainerFragment.TAG);
        Fragment rightContent = guidanceContainerFragment != null ? guidanceContainerFragment.getMainContainerFragmentInst() : null;
        if (!(rightContent instanceof ParentalFragment)) {
            final ParentalFragment fragment = ParentalFragment.newInstance(smartObject, getCurrentChannelLineupName());
            mRootView.post(() -> {
                displayPlaybackGuidanceFragmentMainContainer(fragment);
            });
            return fragment.getUnlockPromise();
        } else {
            return ((ParentalFragment) rightContent).getUnlockPromise();
        }
    }

    protected void displayAudioAndSubtitleOptions() {
        audioSubtitlesHelper.displayAudioAndSubtitleOptions();
    }

    protected boolean isPlaybackGuidanceFragmentShown() {
        FragmentActivity activity = getActivity();
        return activity != null && activity.getSupportFragmentManager().findFragmentByTag(GuidanceContainerFragment.TAG) != null;
    }

    private void displayPlaybackGuidanceFragmentMainContainer(Fragment content) {
        // Adds the container on top with a back-stack entry. displayPlaybackGuidanceFragment
        // replaces instead and sets a title and right pane.
        GuidanceContainerFragment rootContent = new GuidanceContainerFragment();
        SingleActivity activity = (SingleActivity) getActivity();
        rootContent.setMainContainerFragmentInst(content);
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(activity.getPlaybackGuidanceContainerId(), rootContent, GuidanceContainerFragment.TAG)
                    .addToBackStack(GuidanceContainerFragment.TAG)
                    .commit();
        }
    }

    protected void displayPlaybackGuidanceFragment(int headerTitleResId, Fragment content) {
        GuidanceContainerFragment rootContent = new GuidanceContainerFragment();
        SingleActivity activity = (SingleActivity) getActivity();
        rootContent.setGuidanceTitleString(headerTitleResId);
        rootContent.setRightContainerFragmentInst(content);
        if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(activity.getPlaybackGuidanceContainerId(), rootContent, GuidanceContainerFragment.TAG)
                    .addToBackStack(GuidanceContainerFragment.TAG)
                    .commit();
        }
    }

    protected void onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    @Override
    public void onForward() {
        mPlayerGlue.onForward();
    }

    @Override
    public void onBackward() {
        mPlayerGlue.onBackward();
    }

    @Override
    public long getLastUserPosition() {
        // Read through the Leanback helper from the glue.
        return androidx.leanback.media.PlaybackTransportControlGlues.getLastUserPosition(mPlayerGlue);
    }

    @Override
    public void onInsufficientQuotaCancel() {

    }

    @Override
    public void onInsufficientQuotaContinue() {
        refresh();
    }

    public void retryPlayback() {
        if (lastPlaybackRequestedVideo != null) {
            // Restarts the last requested video via the activity from the current position in
            // seconds.
            ItvLog.d(TAG, "retryPlayback mode: " + lastPlaybackRequestedPlayMode + ", video: " + lastPlaybackRequestedVideo);
            SingleActivity.startPlayback(getActivity(), lastPlaybackRequestedVideo, getCurrentPosition(), lastPlaybackRequestedPlayMode, false, -1, true, null);
        }
    }

    public void updatePlaybackData(int selectedAudio, int selectedSubtitles) {
        if (mPlayableResource != null) {
            // Writes the audio and subtitle options and selected indexes to the shared playback
            // info. Skipped without a resource; managersHolder must be loaded.
            TvUtils.updatePlaybackInfoObject(getPlayer().getAudioOptions(), getPlayer().getSubtitleOptions(), selectedAudio, selectedSubtitles, mSelectedVideo, managersHolder.sessionData, getContext(), mPlayableResource.getPlaybackUrl());
        }
    }

    private void updatePlaybackData() {
        updatePlaybackData(getPlayerAdapter().getCurrentSelectedAudioIndex(), getPlayerAdapter().getCurrentSelectedSubtitleIndex());
    }

    private void resetPlaybackData() {
        TvUtils.resetPlaybackInfoObject();
    }

    public boolean isInFastForwardRewind() {
        return mPlayerAdapter.isInFastForwardRewind();
    }

    public static boolean isAdditionalButtonActionInBackgroundPlayback(int keycode) {
        // Keys handled even while playback is in the background.
        return keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keycode == KeyEvent.KEYCODE_MEDIA_STOP
                || keycode == KeyEvent.KEYCODE_MEDIA_PLAY
                || keycode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keycode == KeyEvent.KEYCODE_INFO;
    }

    private FullscreenOverlayInfoView.Callbacks errorInfoViewCallbacks;
    private CharSequence errorMessage;

    /**
     * Events are forwarded to the delegate only while this fragment is attached.
     */
    private MinervaPlayer.AnalyticsListener analyticsListener = new MinervaPlayer.AnalyticsListener() {
        @Override
        public void onAnalyticsEvent(List<PlayerAnalyticsEntry> items) {
            if (playbackDelegate != null && isAdded()) {
                playbackDelegate.onAnalyticsEvent(items);
            }
        }
    };
}
