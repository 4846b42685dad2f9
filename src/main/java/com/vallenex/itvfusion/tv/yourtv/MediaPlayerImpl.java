/*
 * Wraps an Android MediaPlayer as a SharedPlayer. doStart takes the requested URL, creates the
 * native player if needed, adds a wrapper prefix for encrypted streams and prepares it
 * asynchronously. After that, the native callbacks drive the state: onPrepared seeks to a stored
 * position and starts playback, onInfo tracks buffering and rendering start, and onError retries
 * with a growing delay before handing the error to the base class. A runnable posted on
 * mainHandler reports playback start if no rendering-start event arrives, and it is cancelled on
 * stop, error, release and when it runs. A surface that arrives while a URL is pending calls
 * start(), so surface and URL can come in either order.
 */
package com.vallenex.itvfusion.tv.yourtv;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.SubtitleData;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.Playable;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.models.VideoSizingOption;
import com.vallenex.android.playback.SharedPlayer;
import com.vallenex.android.utils.ItvLog;

import java.io.IOException;
import java.util.Locale;

public class MediaPlayerImpl extends SharedPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {

    private static final String TAG = "MediaPlayerImpl";

    /**
     * Both prefixes are read from string resources at construction; getPlaybackUrl puts one of
     * them in front of encrypted HLS or multicast URLs.
     */
    private final String mHlsUrlPrefix;
    private final String mMulticastUrlPrefix;
    /**
     * Created lazily by initializePlayer and set back to null only in uninitPlayer, so most
     * methods check for null or call isPrepared first.
     */
    private MediaPlayer mPlayer;
    /**
     * Last surface given to setVideoSurface, kept so that a newly created player or a new URL can
     * be attached to it again.
     */
    private Surface mSurface;
    /**
     * Set by the buffering-start info event and cleared by buffering end, by playback start and
     * when the stream is closed.
     */
    private boolean mIsBuffering;
    /**
     * The URL actually passed to setDataSource, which may carry a wrapper prefix; it is set in
     * doStart and cleared in closePlayerStream, where it decides whether reset is needed.
     */
    private String mNativePlayerVideoUrl;
    /**
     * A single instance, so the same reference that is posted to mainHandler can later be removed
     * from it.
     */
    private Runnable onPlaybackStartRunnable = () -> onPlaybackStart();

    public MediaPlayerImpl(Context context) {
        super(context);
        Resources resources = context.getResources();
        mHlsUrlPrefix = resources.getString(R.string.setting_player_hls_url_prefix);
        mMulticastUrlPrefix = resources.getString(R.string.setting_player_multicast_url_prefix);
    }

    @Override
    protected long getPlayerCurrentPosition() {
        // Returns -1 until prepared instead of asking the native player for a position.
        return isPrepared() ? mPlayer.getCurrentPosition() : -1;
    }

    @Override
    public boolean isPaused() {
        return isPrepared() && paused;
    }

    @Override
    public long getPlayerDuration() {
        return isPrepared() ? mPlayer.getDuration() : -1;
    }

    @Override
    public boolean isPlaying() {
        // Needs no preparation: a player that exists and is not paused counts as playing, even
        // while it is still preparing.
        return mPlayer != null && !paused;
    }

    @Override
    public boolean isActive() {
        // Active when a player exists and a URL is either playing or waiting to start.
        return mPlayer != null && (mPlayerVideoUrl != null || mRequestedVideoUrl != null);
    }

    @Override
    public boolean isBuffering() {
        return mIsBuffering;
    }

    @Override
    public void pause() {
		if (isPrepared()) {
			setPaused(true);
			mPlayer.pause();
		}
    }

    @Override
    protected void doStart() {
		// An empty request is ignored without touching the player or the current URL.
		if (TextUtils.isEmpty(mRequestedVideoUrl)) {
			ItvLog.i(TAG, "doStart() ignored empty request video url!");
			return;
		}
        // Moving the request into the current URL and clearing it marks the request as used, so
        // setVideoSurface will not start it a second time.
        mPlayerVideoUrl = mRequestedVideoUrl;
        mRequestedVideoUrl = null;

        // Reuses an existing player; a new one gets any stored surface attached before the data
        // source is set.
        initializePlayer();
        mNativePlayerVideoUrl = getPlaybackUrl();
        try {
            mPlayer.setDataSource(mNativePlayerVideoUrl);
            ItvLog.d(TAG, "initializePlayer: prepareAsync(), mPlayer=" + mPlayer);
            // Preparation is asynchronous: onPrepared continues the startup, and failures arrive
            // through onError.
            mPlayer.prepareAsync();
        } catch (IOException e) {
            ItvLog.d(TAG, "Unable to start playback of " + mNativePlayerVideoUrl, e);
            // A data source that cannot be set goes through the same retry path as a native error.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Example: an encrypted HLS resource with URL u becomes the HLS prefix followed by u.
     * Unencrypted resources, other protocols, empty URLs and an empty prefix return the URL
     * unchanged.
     */
    private String getPlaybackUrl() {
        String videoUrl = mPlayerVideoUrl;
        if (!TextUtils.isEmpty(videoUrl) && mPlayableResource != null && mPlayableResource.isEncrypted()) {
            final String wrapperUrlPrefix;
            switch (mPlayableResource.getPlayableProtocol()) {
            case HLS:
                wrapperUrlPrefix = mHlsUrlPrefix;
                break;
            case IGMP:
            case IGMPV3:
                wrapperUrlPrefix = mMulticastUrlPrefix;
                break;
            default:
                wrapperUrlPrefix = "";
                break;
            }

            // The startsWith check keeps a URL that already carries the prefix from getting it a
            // second time.
            if (!TextUtils.isEmpty(wrapperUrlPrefix) && !videoUrl.startsWith(wrapperUrlPrefix)) {
                videoUrl = wrapperUrlPrefix + videoUrl;
            }
        }
        return videoUrl;
    }

    @Override
    protected void doResume() {
        // Resuming before preparation does nothing; onPrepared starts playback on its own.
        if (isPrepared()) {
            setPaused(false);
            mPlayer.start();
            notifyListener(6);
        }
    }

    @Override
    protected void stopVideo() {
        super.stopVideo();

        // Cancels the pending start report so it cannot fire for a stream that was stopped.
        mainHandler.removeCallbacks(onPlaybackStartRunnable);
    }

    @Override
    protected void closePlayerStream() {
        if (mPlayer != null) {
            // stop is called only while the player is playing, and reset only after doStart has
            // set a data source; reset returns the player to idle so it can be used again.
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
            if (mNativePlayerVideoUrl != null) {
                mPlayer.reset();
            }
        }
        // Buffering state and the native URL are cleared before the base class runs its own close
        // logic.
        mIsBuffering = false;
        mNativePlayerVideoUrl = null;

        super.closePlayerStream();
    }

    @Override
    public void mute() {
        // Volume is a gain from 0 to 1, applied equally to the left and right channels.
        setVolume(0);
    }

    @Override
    public void unmute() {
        setVolume(1);
    }

    @Override
    public void setVideoSizing(int videoSizingId) {
        // Without a player, the sizing is computed for a 0 by 0 video.
        int videoWidth = mPlayer != null ? mPlayer.getVideoWidth() : 0;
        int videoHeight = mPlayer != null ? mPlayer.getVideoHeight() : 0;
        setVideoSizingForSurfaceView(videoSizingId, videoWidth, videoHeight);
    }

    @Override
    public void zoomIn() {
    }

    @Override
    public void zoomOut() {
    }

    @Override
    public void setVolume(float volume) {
        if (mPlayer != null) {
            mPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public String getDrmVersion() {
        return "";
    }

    @Override
    protected void doSeekTo(long position) {
        if (isPrepared()) {
            ItvLog.d(TAG, "doSeekTo: " + position);
            // MediaPlayer.seekTo takes int milliseconds, so the position is narrowed to int; seeks
            // made before preparation are dropped.
            mPlayer.seekTo((int)position);
        }
    }

    @Override
    protected boolean setVideoUrlInternal(CommonInfo content, PlayableResource playableResource, PlayMode playMode, long startPosition, boolean resumeBookmarkPlayback, boolean startPaused) {
        // After the base class records the new content, the stored surface is applied again; when
        // a surface is present, this can start the new URL at once.
        boolean repeatVideoUrl = super.setVideoUrlInternal(content, playableResource, playMode, startPosition, resumeBookmarkPlayback, startPaused);
        setVideoSurface(mSurface);
        return repeatVideoUrl;
    }

    @Override
    public boolean supportsPlaybackSpeed() {
        return false;
    }

    @Override
    public void setPlaybackSpeed(float v) {
        // Ignore.
    }

    private void initializePlayer() {
        try {
            // Only one native player is ever created; later calls leave it and its listeners as
            // they are.
            if (mPlayer != null) return;

            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnErrorListener(this);
            mPlayer.setOnInfoListener(this);
            mPlayer.setOnSeekCompleteListener(this);

            // On Android 9 and later, subtitle data is received by a listener that does nothing
            // with it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                mPlayer.setOnSubtitleDataListener(new MediaPlayer.OnSubtitleDataListener() {
                    @Override
                    public void onSubtitleData(MediaPlayer mp, SubtitleData data) {
                        // ignored
                    }
                });
            }

            mPlayer.setOnVideoSizeChangedListener(onVideoSizeChangedListener);

            // Attaches the last surface. Inside doStart the request has already been used, so this
            // only attaches it and does not call start() again.
            setSurface();
        } catch (Exception e) {
            Log.e(TAG, "initializePlayer: failed", e);
            // A failure during creation goes through the same error and retry path.
            onError(mPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Any change in size applies the saved sizing option again, using the new dimensions read back
     * from the player.
     */
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            setVideoSizing(VideoSizingOption.getSavedVideoSizingId(mContext));
        }
    };

    @Override
    public void uninitPlayer() {
        if (mPlayer != null) {
            ItvLog.d(TAG, "releasePlayer: mPlayer=" + mPlayer);

            // Listeners are detached before teardown, so callbacks from the closing player are not
            // handled.
            mPlayer.setOnPreparedListener(null);
            mPlayer.setOnErrorListener(null);
            mPlayer.setOnInfoListener(null);
            mPlayer.setOnVideoSizeChangedListener(null);

            // Stops and resets through closePlayerStream before release; the reference is then
            // dropped so the next doStart builds a new player.
            closePlayerStream();
            mainHandler.removeCallbacks(onPlaybackStartRunnable);

            ItvLog.d(TAG, "releasePlayer: release()");
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void destroyPlayer() {
        uninitPlayer();
    }

    @Override
    public void setVideoSurface(Surface surface) {
        mSurface = surface;
        // A null surface is detached from the player. A non-null surface with no requested or
        // current URL is only stored until a URL arrives.
        if (mSurface == null || (TextUtils.isEmpty(mRequestedVideoUrl) && TextUtils.isEmpty(mPlayerVideoUrl))) {
            if (mSurface == null) {
                mIsSurfaceSet = false;
                mSurfaceView = null;
                if (mPlayer != null) {
                    mPlayer.setSurface(mSurface);
                }
            }
            return;
        }

        mSurfaceView = getSurfaceView();
        setVideoAspectRatio(mVideoAspectRatio);
        mIsSurfaceSet = true;
        if (mPlayer != null) {
            mPlayer.setSurface(surface);
        }
        // A pending request starts as soon as a surface is available. Event 0 is the same
        // notification that buffering start sends.
        if (!TextUtils.isEmpty(mRequestedVideoUrl)) {
            notifyListener(0);
            start();
        }
    }

    @Override
    public void suspend(int timeOutSeconds) {
        if (mPlayer == null) return;

        // Bookmark and playback data are saved before stopVideo and restored after it;
        // timeOutSeconds is not used.
        updateBookmark();
        savePlaybackData();
        if (mPlayer != null) {
            stopVideo();
        }
        restoreSavedPlaybackData();
    }

    private void setSurface() {
        if (mSurface != null) {
            setVideoSurface(mSurface);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.d(TAG, "onPrepared");
        notifyListener(8);
        // Treat playback as started after a second if no rendering-start info has arrived by then.
        mainHandler.postDelayed(onPlaybackStartRunnable, 1000);
        // Live TV does not seek. For restart TV a positive stored position is used; otherwise the
        // content position is taken as seconds and converted, so 90 becomes 90000 ms.
        if (!isLiveTv()) {
            if (isResumingRestartTV()) {
                long newPosition = mPosition > 0 ? mPosition : ((Playable) getCurrentContent()).getPosition() * 1000;
                seekTo(newPosition);
            } else {
                if (mPosition >= 0) {
                    seekTo(mPosition);
                }
            }
        }
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Errors reported while the player is still playing are dropped. Returning true tells
        // MediaPlayer the error was handled, so no completion callback follows.
        if (mp.isPlaying()) {
            return true;
        }
        ItvLog.e(TAG, String.format(Locale.ROOT, "onError() (what: %s) (extra: %s) (url: %s)", getErrorString(what), getErrorString(extra), mNativePlayerVideoUrl));
        onError(what, extra);
        return true;
    }

    @Override
    protected void onError(int what, int extra) {
        mainHandler.removeCallbacks(onPlaybackStartRunnable);

        boolean retryNeeded = false;
        // Allows up to three retries with delays of 1, 2 and 3 seconds, each capped at
        // mRetryDelayMaxMillis. The next error after that resets the counter and goes to the base
        // class.
        if (retryPlaybackCounter < 3) {
            retryPlaybackCounter++;
            retryNeeded = true;
            ItvLog.d(TAG, "retryPlayback - " + retryPlaybackCounter + ".");
        }

        if (retryNeeded) {
            retryPlayback(Math.min(retryPlaybackCounter * 1000, mRetryDelayMaxMillis));
        } else {
            retryPlaybackCounter = 0;
            super.onError(what, extra);
        }
    }

    /**
     * Tracks are not supported: audio and subtitle track lists are empty, selected indexes are 0
     * and selecting a track does nothing.
     */
    @Override
    public String[] getAudioTracks() {
        return new String[0];
    }

    @Override
    public boolean hasAudioTracks() {
        return false;
    }

    @Override
    protected void onSelectedAudioTrack(int track) {

    }

    @Override
    public int getSelectedAudioTrack() {
        return 0;
    }

    @Override
    public String[] getSubtitleTracks() {
        return new String[0];
    }

    @Override
    public boolean hasSubtitleTracks() {
        return false;
    }

    @Override
    protected void onSelectedSubtitleTrack(int track) {

    }

    @Override
    public int getSelectedSubtitleTrack() {
        return 0;
    }

    private void onPlaybackStart() {
        // Runs from the delayed fallback or from the rendering-start event; removing the callback
        // keeps it from running twice.
        mainHandler.removeCallbacks(onPlaybackStartRunnable);

        mIsBuffering = false;
        notifyListener(1);
        notifyListener(9);
        notifyListener(3);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Other info codes are ignored but still reported as handled.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                mIsBuffering = true;
                notifyListener(0);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                mIsBuffering = false;
                notifyListener(1);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                onPlaybackStart();
                break;
        }
        return true;
    }

    private void logInfo(int what, int extra) {
        String infoMsg;
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                infoMsg = "BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                infoMsg = "BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                infoMsg = "BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                infoMsg = "UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                infoMsg = "RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                infoMsg = "NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                infoMsg = "METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                infoMsg = "UNSUPPORTED_SUBTITLE";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                infoMsg = "SUBTITLE_TIMED_OUT";
                break;
            case 703:
                infoMsg = "BANDWIDTH " + extra + " kbps";
                break;
            default:
                infoMsg = "UNKNOWN " + extra;
                break;
        }
        ItvLog.v(TAG, "onInfo: " + infoMsg);
    }

    @Override
    public String getPlayerVersion() {
        return "MediaPlayer Android " + Build.VERSION.RELEASE;
    }

    /**
     * Maps MediaPlayer error codes to names for the log; any other code is printed as the number
     * in parentheses, such as (5).
     */
    private static String getErrorString(int error) {
        switch(error) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                return "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                return "MEDIA_ERROR_TIMED_OUT";
            case MediaPlayer.MEDIA_ERROR_IO:
                return "MEDIA_ERROR_IO";
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                return "MEDIA_ERROR_MALFORMED";
            case MediaPlayer.MEDIA_ERROR_SYSTEM:
                return "MEDIA_ERROR_SYSTEM";
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                return "MEDIA_ERROR_UNSUPPORTED";
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                return "MEDIA_ERROR_UNKNOWN";
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                return "MEDIA_ERROR_SERVER_DIED";
        }
        return "(" + error + ")";
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        ItvLog.d(TAG, "onSeekComplete");
        notifyListener(10);
        // Restarts after a seek only when prepared, not paused and not already playing.
        if (this.isPrepared() && !this.isPaused() && !mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }
}
