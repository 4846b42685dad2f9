package com.vallenex.android.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.ManagerHolder;
import com.vallenex.android.R;
import com.vallenex.android.TrackUtils;
import com.vallenex.android.backoffice.TrackingDataManager;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.models.PlayerAnalyticsSettingsStore;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.async.Promise;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

/**
 * The part of a MinervaPlayer every engine shares: what plays (content, mode, stream, start
 * position and the previous content), the requested and the open URL, pause, mute, captions,
 * bookmarks, retries after errors, the listeners and the event dispatch to them (always on the
 * main thread), audio and subtitle options, seek data and thumbnails, analytics and the surface
 * view. An engine subclass opens and drives the stream: doStart opens mRequestedVideoUrl (and
 * moves it to mPlayerVideoUrl), closePlayerStream closes it, and it reports the engine's events
 * with notifyListener and its failures with onError.
 */
public abstract class SharedPlayer implements MinervaPlayer {

    private static final String TAG = "SharedPlayer";

    protected final Context mContext;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected ManagerHolder mManagers;
    protected SessionDataManager sessionDataManager;

    // what plays
    protected CommonInfo mVideo;
    protected CommonInfo videoDetails;
    protected PlayMode mMode;
    protected PlayableResource mPlayableResource;
    protected PlayableResource.Protocol mProtocol;
    protected boolean mIsEncrypted;
    /**
     * Start or resume position in ms; negative means none.
     */
    protected long mPosition;
    private CommonInfo mPreviousContent;
    private PlayMode mPreviousMode;

    // the stream: requested (not opened yet) and open
    protected String mRequestedVideoUrl;
    protected String mPlayerVideoUrl;

    // output
    protected Surface mSurface;
    protected View mSurfaceView;
    protected boolean mIsSurfaceSet;
    protected float mVideoAspectRatio;

    // state
    protected boolean paused;
    protected boolean mIsMuted;
    protected boolean mCcEnabled;
    protected boolean mErrorOccurred;
    protected float currentPlaybackSpeed = 1f;
    protected final boolean allowPlaybackSpeed;
    protected int retryPlaybackCounter;
    protected final int mRetryDelayMaxMillis;
    private boolean mPrepared;
    private Exception mErrorDetails;
    private long mBookmark;
    private boolean mIgnoreBookmark;
    private boolean mIsPlayerSessionTimeoutResume;
    private long mPlayWatchStart = -1;

    // seeking and thumbnails
    protected final boolean configUseThumbs;
    protected SeekData mSeekData;
    protected boolean mIsTrackingUserSeek;
    protected ThumbnailListener mThumbnailListener;

    // analytics
    protected final boolean playerAnalyticsSupported;
    protected PlayerFeaturesBase mPlayerFeatures;
    protected AnalyticsListener analyticsListener;

    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private final List<MinervaPlayerCallback> mListeners = new CopyOnWriteArrayList<>();

    // saved by savePlaybackData
    private SavedPlaybackData mSavedPlaybackData;

    /**
     * Passes every event to all registered listeners, on the main thread.
     */
    protected final MinervaPlayerCallback mListener = new MinervaPlayerCallback() {
        @Override
        public void onError(final int what, final int extra) {
            runOnMainThread(() -> {
                for (MinervaPlayerCallback listener : mListeners) {
                    listener.onError(what, extra);
                }
            });
        }

        @Override
        public void onInfo(final int what, final int extra1, final int extra2) {
            runOnMainThread(() -> {
                for (MinervaPlayerCallback listener : mListeners) {
                    listener.onInfo(what, extra1, extra2);
                }
            });
        }

        @Override
        public void onPlayComplete() {
            runOnMainThread(() -> {
                for (MinervaPlayerCallback listener : mListeners) {
                    listener.onPlayComplete();
                }
            });
        }
    };

    /**
     * Opens the current stream again (see retryPlayback).
     */
    private final Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            String url = mRequestedVideoUrl != null ? mRequestedVideoUrl : mPlayerVideoUrl;
            if (url == null || mPlayableResource == null) {
                ItvLog.d(TAG, "retryPlayback: nothing to play any more");
                return;
            }
            ItvLog.d(TAG, "retryPlayback: " + url);
            mErrorOccurred = false;
            setVideoUrlInternal(mVideo, mPlayableResource, mMode, mPosition, false, true);
            start();
        }
    };

    public SharedPlayer(Context context) {
        mContext = context;
        Resources resources = context.getResources();
        playerAnalyticsSupported = PlayerAnalyticsSettingsStore.arePlayerAnalyticsSupported(context);
        configUseThumbs = ConfigSeekForwardRewind.useThumbnails();
        allowPlaybackSpeed = resources.getBoolean(R.bool.player_allow_playback_speed);
        mRetryDelayMaxMillis = resources.getInteger(R.integer.player_retry_delay_max_millis);
        mCcEnabled = getPreferences().getBoolean(IS_CC_ENABLED, false);
        if (context instanceof Activity) {
            mActivity = new WeakReference<>((Activity) context);
        }
        updateManagers();
    }

    // ---------------------------------------------------------------- engine hooks

    /**
     * @return the engine's position in ms, or -1 without a stream
     */
    protected abstract long getPlayerCurrentPosition();

    /**
     * Opens mRequestedVideoUrl (when there is one and the engine can).
     */
    protected abstract void doStart();

    /**
     * Continues after a pause.
     */
    protected abstract void doResume();

    protected abstract void doSeekTo(long position);

    /**
     * @param track 0 turns subtitles off, n selects the engine's subtitle n - 1
     */
    protected abstract void onSelectedSubtitleTrack(int track);

    protected abstract void onSelectedAudioTrack(int track);

    /**
     * A live-like stream that has no fixed end.
     */
    protected boolean isUnterminatedStream() {
        return false;
    }

    /**
     * Closes the open stream; the content stays (see stopVideo and stopPlayback).
     */
    protected void closePlayerStream() {
        mPlayerVideoUrl = null;
        mPrepared = false;
        paused = false;
    }

    // ---------------------------------------------------------------- content and stream

    @Override
    public void setVideo(CommonInfo videoInfo, PlayableResource playableResource, PlayMode playMode, long position,
                         boolean adBreak, boolean isITV) {
        updateManagers();
        mainHandler.removeCallbacks(mRetryRunnable);
        mErrorDetails = null;
        mErrorOccurred = false;
        retryPlaybackCounter = 0;
        resetAnalytics();
        // the content is its own details until setDetailsObject brings its playback details
        videoDetails = videoInfo;
        mPlayWatchStart = SystemClock.elapsedRealtime();
        // adBreak: the given position applies; isITV (started from the launcher): the stream is
        // opened again even when it already plays.
        setVideoUrlInternal(videoInfo, playableResource, playMode, position, adBreak, isITV);
    }

    /**
     * Takes the content and its stream. The stream URL becomes the requested one unless it is
     * already open or requested and force is not set; a stream already open then reports playback
     * start (3) again. Another open stream is closed first.
     *
     * @param updatePosition whether position (ms) becomes the start position
     * @param force          open the stream again even when it is the one playing
     * @return whether the stream URL was (re)requested
     */
    protected boolean setVideoUrlInternal(CommonInfo content, PlayableResource playableResource, PlayMode mode, long position,
                                          boolean updatePosition, boolean force) {
        if (content != mVideo) {
            mPreviousContent = mVideo;
            mPreviousMode = mMode;
            setBookmark(updatePosition ? Math.max(0, position) : 0);
        }
        mVideo = content;
        mMode = mode;
        mPlayableResource = playableResource;
        mProtocol = playableResource != null ? playableResource.getPlayableProtocol() : null;
        mIsEncrypted = playableResource != null && playableResource.isEncrypted();
        if (updatePosition) {
            mPosition = position;
        }

        String url = playableResource != null ? playableResource.getPlaybackUrl() : null;
        if (TextUtils.isEmpty(url)) {
            ItvLog.w(TAG, "setVideoUrlInternal: no stream url for " + content);
            if (mPlayerVideoUrl != null) {
                closePlayerStream();
            }
            mRequestedVideoUrl = null;
            return false;
        }

        boolean sameUrl = url.equals(mPlayerVideoUrl) || url.equals(mRequestedVideoUrl);
        if (sameUrl && !force) {
            if (url.equals(mPlayerVideoUrl)) {
                notifyListener(3);
            }
            return false;
        }

        if (mPlayerVideoUrl != null) {
            closePlayerStream();
        }
        mRequestedVideoUrl = url;
        return true;
    }

    @Override
    public void start() {
        doStart();
    }

    @Override
    public void resume() {
        doResume();
    }

    @Override
    public void cancelPlaybackRequest() {
        mainHandler.removeCallbacks(mRetryRunnable);
        mRequestedVideoUrl = null;
    }

    /**
     * Closes the stream and forgets the request; the content stays, so getCurrentContent and
     * getMode still name it. Listeners hear 7 when something was playing or requested.
     */
    protected void stopVideo() {
        mainHandler.removeCallbacks(mRetryRunnable);
        boolean wasActive = mPlayerVideoUrl != null || mRequestedVideoUrl != null;
        closePlayerStream();
        mRequestedVideoUrl = null;
        if (wasActive) {
            notifyListener(7);
        }
    }

    @Override
    public void stopPlayback(boolean clearVideo) {
        stopVideo();
        releaseStream();
        if (clearVideo) {
            if (mVideo != null) {
                mPreviousContent = mVideo;
                mPreviousMode = mMode;
            }
            mVideo = null;
            videoDetails = null;
            mMode = null;
            mPlayableResource = null;
            mProtocol = null;
            mIsEncrypted = false;
            mPosition = 0;
            mSeekData = null;
        }
    }

    private void releaseStream() {
        if (TrackingDataManager.isInstantiated()) {
            try {
                TrackingDataManager.getInstance().releaseStream();
            } catch (InstantiationException e) {
                ItvLog.d(TAG, "Unable to releaseStream", e);
            }
        }
    }

    /**
     * Keeps what plays and the stream to reopen, for restoreSavedPlaybackData after the engine was
     * stopped or rebuilt.
     */
    protected void savePlaybackData() {
        mSavedPlaybackData = new SavedPlaybackData();
        mSavedPlaybackData.url = mRequestedVideoUrl != null ? mRequestedVideoUrl : mPlayerVideoUrl;
        mSavedPlaybackData.video = mVideo;
        mSavedPlaybackData.details = videoDetails;
        mSavedPlaybackData.mode = mMode;
        mSavedPlaybackData.resource = mPlayableResource;
        mSavedPlaybackData.position = mPosition;
        mSavedPlaybackData.seekData = mSeekData;
    }

    /**
     * Puts back what savePlaybackData kept; its stream becomes the requested one.
     */
    protected void restoreSavedPlaybackData() {
        SavedPlaybackData saved = mSavedPlaybackData;
        mSavedPlaybackData = null;
        if (saved == null) {
            return;
        }
        mVideo = saved.video;
        videoDetails = saved.details;
        mMode = saved.mode;
        mPlayableResource = saved.resource;
        mProtocol = saved.resource != null ? saved.resource.getPlayableProtocol() : null;
        mIsEncrypted = saved.resource != null && saved.resource.isEncrypted();
        mPosition = saved.position;
        mSeekData = saved.seekData;
        if (saved.url != null && mPlayerVideoUrl == null) {
            mRequestedVideoUrl = saved.url;
        }
    }

    @Override
    public PlayMode getMode() {
        return mMode;
    }

    @Override
    public PlayMode getPreviousMode() {
        return mPreviousMode;
    }

    @Override
    public CommonInfo getPreviousContent() {
        return mPreviousContent;
    }

    @Override
    public CommonInfo getCurrentContent() {
        return mVideo;
    }

    @Override
    public void setDetailsObject(CommonInfo detailsObject) {
        videoDetails = detailsObject;
    }

    /**
     * The stream URL for reports: the open one, else the requested one, else "".
     */
    public String getVideoUrlForReporting() {
        if (mPlayerVideoUrl != null) {
            return mPlayerVideoUrl;
        }
        return mRequestedVideoUrl != null ? mRequestedVideoUrl : "";
    }

    public int getPositionSeconds() {
        return (int) (getCurrentPosition() / 1000);
    }

    protected boolean isLiveTv() {
        return mMode == PlayMode.LIVE;
    }

    /**
     * A restarted or network-paused live programme.
     */
    protected boolean isRestartTvStream() {
        return mMode == PlayMode.RESTART_TV || mMode == PlayMode.NPLT;
    }

    protected boolean isRecordingOrCUTV() {
        return mMode == PlayMode.RECORDING || mMode == PlayMode.CUTV;
    }

    /**
     * A restart stream that starts at a position (set, or the content's bookmark when negative)
     * rather than at the live point.
     */
    protected boolean isResumingRestartTV() {
        return isRestartTvStream() && mPosition != 0;
    }

    protected boolean isPrepared() {
        return mPrepared;
    }

    // ---------------------------------------------------------------- errors and retries

    /**
     * Playback failed for good: the listeners hear it and getErrorDetails describes it.
     */
    protected void onError(int errorCode, int extra) {
        mErrorOccurred = true;
        if (mErrorDetails == null) {
            mErrorDetails = new Exception("Player error " + MinervaPlayer.getDrmErrorName(errorCode) + " (extra " + extra + ")");
        }
        ItvLog.e(TAG, "onError " + MinervaPlayer.getDrmErrorName(errorCode) + ", extra " + extra + ", url " + getVideoUrlForReporting());
        mListener.onError(errorCode, extra);
    }

    /**
     * Opens the current stream again after delayMillis; listeners hear 14 now.
     */
    protected void retryPlayback(int delayMillis) {
        notifyListener(14);
        mainHandler.removeCallbacks(mRetryRunnable);
        mainHandler.postDelayed(mRetryRunnable, Math.max(0, delayMillis));
    }

    @Override
    public Exception getErrorDetails() {
        return mErrorDetails;
    }

    // ---------------------------------------------------------------- events

    protected void notifyListener(int type) {
        notifyListener(type, 0, 0);
    }

    protected void notifyListener(final int type, final int arg1, final int arg2) {
        runOnMainThread(() -> notifyListenerOnMainThread(type, arg1, arg2));
    }

    /**
     * 8 (opened) marks the stream prepared and reports it to player features; 3 (playback
     * started) ends the retries and is followed by 12 (stream switch finished).
     */
    protected void notifyListenerOnMainThread(int type, int arg1, int arg2) {
        if (type == 8) {
            mPrepared = true;
            reportStreamingAsset();
        } else if (type == 3) {
            retryPlaybackCounter = 0;
        }
        mListener.onInfo(type, arg1, arg2);
        if (type == 3) {
            mListener.onInfo(12, 0, 0);
        }
    }

    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @Override
    public void addPlayerListener(MinervaPlayerCallback minervaPlayerCallback) {
        if (minervaPlayerCallback != null && !mListeners.contains(minervaPlayerCallback)) {
            mListeners.add(minervaPlayerCallback);
        }
    }

    @Override
    public void removePlayerListener(MinervaPlayerCallback minervaPlayerCallback) {
        mListeners.remove(minervaPlayerCallback);
    }

    /**
     * Logs the time since the playback request, with label.
     */
    protected void playWatch(String label) {
        if (mPlayWatchStart >= 0) {
            ItvLog.d(TAG, label + (SystemClock.elapsedRealtime() - mPlayWatchStart) + " ms since request");
        }
    }

    /**
     * Logs the time to playback once and stops the watch.
     */
    protected void stopPlayWatch() {
        if (mPlayWatchStart >= 0) {
            playWatch("Playback ready: ");
            mPlayWatchStart = -1;
        }
    }

    // ---------------------------------------------------------------- position

    @Override
    public long getCurrentPosition() {
        long position = getPlayerCurrentPosition();
        return position >= 0 ? position : Math.max(0, mPosition);
    }

    /**
     * The content's length in ms with its pads, or the stream's when the content gives none.
     */
    @Override
    public long getDuration() {
        if (mVideo instanceof Playable) {
            int seconds = ((Playable) mVideo).getDurationWithPads();
            if (seconds > 0) {
                return seconds * 1000L;
            }
        }
        return Math.max(0, getPlayerDuration());
    }

    /**
     * Streams without a fixed end are available up to their end; others up to the position.
     */
    @Override
    public long getBufferedPosition() {
        long position = getCurrentPosition();
        if (isUnterminatedStream() || isRestartTvStream()) {
            return Math.max(position, getPlayerDuration());
        }
        return position;
    }

    /**
     * Seeks the open stream; before it opens, the position becomes the start position.
     */
    @Override
    public void seekTo(long position) {
        if (mPlayerVideoUrl == null) {
            mPosition = position;
            return;
        }
        doSeekTo(position);
    }

    @Override
    public boolean isSeekEnabled() {
        return mMode != null && (mMode != PlayMode.LIVE || PlaybackUtils.hasRestartTv(mVideo));
    }

    @Override
    public void setSeekData(SeekData seekData) {
        mSeekData = seekData;
    }

    @Override
    public SeekData getSeekData() {
        return mSeekData;
    }

    @Override
    public void onUserSeekStarted() {
        mIsTrackingUserSeek = true;
    }

    @Override
    public void onUserSeekPositionChanged(long progress) {
        ItvLog.v(TAG, "onUserSeekPositionChanged " + progress);
    }

    @Override
    public void onUserSeekFinished(boolean screenZ) {
        mIsTrackingUserSeek = false;
    }

    @Override
    public void setThumbnailListener(ThumbnailListener thumbnailListener) {
        mThumbnailListener = thumbnailListener;
    }

    /**
     * Players without stream thumbnails have none.
     */
    @Override
    public byte[][] getThumbnailsData() {
        return new byte[0][];
    }

    // ---------------------------------------------------------------- bookmarks

    protected void setBookmark(long positionMillis) {
        mBookmark = positionMillis;
    }

    /**
     * Takes the current position as bookmark and stores it in the back office for content that
     * keeps bookmarks (not live TV, trailers or when told to ignore bookmarks).
     */
    @Override
    public void updateBookmark() {
        if (isActive()) {
            long position = getCurrentPosition();
            if (position > 0) {
                setBookmark(position);
            }
        }
        if (mIgnoreBookmark || !(mVideo instanceof Playable) || mMode == null
                || mMode == PlayMode.LIVE || mMode == PlayMode.TRAILER) {
            return;
        }
        final ManagerHolder managers = mManagers;
        if (managers == null || managers.edge == null) {
            return;
        }
        final Playable playable = (Playable) mVideo;
        final int positionSeconds = (int) (mBookmark / 1000);
        ItvSession.getInstance().postOnBackgroundThread(() -> {
            try {
                managers.edge.setWatched(playable, positionSeconds, false);
            } catch (Exception e) {
                ItvLog.w(TAG, "Unable to store bookmark of " + playable.getPlayableId(), e);
            }
        });
    }

    @Override
    public void setIgnoreBookmark(boolean isIgnoreBookmark) {
        mIgnoreBookmark = isIgnoreBookmark;
    }

    @Override
    public boolean isPlayerSessionTimeoutResume() {
        return mIsPlayerSessionTimeoutResume;
    }

    @Override
    public void setIsPlayerSessionTimeoutResume(boolean isTimeoutResume) {
        mIsPlayerSessionTimeoutResume = isTimeoutResume;
    }

    /**
     * A copy of the playing content with the current position, or null when the content is not
     * playable.
     */
    @Override
    public ItvPlayableObject pullPlayable() {
        if (!(mVideo instanceof Playable)) {
            return null;
        }
        ItvPlayableObject playable = new ItvPlayableObject((Playable) mVideo);
        playable.setPosition(getPositionSeconds());
        return playable;
    }

    // ---------------------------------------------------------------- state

    protected void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isMuted() {
        return mIsMuted;
    }

    @Override
    public boolean canStopVideoOnActivityStop() {
        return true;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        currentPlaybackSpeed = speed;
    }

    @Override
    public boolean supportsPlaybackSpeed() {
        return allowPlaybackSpeed;
    }

    @Override
    public void onAttach(Activity appActivity) {
        mActivity = new WeakReference<>(appActivity);
        updateManagers();
    }

    @Override
    public Activity getActivity() {
        return mActivity.get();
    }

    /**
     * Downloads are not made by the TV players.
     */
    @Override
    public PlayerContentDownloader getPlayerContentDownloader() {
        return null;
    }

    // ---------------------------------------------------------------- video output

    @Override
    public void setVideoAspectRatio(float videoAspectRatio) {
        mVideoAspectRatio = videoAspectRatio;
    }

    /**
     * The engine reported a new video size; listeners hear 4 with width and height.
     */
    protected void onVideoSizeChanged(int width, int height) {
        notifyListener(4, width, height);
    }

    /**
     * The saved sizing is applied again.
     */
    @Override
    public void onFullscreenModeChanged() {
        setVideoSizing(VideoSizingOption.getSavedVideoSizingId(mContext));
    }

    /**
     * Sizes the surface view: fill screen stretches it over its parent, keep aspect ratio fits the
     * video's ratio inside the parent (the whole parent while the video size is unknown). Other
     * ids change nothing.
     */
    protected void setVideoSizingForSurfaceView(int videoSizingId, int videoWidth, int videoHeight) {
        if (videoSizingId != VideoSizingOption.ID_KEEP_ASPECT_RATIO && videoSizingId != VideoSizingOption.ID_FILL_SCREEN) {
            return;
        }
        View surfaceView = getSurfaceView();
        if (surfaceView == null || surfaceView.getLayoutParams() == null) {
            return;
        }
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (videoSizingId == VideoSizingOption.ID_KEEP_ASPECT_RATIO && videoWidth > 0 && videoHeight > 0
                && surfaceView.getParent() instanceof View) {
            View parent = (View) surfaceView.getParent();
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            if (parentWidth > 0 && parentHeight > 0) {
                float videoRatio = (float) videoWidth / videoHeight;
                if ((float) parentWidth / parentHeight > videoRatio) {
                    height = parentHeight;
                    width = Math.round(parentHeight * videoRatio);
                } else {
                    width = parentWidth;
                    height = Math.round(parentWidth / videoRatio);
                }
            }
        }
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            surfaceView.setLayoutParams(params);
        }
    }

    /**
     * The playback screen's video surface, or null when the attached activity shows none.
     */
    protected View getSurfaceView() {
        Activity activity = getActivity();
        return activity != null ? activity.findViewById(R.id.video_surface) : null;
    }

    /**
     * The seek bar's thumbnail view, or null when the attached activity shows none.
     */
    protected View getThumbnailView() {
        Activity activity = getActivity();
        return activity != null ? activity.findViewById(R.id.seek_thumbnail_view) : null;
    }

    /**
     * The players draw subtitles into the video; there is no separate view.
     */
    @Override
    public View getSubtitleView() {
        return null;
    }

    // ---------------------------------------------------------------- tracks

    @Override
    public void setCcEnabled(boolean enable) {
        mCcEnabled = enable;
        getPreferences().edit().putBoolean(IS_CC_ENABLED, enable).apply();
    }

    @Override
    public boolean isCcEnabled() {
        return mCcEnabled;
    }

    /**
     * Entry 0 turns subtitles off; entry n is the engine's subtitle n - 1.
     */
    @Override
    public Track[] getSubtitleOptions() {
        String[] tracks = getSubtitleTracks();
        Track[] options = new Track[tracks.length + 1];
        options[0] = new Track(0, mContext.getString(R.string.subtitles_off), R.string.subtitles_off);
        for (int i = 0; i < tracks.length; i++) {
            options[i + 1] = new Track(i + 1, tracks[i], -1);
        }
        return options;
    }

    @Override
    public Track[] getAudioOptions() {
        String[] tracks = getAudioTracks();
        Track[] options = new Track[tracks.length];
        for (int i = 0; i < tracks.length; i++) {
            options[i] = new Track(i, tracks[i], -1);
        }
        return options;
    }

    /**
     * Selects the track and remembers its language as the user's choice.
     */
    @Override
    public void setSelectedSubtitleTrack(Track track) {
        if (track == null) {
            return;
        }
        onSelectedSubtitleTrack(track.getArrIndex());
        TrackUtils.saveLastSelectedSubtitleLanguage(mContext, track.getArrIndex() > 0 ? track.getLanguageName() : null);
    }

    @Override
    public void setSelectedAudioTrack(Track track) {
        if (track == null) {
            return;
        }
        onSelectedAudioTrack(track.getArrIndex());
        TrackUtils.saveLastSelectedAudioLanguage(mContext, track.getLanguageName());
    }

    protected String getLastSelectedAudioLanguage() {
        return TrackUtils.getLastSelectedAudioLanguage(mContext);
    }

    protected String getLastSelectedSubtitleLanguage() {
        return TrackUtils.getLastSelectedSubtitleLanguage(mContext);
    }

    /**
     * Selects the first audio track, and with captions on the first subtitle, whose language is
     * among the preferred ones.
     */
    @Override
    public void checkPreferredLanguages() {
        SessionDataManager sessionData = mManagers != null ? mManagers.sessionData : null;
        if (hasAudioTracks()) {
            int index = findTrack(getAudioTracks(), TrackUtils.getPreferredAudioLanguages(sessionData, getLastSelectedAudioLanguage()));
            if (index >= 0 && index != getSelectedAudioTrack()) {
                onSelectedAudioTrack(index);
            }
        }
        if (mCcEnabled && hasSubtitleTracks()) {
            int index = findTrack(getSubtitleTracks(), TrackUtils.getPreferredSubtitleLanguages(sessionData, getLastSelectedSubtitleLanguage()));
            if (index >= 0 && index + 1 != getSelectedSubtitleTrack()) {
                onSelectedSubtitleTrack(index + 1);
            }
        }
    }

    private static int findTrack(String[] tracks, String[] languages) {
        List<String> labels = Arrays.asList(tracks);
        for (String language : languages) {
            for (int i = 0; i < labels.size(); i++) {
                if (language.equalsIgnoreCase(labels.get(i))) {
                    return i;
                }
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- analytics

    @Override
    public void setAnalyticsListener(AnalyticsListener analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    /**
     * A new stream is set; engines clear the analytics they collected for the previous one.
     */
    public void resetAnalytics() {
        ItvLog.d(TAG, "resetAnalytics");
    }

    /**
     * Tells the player features which asset streams now.
     */
    protected void reportStreamingAsset() {
        if (mPlayerFeatures != null) {
            mPlayerFeatures.reportStreamingAsset(videoDetails != null ? videoDetails : mVideo, getVideoUrlForReporting(), mMode);
        }
    }

    protected void destroyPlayerFeatures() {
        if (mPlayerFeatures != null) {
            mPlayerFeatures.destroy();
            mPlayerFeatures = null;
        }
    }

    // ---------------------------------------------------------------- session

    /**
     * Takes the logged-in managers when the session has them.
     */
    private void updateManagers() {
        ItvSession session = ItvSession.getInstance();
        Promise<ManagerHolder> home = session != null ? session.home() : null;
        if (home != null && home.isDone()) {
            try {
                mManagers = home.get();
            } catch (InterruptedException | ExecutionException e) {
                ItvLog.d(TAG, "No session managers: " + e);
            }
        }
        sessionDataManager = mManagers != null ? mManagers.sessionData : null;
    }

    private SharedPreferences getPreferences() {
        return ItvSession.getInstance().getPreferences();
    }

    private static final class SavedPlaybackData {
        String url;
        CommonInfo video;
        CommonInfo details;
        PlayMode mode;
        PlayableResource resource;
        long position;
        SeekData seekData;
    }
}
