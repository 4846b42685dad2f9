/*
 * Connects a Leanback playback glue to a MinervaPlayer. Glue commands such as play, pause, seek
 * and fast-forward/rewind become player calls, and player events (onInfo, onError, onPlayComplete)
 * become Leanback Callback notifications and calls on a CustomPlayerAdapterCallback listener.
 * Positions and durations reported to the UI pass through PlayerAdapterFakeProgress. While a
 * stream switch is pending, snapshot values are reported instead. A private Handler runs a
 * one-second progress loop plus end-credits and binge timers. Switches from live to restart/NPLT,
 * to the next EPG programme and back to live all go through switchStream, which calls
 * SingleActivity.startPlayback; start, stop, trick-play and pause analytics are posted with the
 * watched time accumulated across pauses.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.leanback.media.PlaybackGlueHost;
import androidx.leanback.media.PlayerAdapter;
import androidx.leanback.media.SurfaceHolderGlueHost;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.ItvSession;
import com.vallenex.android.analytics.AnalyticsBundle;
import com.vallenex.android.analytics.AnalyticsEventListenerImpl;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.android.backoffice.tv.ItvSmartHighlightObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableCopy;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.TvAsset;
import com.vallenex.android.interfaces.TvChannel;
import com.vallenex.android.interfaces.TvProgram;
import com.vallenex.android.playback.MinervaPlayer;
import com.vallenex.android.playback.MinervaPlayerCallback;
import com.vallenex.android.playback.Track;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.PadinPadoutHelper;
import com.vallenex.android.utils.PlaybackUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.utils.async.Promise;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;
import com.vallenex.itvfusion.tv.yourtv.utils.PlayerAdapterFakeProgress;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as the surface holder callback of the glue host and as a MinervaPlayer listener; it
 * registers as the listener in onAttachedToHost and unregisters on detach or when setPlayer
 * replaces the player.
 */
public class CustomPlayerAdapter extends PlayerAdapter implements SurfaceHolder.Callback, MinervaPlayerCallback {

    private static final String TAG = CustomPlayerAdapter.class.getSimpleName();

    /**
     * Most adapter methods call these without a null check, so the callback given to the
     * constructor must be non-null; isInSeek and getLastUserPosition are queries, the rest are
     * notifications.
     */
    interface CustomPlayerAdapterCallback {
        void onBackward();

        void onForward();

        void onPlayerPause();

        void onPlayerPlay();

        void onFastForwardRewindTick();

        void onFastForwardRewindStateChanged(String timeShown, boolean reset);

        void onOpenFinished();

        void onGenericError(CharSequence message);

        void onPlaybackComplete();

        boolean isInSeek();

        void scheduleSeekStop();

        void setWatchedStatus(Playable playable, int currentTimeSeconds, boolean watched);

        void showBinge();

        void onPlaybackStart();

        void onPlaybackRetryStart();

        long getLastUserPosition();

        void prefetchBinge();

        void onSetVideoSurface(Surface surface);

        void onPadinPadoutValuesChanged();
    }

    /**
     * What codes for mHandler; removeMessages with one code cancels only that timer and leaves the
     * others queued.
     */
    private static final int MSG_UPDATE_PLAYER_POSITION = 0;
    private static final int MSG_CHECK_END_CREDITS_REACHED = 1;
    private static final int MSG_PREFETCH_BINGE_CONTENT = 2;
    /**
     * Period of the progress loop in ensureProgressUpdating; each tick pushes the current and
     * buffered positions to the glue.
     */
    private static final int UPDATE_PERIOD_MILLIS = 1000;
    private final Context mContext;
    private final CustomPlayerAdapterCallback listener;
    /**
     * Built during field initialisation, before the constructor body runs, so it exists for every
     * method below.
     */
    private final Handler mHandler = new PlayerAdapterHandler(this);
    /**
     * Keeps only a weak reference to the adapter, so delayed messages do not keep it reachable;
     * once the adapter is gone, the next message clears the whole queue.
     */
    private static class PlayerAdapterHandler extends Handler {

        WeakReference<CustomPlayerAdapter> customPlayerAdapterWeakReference;

        PlayerAdapterHandler(final CustomPlayerAdapter customPlayerAdapter) {
            customPlayerAdapterWeakReference = new WeakReference<>(customPlayerAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final CustomPlayerAdapter customPlayerAdapter = customPlayerAdapterWeakReference.get();
            if (customPlayerAdapter == null) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_PLAYER_POSITION:
                    customPlayerAdapter.ensureProgressUpdating();
                    break;
                case MSG_CHECK_END_CREDITS_REACHED:
                    // msg.obj is the Playable attached by checkIfShouldSetWatchedStatus when it
                    // scheduled this check.
                    customPlayerAdapter.checkIfShouldSetWatchedStatus((Playable) msg.obj);
                    break;
                case MSG_PREFETCH_BINGE_CONTENT:
                    customPlayerAdapter.prefetchBingeContent();
                    break;
                default: // fall out
            }
        }
    }

    /**
     * Defaults to true; setTrickplayFlag(false) makes isSeekEnabled return false whatever the
     * player allows.
     */
    private boolean trickplayFlag = true;
    private SurfaceHolderGlueHost surfaceHolderGlueHost;
    private AudioManager mAudioManager;
    private MinervaPlayer player;
    private boolean mHasAudioFocus;
    /**
     * Lead time of the binge prefetch: that message is due 60 000 ms before the end-credits check.
     */
    private final static long BINGE_PREFETCH_TIME_MILLIS = TimeUnit.SECONDS.toMillis(60);
    private PlayerAdapterFakeProgress fakeProgressHelper;
    private FastForwardRewindAdapterHelper ffwRewindAdapterHelper;
    /**
     * Snapshots taken by setStreamSwitchPosition, already in fake-progress scale; the getters
     * return them while mIsSwitchingStreams is set.
     */
    private long mLastKnownDuration;
    private long mLastKnownPosition;
    private long mLastKnownBufferedPosition;
    /**
     * While true, durations and positions are frozen, seekTo only schedules a seek stop and
     * seeking is disabled; onInfo code 12 and onError clear it.
     */
    private boolean mIsSwitchingStreams;
    private CommonInfo currentVideo;
    private PlayMode currentPlayMode;
    /**
     * Set by pause() for live content, and consumed by play(): instead of resuming, play()
     * switches to restart (or NPLT below) at mPausedLiveTvPosition.
     */
    private boolean mShouldPlayRestartTvFromLiveTv;
    private long mPausedLiveTvPosition;
    /**
     * The only condition isPrepared checks; set and cleared by setVideoSurface and cleared on
     * detach.
     */
    private boolean hasSurface;
    private boolean isPlaybackStarted;
    /**
     * Set by start() when no surface exists yet; the first isPrepared call that finds a surface
     * starts the player and clears it.
     */
    private boolean startWhenPrepared;
    private boolean isProgressUpdatingEnabled;
    /**
     * Pending next-programme EPG lookup and its subscriber; stopNextProgramPromise unsubscribes
     * and cancels it before a new lookup or on detach/stop.
     */
    private Promise<TvAsset> nextProgramPromise;
    private Promise.AbstractCallback<TvAsset> nextProgramPromiseCallback;
    private boolean mShouldPlayNPLTFromLiveTv;
    /**
     * Last fake-scale position seen before the padout section, used to detect a crossing into
     * padout; 0 means nothing usable is recorded.
     */
    private long previousPositionBeforePadout;
    /**
     * Wall-clock start of the current watching stretch in ms, 0 when no stretch is running;
     * watchedDuration holds the ms summed over finished stretches until the stop event resets
     * both.
     */
    private long startTime;
    private int watchedDuration;
    /**
     * Gain unmutes; permanent loss only releases the focus record through abandonAudioFocus;
     * duckable transient loss always mutes, other transient loss mutes only while playing.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    // Resume playback or was ducked
                    ItvLog.d(TAG, "AUDIOFOCUS_GAIN");
                    unmute();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    ItvLog.d(TAG, "AUDIOFOCUS_LOSS");
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    ItvLog.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mute();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Mute while playing until focus is regained
                    ItvLog.d(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
                    if (isPlaying()) {
                        mute();
                    }
                    break;
            }
        }
    };

    /**
     * ffwRewindAdapterHelper must be created before setPlayer, which passes the player on to it;
     * setPlayer does not re-attach here because no glue host is known yet.
     */
    CustomPlayerAdapter(Context context, MinervaPlayer player, AudioManager audioManager,
                        CustomPlayerAdapterCallback cb) {
        this.ffwRewindAdapterHelper = new FastForwardRewindAdapterHelper(this, player, cb);
        this.mContext = context;
        setPlayer(player);
        this.mAudioManager = audioManager;
        listener = cb;
        fakeProgressHelper = new PlayerAdapterFakeProgress();
    }

    /**
     * Moves the listener registration from the old player to the new one. If a glue host is
     * already attached, onAttachedToHost runs again so the new player gets this listener and the
     * glue gets fresh state.
     */
    void setPlayer(MinervaPlayer player) {
        if (this.player != null) {
            this.player.removePlayerListener(this);
        }

        this.player = player;

        if (this.surfaceHolderGlueHost instanceof PlaybackGlueHost) {
            onAttachedToHost((PlaybackGlueHost) surfaceHolderGlueHost);
        }
        ffwRewindAdapterHelper.setPlayer(this.player);
    }

    /**
     * Tells the glue that both positions changed; the glue then reads them back through
     * getCurrentPosition and getBufferedPosition, so each tick also runs the padout check.
     */
    private void updatePlayerCurrentAndBufferPositions() {
        final Callback callback = getCallback();
        callback.onCurrentPositionChanged(this);
        callback.onBufferedPositionChanged(this);
    }

    public boolean isInFastForwardRewind() {
        return ffwRewindAdapterHelper.isInFastForwardRewind();
    }

    @Override
    public void onAttachedToHost(PlaybackGlueHost host) {
        // Surface callbacks are wired only for surface-capable hosts; with any other host
        // hasSurface stays false, so isPrepared stays false and a deferred start never happens.
        if (host instanceof SurfaceHolderGlueHost) {
            surfaceHolderGlueHost = (SurfaceHolderGlueHost) host;
            surfaceHolderGlueHost.setSurfaceHolderCallback(this);
        }

        player.addPlayerListener(this);
        notifyListeners();
    }

    /**
     * Pushes the whole play state to the glue: buffering is reported while unprepared or while the
     * player buffers, and completion is reported when the player is no longer active.
     */
    private void notifyListeners() {
        boolean wasPrepared = isPrepared();
        final Callback callback = getCallback();
        if (wasPrepared != isPrepared()) {
            callback.onPreparedStateChanged(this);
        }
        callback.onPlayStateChanged(this);
        callback.onBufferingStateChanged(this, !isPrepared() || player.isBuffering());
        if (!player.isActive()) {
            callback.onPlayCompleted(this);
        }
    }

    /**
     * Seeking needs all three: the trickplay flag, no pending stream switch, and the player's own
     * permission.
     */
    boolean isSeekEnabled() {
        return trickplayFlag && !mIsSwitchingStreams && player.isSeekEnabled();
    }

    /**
     * Undoes onAttachedToHost. Clearing hasSurface makes isPrepared false, the glue is told
     * playback is neither buffering nor prepared, and a pending next-programme lookup is
     * cancelled.
     */
    @Override
    public void onDetachedFromHost() {
        player.removePlayerListener(this);

        if (surfaceHolderGlueHost != null) {
            surfaceHolderGlueHost.setSurfaceHolderCallback(null);
            surfaceHolderGlueHost = null;
        }

        hasSurface = false;
        Callback callback = getCallback();
        callback.onBufferingStateChanged(this, false);
        callback.onPlayStateChanged(this);
        callback.onPreparedStateChanged(this);
        stopNextProgramPromise();
    }

    private void stopNextProgramPromise() {
        if (nextProgramPromise != null && nextProgramPromiseCallback != null) {
            nextProgramPromise.unsubscribe(nextProgramPromiseCallback);
            nextProgramPromise.cancel();
            nextProgramPromise = null;
        }
    }

    /**
     * A null surface (surfaceDestroyed) marks the adapter unprepared. The prepared-state callback
     * makes the glue query isPrepared, which can start a deferred playback.
     */
    private void setVideoSurface(Surface surface) {
        ItvLog.d(TAG, "setVideoSurface");
        hasSurface = surface != null;
        listener.onSetVideoSurface(surface);
        getCallback().onPreparedStateChanged(this);
    }

    /**
     * Takes audio focus first. If a live pause chose a restart or NPLT continuation, it switches
     * streams instead of resuming; the paused position is frozen, and the start seek is that
     * position plus padin. For example, paused at 300000 ms with 120000 ms padin starts the
     * restart at 420000 ms, or 420 s. Both flags are cleared afterwards in every branch, so the
     * continuation happens only once.
     */
    @Override
    public void play() {
        ItvLog.d(TAG, "play (mShouldPlayRestartTvFromLiveTv: " + mShouldPlayRestartTvFromLiveTv + ")");
        requestAudioFocus();
        if (mShouldPlayRestartTvFromLiveTv) {
            playRestartTvFromLiveTv(mPausedLiveTvPosition, getLiveToRestartPositionCorrection(mPausedLiveTvPosition));
            mPausedLiveTvPosition = 0;
        } else if (mShouldPlayNPLTFromLiveTv) {
            playNetworkPauseLT(mPausedLiveTvPosition, getLiveToRestartPositionCorrection(mPausedLiveTvPosition));
            mPausedLiveTvPosition = 0;
        } else {
            player.resume();
            listener.onPlayerPlay();
            getCallback().onPlayStateChanged(this);
        }
        mShouldPlayRestartTvFromLiveTv = false;
        mShouldPlayNPLTFromLiveTv = false;
    }

    @Override
    public void pause() {
        ItvLog.d(TAG, "pause");
        // While fast-forward runs at playback speed, a pause only ends the trick mode and leaves
        // the player running.
        if (isInFastForwardRewind() && ffwRewindAdapterHelper.isDoingFFWPlaybackSpeed()) {
            ffwRewindAdapterHelper.stopFastForwardRewind();
            return;
        }
        abandonAudioFocus();
        player.pause();
        listener.onPlayerPause();
        getCallback().onPlayStateChanged(this);
        // The continuation flags are set only for live content that is not being seeked and that
        // supports the matching feature; both can be true, and play() tries restart first.
        mShouldPlayRestartTvFromLiveTv = !listener.isInSeek() && player.getMode() == PlayMode.LIVE && PlaybackUtils.hasRestartTv(player.getCurrentContent());
        mShouldPlayNPLTFromLiveTv = !listener.isInSeek() && player.getMode() == PlayMode.LIVE && PlaybackUtils.hasNetworkPauseLiveTv(player.getCurrentContent());
        if (mShouldPlayRestartTvFromLiveTv || mShouldPlayNPLTFromLiveTv) {
            mPausedLiveTvPosition = player.getCurrentPosition();
        }
    }

    @Override
    public void fastForward() {
        ffwRewindAdapterHelper.fastForward();
    }

    @Override
    public void rewind() {
        ffwRewindAdapterHelper.rewind();
    }

    /**
     * Resumes through play(), so leaving trick mode after a live pause can also switch to restart
     * or NPLT.
     */
    public void exitFastForwardRewind() {
        ffwRewindAdapterHelper.stopFastForwardRewind();
        play();
    }

    @Override
    public long getDuration() {
        return getDurationInternal(true);
    }

    /**
     * Frozen duration during a switch; otherwise the fake-progress duration for the glue or the
     * raw player duration for internal arithmetic.
     */
    private long getDurationInternal(boolean getFakeProgressValue) {
        return mIsSwitchingStreams ?
                mLastKnownDuration :
                getFakeProgressValue ?
                        fakeProgressHelper.getFakeProgressDuration(player.getDuration()) :
                        player.getDuration();
    }

    /**
     * Uses raw values. An unknown duration (0 or less) returns Integer.MAX_VALUE, which callers
     * receive as a very large remaining time.
     */
    public long getRemainingTime() {
        long duration = getDurationInternal(false);
        return duration > 0 ? duration - player.getCurrentPosition() : 2147483647;
    }

    public boolean isRestartOrNPLT(PlayMode mode) {
        return mode == PlayMode.RESTART_TV || mode == PlayMode.NPLT;
    }

    /**
     * Raw player duration, or 0 when no player is set.
     */
    public long getCurrentMaxSeekPosition() {
        return player != null ? player.getPlayerDuration() : 0;
    }

    /**
     * The glue passes a fake-scale position, converted here to the real player scale. Any seek
     * clears the padout tracking, so a seek into padout does not trigger the early next-programme
     * switch. During a stream switch nothing is sought; only a seek stop is posted, which runs
     * after this call returns.
     */
    @Override
    public void seekTo(long realSeekPosition) {
        realSeekPosition = fakeProgressHelper.getRealSeekPosition(realSeekPosition);
        boolean shouldPlayRestartTV = false;
        previousPositionBeforePadout = 0;

        if (!mIsSwitchingStreams) {

            PlayMode playerMode = player.getMode();
            // The smaller of the two durations is the furthest reachable point in restart/NPLT.
            long maxSeekPosition = Math.min(player.getPlayerDuration(), player.getDuration());
            if (playerMode == PlayMode.RESTART_TV || playerMode == PlayMode.NPLT) {
                // A seek at or past the reachable end cannot be served inside this stream. A
                // still-running programme goes to live, and a finished one in restart mode goes to
                // the next restart; with a maximum of 0 the seek is simply dropped.
                if (realSeekPosition >= maxSeekPosition) {
                    ItvLog.d(TAG, "Can't seek in the future.");
                    if (maxSeekPosition > 0) {
                        if (player.getCurrentContent() instanceof TvProgram && ((TvProgram) player.getCurrentContent()).isCurrentlyRunning()) {
                            playLiveTv(realSeekPosition);
                        } else if (playerMode == PlayMode.RESTART_TV) {
                            playNextRestartTv();
                        }
                        listener.scheduleSeekStop();
                    }
                    return;
                }
            } else if (playerMode == PlayMode.LIVE) {
                // In live mode only a backward seek with restart support does anything: for
                // example, with the raw position at 600000 ms, a seek to 500000 ms switches to
                // restart at 500000 ms plus padin; forward seeks are dropped.
                shouldPlayRestartTV = realSeekPosition < getCurrentPositionInternal(false) && PlaybackUtils.hasRestartTv(player.getCurrentContent());
                if (shouldPlayRestartTV) {
                    playRestartTvFromLiveTv(realSeekPosition, getLiveToRestartPositionCorrection(realSeekPosition));
                }

                listener.scheduleSeekStop();

                if (shouldPlayRestartTV) {
                    return;
                }
            }

            // Live streams are never sought directly; only other modes reach the player seek,
            // preceded by the trick-play analytics event.
            if (playerMode != PlayMode.LIVE) {
                analyticsTrickPlay(realSeekPosition);
                player.seekTo(realSeekPosition);
            }
        } else {
            mHandler.post(listener::scheduleSeekStop);
        }
    }

    /**
     * The change takes effect at once: ensureProgressUpdating either schedules the next tick or
     * leaves the loop stopped.
     */
    @Override
    public void setProgressUpdatingEnabled(boolean enabled) {
        isProgressUpdatingEnabled = enabled;
        ensureProgressUpdating();
    }

    // Re-enables progress updates once the playback info is displayed
    public void onPlaybackInfoDisplayed() {
        ItvLog.d(TAG, "onPlaybackInfoDisplayed");
        setProgressUpdatingEnabled(true);
    }

    /**
     * Removes any queued tick first, so at most one is ever pending. The loop reschedules itself
     * every second while enabled and playing; in restart or NPLT it keeps running while the player
     * is active, even when disabled or paused.
     */
    private void ensureProgressUpdating() {
        mHandler.removeMessages(MSG_UPDATE_PLAYER_POSITION);

        if ((isProgressUpdatingEnabled && player.isActive() && player.isPlaying())
            || (isRestartOrNPLT(player.getMode()) && player.isActive())) {
            ItvLog.d(TAG, "ensureProgressUpdating() STARTED");
            updatePlayerCurrentAndBufferPositions();
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAYER_POSITION, UPDATE_PERIOD_MILLIS);
        } else {
            ItvLog.d(TAG, "ensureProgressUpdating() STOPPED");
        }
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * Each read also runs the padout check, so the progress loop is what drives the early switch
     * to the next programme.
     */
    @Override
    public long getCurrentPosition() {
        long pos = getCurrentPositionInternal(true);
        switchToNextProgramIfInPadout(pos);
        return pos;
    }

    /**
     * During a switch it returns the snapshot. For a fake read it refreshes the cache from the
     * player only after onInfo code 3 has set isPlaybackStarted, otherwise it returns the last
     * cached value. A raw read goes straight to the player and is not cached.
     */
    private long getCurrentPositionInternal(boolean getFakeProgressValue) {
        return mIsSwitchingStreams ?
                mLastKnownPosition :
                getFakeProgressValue ?
                        isPlaybackStarted ?
                                mLastKnownPosition = fakeProgressHelper.getFakeProgressPosition(player.getCurrentPosition()) :
                                mLastKnownPosition :
                        player.getCurrentPosition();
    }

    @Override
    public long getBufferedPosition() {
        // Same freezing rule as the position; otherwise the player's buffered position is mapped
        // to fake-progress scale.
        final long calculatedValue = mIsSwitchingStreams ? mLastKnownBufferedPosition :
                fakeProgressHelper.getFakeProgressPosition(player.getBufferedPosition());
        ItvLog.v(TAG, "getBufferedPosition() returned: " + calculatedValue);
        return calculatedValue;
    }

    @Override
    public boolean isPrepared() {
        //player is considered prepared once surface was created already
        boolean result = hasSurface;
        // Side effect on purpose: the first call that finds a surface while a start is deferred
        // starts the player, exactly once.
        if (result && startWhenPrepared) {
            startWhenPrepared = false;
            player.start();
        }
        return result;
    }

    Track[] getSubtitleOptions() {
        return player.getSubtitleOptions();
    }

    Track[] getAudioOptions() {
        return player.getAudioOptions();
    }

    int getCurrentSelectedSubtitleIndex() {
        return player.getSelectedSubtitleTrack();
    }

    void setSelectedSubTrack(Track track) {
        player.setSelectedSubtitleTrack(track);
    }

    int getCurrentSelectedAudioIndex() {
        return player.getSelectedAudioTrack();
    }

    void setSelectedAudioTrack(Track track) {
        player.setSelectedAudioTrack(track);
    }

    @Override
    public void onError(int what, int extra) {
        // The stop analytics event is attributed to the previous content and mode with duration 0;
        // clearing the switching flag makes the getters read live values again.
        analyticsStopPlayback(player.getPreviousContent(), player.getPreviousMode(), false, 0);

        getCallback().onError(this, what, null);
        mIsSwitchingStreams = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        setVideoSurface(surfaceHolder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        setVideoSurface(null);
    }

    /**
     * Dispatches on the player's numeric info codes; each case below is described by what it does
     * here.
     */
    @Override
    public void onInfo(int what, int extra1, int extra2) {
        switch (what) {
            case 0:
                stopEndCreditsTracking();
                // Code 0 stops the end-credits timers and shows buffering, except in trick mode or
                // when the hide_buffer_spinner resource is true.
                if (!ffwRewindAdapterHelper.isInFastForwardRewind() && !AndroidTvApp.getInstance().getResources().getBoolean(R.bool.hide_buffer_spinner)) {
                    getCallback().onBufferingStateChanged(this, true);
                }
                break;
            case 1:
                startEndCreditsTracking();
                getCallback().onBufferingStateChanged(this, false);
                break;
            case 3:
                // Code 3 lets fake positions refresh again, starts analytics unless a seek or a
                // session-timeout resume is in progress, and restarts end-credits tracking from
                // the new position.
                isPlaybackStarted = true;
                if (!listener.isInSeek() && !player.isPlayerSessionTimeoutResume()) {
                    analyticsStartPlayback();
                }
                startEndCreditsTracking();
                getCallback().onDurationChanged(this);
                getCallback().onPlayStateChanged(this);
                listener.onPlaybackStart();
                listener.onPlayerPlay();
                break;
            case 4:
                getCallback().onVideoSizeChanged(this, extra1, extra2);
                break;
            case 5:
                if (!listener.isInSeek()) {
                    analyticsTrickPause();
                }

                stopEndCreditsTracking();

                getCallback().onPlayStateChanged(this);
                break;
            case 6:
                // Playing again after a pause: the watched time counts on from here.
                if (isPlaybackStarted && startTime == 0) {
                    startTime = System.currentTimeMillis();
                }
                if (!ffwRewindAdapterHelper.isDoingFFWPlaybackSpeed()) {
                    ffwRewindAdapterHelper.stopFastForwardRewind();
                }
                break;
            case 7:
                // Code 7 stops fake position updates, so the glue keeps seeing the last position.
                // Trick mode ends unless a live stream switch is underway, and a stop analytics
                // event with the raw duration is sent.
                isPlaybackStarted = false;

                if (player == null || player.getMode() != PlayMode.LIVE || !mIsSwitchingStreams) {
                    ffwRewindAdapterHelper.stopFastForwardRewind();
                }

                if (player != null) {
                    analyticsStopPlayback(player.getCurrentContent(), player.getMode(), false, (int) getDurationInternal(false));
                }
                break;
            case 8:
                listener.onOpenFinished();
                getCallback().onDurationChanged(this);
                getCallback().onMetadataChanged(this);
                break;
            case 9:
                getCallback().onPlayStateChanged(this);
                break;
            case 10:
                // Code 10 follows a completed seek: padout tracking restarts, and if trick mode is
                // still on but playing at normal speed, pause() performs a real pause because the
                // playback-speed shortcut does not apply.
                previousPositionBeforePadout = 0;
                ffwRewindAdapterHelper.onSeekCompleted();
                if (isInFastForwardRewind() && isPlaying() && !ffwRewindAdapterHelper.isDoingFFWPlaybackSpeed()) {
                    pause();
                }
                break;
            case 12:
                // Code 12 ends the freeze set by start or switchStream, then refreshes duration
                // and play state from live values.
                setIsSwitchingStreams(false);
                getCallback().onDurationChanged(this);
                getCallback().onPlayStateChanged(this);
                break;
            case 14:
                listener.onPlaybackRetryStart();
                break;
            default:
                break;
        }
    }

    /**
     * Used by the audio focus listener as well as by callers; mute state lives in the player.
     */
    public void mute() {
        player.mute();
    }

    public void unmute() {
        player.unmute();
    }

    public boolean isMuted() {
        return player.isMuted();
    }

    /**
     * Catch-up (except smart highlights) and restart/NPLT continue with the next EPG programme and
     * mark the lookup as a real end, so failure falls back to live or an error. Other content
     * clears every handler message, stops the player and reports completion.
     */
    @Override
    public void onPlayComplete() {
        ItvLog.d(TAG, "onPlayComplete()");
        analyticsStopPlayback(player.getCurrentContent(), player.getMode(), true, (int) getDurationInternal(false));
        if ((isCUTV() && !(currentVideo instanceof ItvSmartHighlightObject)) ||
                isRestartOrNPLT(player.getMode())) {
            playNextProgram(true);
        } else {
            mHandler.removeCallbacksAndMessages(null);
            player.stopPlayback(true);
            listener.onPlaybackComplete();
            getCallback().onPlayCompleted(this);
        }
    }

    /**
     * Does nothing if focus is already held. If the request is denied the adapter pauses; that
     * pause's abandonAudioFocus does nothing because the flag is still false.
     */
    private void requestAudioFocus() {
        if (mHasAudioFocus) {
            return;
        }

        int ret = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            mHasAudioFocus = true;
        } else {
            pause();
        }
    }

    /**
     * Only releases focus it actually holds, so repeated calls are harmless.
     */
    private void abandonAudioFocus() {
        if (mHasAudioFocus) {
            mHasAudioFocus = false;
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    /**
     * Offsets a live-timeline position by the current padin, for example 300000 ms with 60000 ms
     * padin gives 360000 ms.
     */
    private long getLiveToRestartPositionCorrection(long liveTimePosition) {
        return liveTimePosition + fakeProgressHelper.getPadin();
    }

    /**
     * Ignored during trick mode. Otherwise it gives the new metadata to the fake-progress helper,
     * refreshes the glue's position and duration, and resumes through play(), which can switch
     * streams. The player receives the details last.
     */
    public void onUpdateDetails(CommonInfo tvContentObject) {

        if (ffwRewindAdapterHelper.isInFastForwardRewind()) {
            return;
        }
        fakeProgressHelper.setCommonInfo(tvContentObject);

        if (listener != null) {
            listener.onPadinPadoutValuesChanged();
        }

        getCallback().onCurrentPositionChanged(this);
        getCallback().onDurationChanged(this);
        play();

        if (player != null) {
            player.setDetailsObject(tvContentObject);
        }
    }

    /**
     * Clears the fake-progress state and trick mode before stopping the player.
     */
    public void onResetDetails() {
        fakeProgressHelper.reset();
        ffwRewindAdapterHelper.stopFastForwardRewind();
        if (player != null) {
            player.stopPlayback(false);
        }
    }

    public PlayerAdapterFakeProgress getFakeProgressHelper() {
        return fakeProgressHelper;
    }

    /**
     * startPosition is in seconds and is converted to ms for setVideo. The player starts now if a
     * surface exists, otherwise at the first isPrepared call that finds one.
     */
    public void start(CommonInfo currentVideo,
                      PlayableResource playableResource, PlayMode mode, int startPosition, boolean stopPrevious, boolean fromLauncher) {
        // Ongoing recordings keep positions frozen from the start until onInfo code 12 clears the
        // switch.
        if (PlaybackUtils.isOngoingRecording(currentVideo)) {
            setIsSwitchingStreams(true);
        }

        // Changing live channel drops any restart/NPLT continuation armed by a pause on the
        // previous channel.
        if (currentPlayMode == PlayMode.LIVE && mode == PlayMode.LIVE && this.currentVideo instanceof TvProgram &&
                currentVideo instanceof TvProgram && ((TvProgram) this.currentVideo).getChannelId() != ((TvProgram) currentVideo).getChannelId()) {
            mShouldPlayRestartTvFromLiveTv = false;
            mShouldPlayNPLTFromLiveTv = false;
        }

        this.currentVideo = currentVideo;
        this.currentPlayMode = mode;

        if (stopPrevious) {
            // Must run before setVideo, while the player still reports the old content and mode.
            analyticsStopPlayback(player.getCurrentContent(), player.getMode(), false, (int) getDurationInternal(false));
        }

        previousPositionBeforePadout = 0;

        // Padin and padout are read before init replaces them, because a live start that has no
        // scheduled pads of its own inherits the previous values. Example: 120000/300000 ms carry
        // over when both schedule values are 0.
        long currentPadin = fakeProgressHelper.getPadin();
        long currentPadout = fakeProgressHelper.getPadout();
        fakeProgressHelper.init(currentVideo, playableResource, mode);

        if (stopPrevious && mode == PlayMode.LIVE &&
                fakeProgressHelper.getSchedulePadinMs() == 0 &&
                fakeProgressHelper.getSchedulePadoutMs() == 0) {
            fakeProgressHelper.setScheduledPadinPadout(currentPadin, currentPadout);
        }
        listener.onPadinPadoutValuesChanged();

        requestAudioFocus();
        player.setVideo(currentVideo, playableResource, mode, TimeUnit.SECONDS.toMillis(startPosition), true, fromLauncher);

        if (isPrepared()) {
            player.start();
        } else {
            startWhenPrepared = true;
        }

        listener.onPlayerPlay();
    }

    /**
     * Clears every handler message (progress, end credits, binge prefetch) so no timer fires after
     * the stop.
     */
    void stopPlayback() {
        stopNextProgramPromise();
        abandonAudioFocus();
        mHandler.removeCallbacksAndMessages(null);
        listener.onPlayerPause();
        player.stopPlayback(false);
    }

    private void startEndCreditsTracking() {
        // If end credits tracking is activated on asset then start tracking
        CommonInfo commonInfo = player.getCurrentContent();
        // A smart highlight is tracked through its channel; content that is not Playable is not
        // tracked at all.
        Playable content = commonInfo instanceof ItvSmartHighlightObject ?
                (Playable) ((TvProgram) commonInfo).getChannel() : commonInfo instanceof Playable ?
                (Playable) commonInfo : null;
        if (content != null && content.getEndCreditsDuration() > 0) {
            ItvLog.d(TAG, "startEndCreditsTracking()");
            checkIfShouldSetWatchedStatus(content);
        }
    }

    /**
     * Clears both timers first so only one check is pending. Once the end-credits limit is reached
     * it shows binge and marks watched; otherwise it schedules the prefetch and a recheck.
     * Example: limit 3000000 ms, position 2700000 ms gives 300000 ms, so prefetch is due in 240000
     * ms and the recheck in 300000 ms. Under 60 s the prefetch delay is negative, and Handler
     * treats that as zero. A duration of 0 schedules nothing.
     */
    private void checkIfShouldSetWatchedStatus(Playable playable) {
        stopEndCreditsTracking();
        long position = getCurrentPositionInternal(false);
        long duration = player.getPlayerDuration();
        int positionSec = (int) TimeUnit.MILLISECONDS.toSeconds(position);
        if (duration > 0) {
            long endCreditsPosition = UIUtils.getEndCreditsLimit(playable, duration);
            long timeDiff = endCreditsPosition - position;
            if (timeDiff <= 0) {
                listener.showBinge();
                setIsWatched(playable, positionSec);
            } else {
                mHandler.sendEmptyMessageDelayed(MSG_PREFETCH_BINGE_CONTENT, timeDiff - BINGE_PREFETCH_TIME_MILLIS);
                Message message = mHandler.obtainMessage(MSG_CHECK_END_CREDITS_REACHED, playable);
                mHandler.sendMessageDelayed(message, timeDiff);
            }
        }
    }

    /**
     * Only the first transition to watched notifies the listener; later calls just log.
     */
    private void setIsWatched(Playable playable, int currentSeconds) {
        if (!playable.isWatched()) {
            playable.setIsWatched(true);
            ItvLog.d(TAG, "Setting watched to " + playable.getPlayableId());
            listener.setWatchedStatus(playable, currentSeconds, playable.isWatched());
        } else {
            ItvLog.d(TAG, "Skip setting already watched to " + playable.getPlayableId());
        }
    }

    public void setSubsEnabled(boolean enabled) {
        player.setCcEnabled(enabled);
    }

    public boolean isSubsEnabled() {
        return player.isCcEnabled();
    }

    private void setIsSwitchingStreams(boolean switchingStreams) {
        mIsSwitchingStreams = switchingStreams;
    }

    /**
     * Snapshots are converted to fake scale, so the getters return values the glue can compare
     * with what it already shows.
     */
    private void setStreamSwitchPosition(long position, long duration, long bufferedPosition) {
        setIsSwitchingStreams(true);
        mLastKnownPosition = fakeProgressHelper.getFakeProgressPosition(position);
        mLastKnownDuration = fakeProgressHelper.getFakeProgressDuration(duration);
        mLastKnownBufferedPosition = fakeProgressHelper.getFakeProgressPosition(bufferedPosition);
    }

    /**
     * The overloads fill in defaults from the player: current content, seek position equal to the
     * frozen position, then the current duration and buffered position.
     */
    private void switchStream(long position, PlayMode playMode, ExtraStartPlaybackParams extraStartPlaybackParams) {
        switchStream(position, playMode, player.getCurrentContent(), extraStartPlaybackParams);
    }

    private void switchStream(long position, PlayMode playMode, CommonInfo commonInfo, ExtraStartPlaybackParams extraStartPlaybackParams) {
        switchStream(position, position, playMode, commonInfo, extraStartPlaybackParams);
    }

    private void switchStream(long position, long seekPositionOnStartCallback, PlayMode playMode, CommonInfo commonInfo, ExtraStartPlaybackParams extraStartPlaybackParams) {
        switchStream(position, seekPositionOnStartCallback, playMode, commonInfo, player.getDuration(), player.getBufferedPosition(), extraStartPlaybackParams);
    }

    /**
     * The start position is sent in whole seconds by integer division: 90500 ms becomes 90, and -1
     * becomes 0.
     */
    private void switchStream(long position, long seekPositionOnStartCallback, PlayMode playMode, CommonInfo commonInfo, long duration, long bufferedPosition, ExtraStartPlaybackParams extraStartPlaybackParams) {
        setStreamSwitchPosition(position, duration, bufferedPosition);
        SingleActivity.startPlayback(mContext, commonInfo, (int) (seekPositionOnStartCallback / 1000), playMode, false, -1, false, extraStartPlaybackParams);
    }

    /**
     * Starts the current content in restart mode from 0 s, since -1 ms truncates to 0. The
     * buffered snapshot takes the current raw position.
     */
    void playRestartTv() {
        ItvLog.d(TAG, "playRestartTv");
        switchStream(-1, -1, PlayMode.RESTART_TV, player.getCurrentContent(), player.getDuration(), getCurrentPositionInternal(false), null);
    }

    /**
     * Both positions are supplied by the caller; play() and seekTo pass the padin-corrected value
     * as the start seek.
     */
    private void playRestartTvFromLiveTv(long position, long seekPositionOnStartCallback) {
        ItvLog.d(TAG, "playRestartTvFromLiveTv");
        switchStream(position, seekPositionOnStartCallback, PlayMode.RESTART_TV, player.getCurrentContent(), player.getDuration(), player.getBufferedPosition(), null);
    }

    /**
     * Switches to live, using the raw player position as the frozen snapshot.
     */
    void playLiveTv() {
        playLiveTv(player.getCurrentPosition());
    }

    private void playLiveTv(long position) {
        ItvLog.d(TAG, "playLiveTv");
        switchStream(position, PlayMode.LIVE, null);
    }

    /**
     * The buffered snapshot is set to the position itself, so buffered and current positions match
     * during the switch.
     */
    void playNetworkPauseLT(long position, long seekPositionOnStartCallback) {
        ItvLog.d(TAG, "playNPLT");
        switchStream(position, seekPositionOnStartCallback, PlayMode.NPLT, player.getCurrentContent(), player.getDuration(), position, null);
    }

    /**
     * Takes the channel of the previous content and restarts it from 0; nothing happens if no
     * TvChannel can be resolved.
     */
    private void playNextRestartTv() {
        ItvLog.d(TAG, "playNextRestartTv");
        CommonInfo content = (CommonInfo) player.getPreviousContent();
        CommonInfo channel = content instanceof TvProgram ? ((TvProgram) content).getChannel() : content;

        if (channel instanceof TvChannel) {
            switchStream(0, PlayMode.RESTART_TV, channel, null);
        }
    }

    /**
     * Uses the mode and content recorded by start(), not the player's current mode.
     */
    private boolean isCUTV() {
        return currentPlayMode == PlayMode.CUTV
                && currentVideo instanceof TvProgram;
    }


    /**
     * isPlaybackReallyFinished false is the early switch from padout, so a missing EPG or a
     * non-programme fails silently; true falls back via processNextProgramError. Any earlier
     * lookup is cancelled, and the EPG is asked for the asset on the same channel at the current
     * programme's end time.
     */
    private void playNextProgram(boolean isPlaybackReallyFinished) {
        ItvLog.d(TAG, "playNextProgram currentPlaybackFinished=" + isPlaybackReallyFinished);
        final EpgDataManager epgDataManager = ItvSession.getInstance().getEpg();
        if (epgDataManager == null) {
            if (isPlaybackReallyFinished) {
                ItvLog.d(TAG, "playNextProgram epg IS null");
                processNextProgramError();
            }
            return;
        }
        if (!(currentVideo instanceof TvProgram)) {
            if (isPlaybackReallyFinished) {
                ItvLog.d(TAG, "playNextProgram content IS NOT TvProgram");
                processNextProgramError();
            }
            return;
        }

        TvProgram currentProgram = (TvProgram) currentVideo;

        getCallback().onBufferingStateChanged(this, true);

        stopNextProgramPromise();
        nextProgramPromise = epgDataManager.promiseTvAsset(currentProgram.getChannel(), currentProgram.getEndDateTime());
        nextProgramPromiseCallback = new NextProgramCallback(isPlaybackReallyFinished);
        nextProgramPromise.subscribe(nextProgramPromiseCallback);
    }

    /**
     * Resolves the next programme lookup on the same path as other callbacks; the buffering
     * indicator shown by playNextProgram is hidden in both outcomes.
     */
    private class NextProgramCallback extends Promise.AbstractCallback<TvAsset> {

        private boolean currentPlaybackFinished;

        public NextProgramCallback(boolean currentPlaybackFinished) {
            this.currentPlaybackFinished = currentPlaybackFinished;
        }

        @Override
        protected void onArrival(TvAsset nextScheduledProgram) {
            ItvLog.d(TAG, "NextProgramCallback onArrival currentPlaybackFinished=" + currentPlaybackFinished +
                    ", nextScheduledProgram=" + nextScheduledProgram
            );
            getCallback().onBufferingStateChanged(CustomPlayerAdapter.this, false);
            if (nextScheduledProgram != null) {
                ItvLog.d(TAG, "NextProgramCallback nextScheduledProgram.isCatchupEnabled(System.currentTimeMillis())=" + nextScheduledProgram.isCatchupEnabled(System.currentTimeMillis()));
                ItvLog.d(TAG, "NextProgramCallback nextScheduledProgram.isRestartEnabled())=" + nextScheduledProgram.isRestartEnabled());
                ItvLog.d(TAG, "NextProgramCallback nextScheduledProgram.isTechnicallyPlayable())=" + nextScheduledProgram.isTechnicallyPlayable());
            }
            if (nextScheduledProgram != null && nextScheduledProgram.isTechnicallyPlayable()) {
                PlayMode playMode = null;
                // NPLT wins over restart, and restart wins over catch-up. With none of them, or an
                // unplayable or missing asset, control reaches the fallback below.
                if (PlaybackUtils.hasRestartTv(nextScheduledProgram) || PlaybackUtils.hasNetworkPauseLiveTv(nextScheduledProgram)) {
                    playMode = PlaybackUtils.hasNetworkPauseLiveTv(nextScheduledProgram) ? PlayMode.NPLT : PlayMode.RESTART_TV;
                } else if (PlaybackUtils.hasCatchupTv(nextScheduledProgram)) {
                    playMode = PlayMode.CUTV;
                }

                if (playMode != null) {
                    // Only a natural end with a padout skips ahead: next padin plus current
                    // padout, for example 120000 + 300000 = 420000 ms, or 420 s. An early switch
                    // starts at 0.
                    long playerSeekPosition = currentPlaybackFinished &&
                            fakeProgressHelper.getPadout() > 0 ?
                            PadinPadoutHelper.getPadinMs(nextScheduledProgram) + fakeProgressHelper.getPadout() : 0;
                    switchStream(playerSeekPosition, playMode, nextScheduledProgram, createNextProgramStartPlaybackParams());
                    // Overrides the buffered snapshot that switchStream just took from the old
                    // stream.
                    mLastKnownBufferedPosition = 0;
                    return;
                }
            }
            ItvLog.d(TAG, "NextProgramCallback onArrival was not able to start next program");
            if (currentPlaybackFinished) {
                processNextProgramError();
            }
        }

        @Override
        protected void onError(Exception cause) {
            ItvLog.d(TAG, "NextProgramCallback onError cause=" + cause);
            getCallback().onBufferingStateChanged(CustomPlayerAdapter.this, false);
            if (currentPlaybackFinished) {
                processNextProgramError();
            }
        }
    }

    private ExtraStartPlaybackParams createNextProgramStartPlaybackParams() {
        return new ExtraStartPlaybackParams()
                .setPlaybackRequestSource(2);
    }

    /**
     * Stops everything first. A programme falls back to live playback of the same content; any
     * other content shows a generic error with an empty message.
     */
    private void processNextProgramError() {
        stopPlayback();
        if (currentVideo instanceof TvProgram) {
            ItvLog.v(TAG, "processNextProgramError - switch to LiveTV");
            switchStream(0, PlayMode.LIVE, currentVideo, null);
        } else if (listener != null) {
            ItvLog.v(TAG, "processNextProgramError - show Error");
            listener.onGenericError("");
        }
    }

    /**
     * Only in restart, NPLT and catch-up. Padout starts at fake duration minus padout; for example
     * 3600000 − 300000 gives 3300000 ms. The early switch fires only when a previous position
     * above 0 and below that start is followed by one inside padout outside trick mode, for
     * example 3299000 then 3300500 ms. Inside padout or during trick mode the previous position is
     * reset to 0, so the switch fires once per crossing.
     */
    private void switchToNextProgramIfInPadout(long playerPosition) {
        final PlayMode currentMode = player.getMode();
        if (isRestartOrNPLT(currentMode) || isCUTV()) {
            long padout = fakeProgressHelper.getPadout();
            boolean isInPadoutSection = false;
            long fullDuration = getDuration();
            long padoutStartPositionAbs = fullDuration - padout;
            if (padoutStartPositionAbs > 0 && playerPosition > padoutStartPositionAbs) {
                isInPadoutSection = true;
            }

            if (isInPadoutSection) {
                if (previousPositionBeforePadout > 0 &&
                        previousPositionBeforePadout < padoutStartPositionAbs &&
                        !ffwRewindAdapterHelper.isInFastForwardRewind() &&
                        (isCUTV() || isRestartOrNPLT(player.getMode()))) {
                    playNextProgram(false);
                }
            }

            if (ffwRewindAdapterHelper.isInFastForwardRewind() || isInPadoutSection) {
                previousPositionBeforePadout = 0;
            } else {
                previousPositionBeforePadout = playerPosition;
            }
        }
    }

    /**
     * Non-live content seeks to the padin value, in fake scale, so seekTo converts it. Live
     * content with restart support switches to restart. Anything else returns false.
     */
    public boolean restartStream() {
        if (player != null) {
            CommonInfo content = player.getCurrentContent();
            if (player.getMode() != PlayMode.LIVE) {
                seekTo(fakeProgressHelper.getPadin());
                return true;
            } else if (PlaybackUtils.hasRestartTv(content)) {
                playRestartTv();
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels only the end-credits and binge timers; the progress loop keeps its own message.
     */
    private void stopEndCreditsTracking() {
        mHandler.removeMessages(MSG_CHECK_END_CREDITS_REACHED);
        mHandler.removeMessages(MSG_PREFETCH_BINGE_CONTENT);
        ItvLog.d(TAG, "stopEndCreditsTracking()");
    }

    /**
     * Run when the binge prefetch message fires and forwarded unchanged to the listener.
     */
    public void prefetchBingeContent() {
        listener.prefetchBinge();
    }

    public void onForward() {
        listener.onForward();
    }

    public void onBackward() {
        listener.onBackward();
    }

    public long getLastUserPosition() {
        return listener.getLastUserPosition();
    }

    /**
     * Clamps the target to 0 through the player duration, then compares it with the playable's
     * stored position in seconds. Example: stored 100 s, target 160000 ms gives a 60 s distance
     * and action 1 (forward). The event carries that distance and the target position in seconds.
     */
    private void analyticsTrickPlay(long position) {
        CommonInfo content = player.getCurrentContent();
        Playable playable = content instanceof ItvSmartHighlightObject ?
                (Playable) ((TvProgram) content).getChannel()
                : (Playable) player.getCurrentContent();
        if (playable == null) {
            return;
        }

        position = Math.max(0, Math.min(position, player.getPlayerDuration()));
        int duration = (int) (Math.abs(playable.getPosition() * 1000 - position) / 1000);
        // 1: forward seek, 2: backward seek
        int seekAction = playable.getPosition() * 1000 < position ? 1 : 2;
        PlayableCopy playableCopy = new ItvPlayableObject(getPlayable(playable, player.getMode()));
        playableCopy.setPosition(((int) position) / 1000);
        AnalyticsBundle status = new AnalyticsBundle(playableCopy, playable, player.getMode().ordinal());
        AnalyticsEventListenerImpl.ANALYTICS_HANDLER.sendMessage(
                AnalyticsEventListenerImpl.ANALYTICS_HANDLER.obtainMessage(3, seekAction, duration, status));

    }

    /**
     * Closes the current watching stretch into watchedDuration and reports action 4 with the
     * playable's stored position; content that is neither a smart highlight nor Playable sends
     * nothing.
     */
    private void analyticsTrickPause() {
        Playable playable;
        if (player.getCurrentContent() instanceof ItvSmartHighlightObject) {
            playable = ((TvProgram) player.getCurrentContent()).getChannel();
        } else if (player.getCurrentContent() instanceof Playable) {
            playable = (Playable) player.getCurrentContent();
        } else {
            return;
        }

        if (startTime > 0) {
            watchedDuration += (int) (System.currentTimeMillis() - startTime);
            startTime = 0;
        }

        ItvPlayableObject playableObject = new ItvPlayableObject(getPlayable(playable, player.getMode()));
        AnalyticsBundle status = new AnalyticsBundle(playableObject, playable, player.getMode().ordinal());
        AnalyticsEventListenerImpl.ANALYTICS_HANDLER.sendMessage(
                AnalyticsEventListenerImpl.ANALYTICS_HANDLER.obtainMessage(3, 4,
                        playable.getPosition(), status));
    }

    /**
     * Opens a new watching stretch; nothing is sent without a player, mode or current content.
     */
    private void analyticsStartPlayback() {

        if (player == null || player.getMode() == null) {
            return;
        }

        CommonInfo commonInfo = player.getCurrentContent();
        if (commonInfo == null) {
            return;
        }

        startTime = System.currentTimeMillis();
        ItvPlayableObject playableObject = new ItvPlayableObject(getPlayable(commonInfo, player.getMode()));
        AnalyticsBundle status = new AnalyticsBundle(playableObject, commonInfo, player.getMode().ordinal());

        AnalyticsEventListenerImpl.ANALYTICS_HANDLER.sendMessage(
                AnalyticsEventListenerImpl.ANALYTICS_HANDLER.obtainMessage(1, status));
    }

    /**
     * Adds the open stretch to the total: for example 30000 ms already counted plus a 45000 ms
     * stretch sends 75000. The current position goes in seconds, and both counters are reset
     * before sending. arg1 is 1 for an interrupted stop and 0 for completion, and the duration
     * goes in seconds.
     */
    private void analyticsStopPlayback(CommonInfo commonInfo, PlayMode mode, boolean complete, int playableDuration) {
        if (commonInfo == null || mode == null) {
            return;
        }

        if (startTime > 0) {
            watchedDuration += (int) (System.currentTimeMillis() - startTime);
        }

        ItvPlayableObject playableObject = new ItvPlayableObject(getPlayable(commonInfo, mode));
        playableObject.setWatchedDuration(watchedDuration);

        if (player != null) {
            playableObject.setPosition((int) (player.getCurrentPosition() / 1000));
        }

        AnalyticsBundle status = new AnalyticsBundle(playableObject, commonInfo, mode.ordinal());
        startTime = 0;
        watchedDuration = 0;

        AnalyticsEventListenerImpl.ANALYTICS_HANDLER.sendMessage(
                AnalyticsEventListenerImpl.ANALYTICS_HANDLER.obtainMessage(2, !complete ? 1:0,
                        playableDuration / 1000, status));
    }

    /**
     * Live programmes and catch-up smart highlights are reported as their channel; every other
     * content must itself be Playable.
     */
    private Playable getPlayable(CommonInfo content, PlayMode mode){
        if ((PlayMode.LIVE.equals(mode) && content instanceof TvProgram) ||
                (PlayMode.CUTV.equals(mode) && content instanceof ItvSmartHighlightObject)) {
            return ((TvProgram) content).getChannel();
        }
        return (Playable) content;
    }

    /**
     * Read by isSeekEnabled on each call, so a change applies to the next seek check.
     */
    public void setTrickplayFlag(boolean trickplayFlag) {
        this.trickplayFlag = trickplayFlag;
    }

    public void setIgnoreBookmark(boolean ignoreBookmark) {
        player.setIgnoreBookmark(ignoreBookmark);
    }
}
