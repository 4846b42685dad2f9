package com.vallenex.android.playback;

import android.app.Activity;
import android.view.Surface;
import android.view.View;

import com.vallenex.android.ItvPlayableObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.PlayMode;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.models.PlayerAnalyticsEntry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Player contract used by the UI for playback, seeking, tracks, thumbnails and listeners. Error
 * codes fall into three groups: negative values, small positive values and a high block.
 */
public interface MinervaPlayer {
    String IS_CC_ENABLED = "ccEnabled";

    /**
     * Negative codes have no name in getDrmErrorName and print as the plain number.
     */
    public static final int ERROR_PARENTALLY_RESTRICTED = -1;
    public static final int ERROR_PRM_CONCURRENCY = -2;
    public static final int ERROR_GENERIC = -3;

    /**
     * Only these first three codes are named by getDrmErrorName. They must stay distinct from one
     * another, or its switch gets duplicate case labels and no longer compiles.
     */
    public static final int ERROR_DEVICE_NOT_IN_WHITE_LIST = 35;
    public static final int ERROR_DEVICE_ROOTED = 47;
    public static final int ERROR_ASSET_NOT_ALLOWED_ON_DEVICE = 48;
    public static final int ERROR_NO_INTERNET_OR_NETWORK_CONNECTION = 49;
    /**
     * The codec code and the live-program purchase codes share the high block. None of them is
     * named by getDrmErrorName.
     */
    public static final int ERROR_CODEC_NOT_SUPPORT = 99990;

    public static final int ERROR_LIVE_PROGRAM_NOT_PURCHASED = 99991;
    public static final int ERROR_LIVE_PROGRAM_PURCHASED = 99992;
    public static final int ERROR_LIVE_PROGRAM_PURCHASE_LIMIT_EXCEEDED = 99993;

    public static final int SUSPEND_KEEP_AUDIO = 1;
    public static final int SUSPEND_KEEP_STREAM = 2;
    public static final int SUSPEND_ALL = 3;

    /**
     * VideoInfo has neither been loaded nor playback request has been issued
     * this is the state after init or uninit
     */
    public boolean isActive();

    /**
     * Exits the Player state.
     *
     * This function should be called before Activity-destroy and data-cleanup.
     */
    public void stopPlayback(boolean clearVideo);

    /**
     * Inits the Player state.
     * Should be called during onCreate life-cycle method
     */
    public void onAttach(final Activity appActivity);

    public void onUserSeekStarted();

    public void onUserSeekPositionChanged(long progress);

    /**
     * Called when the user tries to seek to the position of the SeekBar
     * where this method is called when the user lets go of the thumb of SeekBar
     *
     * @param screenZ Indicator whether the player should also scale out in order to jump directly to the new VOD position
     */
    public void onUserSeekFinished(boolean screenZ);

    /**
     * Seek operation onto the player
     */
    public void seekTo(long position);

    public void zoomIn();

    public void zoomOut();

    public void cancelPlaybackRequest();

    /**
     * Request a new video to the player
     *
     * @param videoInfo          The metadata of the video (CommonInfo object)
     * @param playableResource the Media Object for MediaSources later on
     * @param playMode           Used to set both the previous (the current mMode) and the current mode
     *                           to start playback in if a video is loaded already
     * @param position           Position where to start playback
     */
    public void setVideo(CommonInfo videoInfo, PlayableResource playableResource,
                         PlayMode playMode, long position, boolean adBreak, boolean isITV);

    /**
     * Video-sizing mode.
     * Should be only called after Player's surface has been initialized.
     *
     * @param videoSizing see MediaPlayer#setVideoScalingMode()
     */
    public void setVideoSizing(int videoSizing);

    public boolean canStopVideoOnActivityStop();

    public void updateBookmark();

    /**
     * Surface which the video output is drawn to.
     */
    public void setVideoSurface(Surface surface);

    /**
     * @return current PlayMode - at any time except while loading new content you must have
     * current MediaMode if prepared or preparing, can be the same mode.
     */
    public PlayMode getMode();

    public PlayMode getPreviousMode();

    public CommonInfo getPreviousContent();

    public CommonInfo getCurrentContent();

    public void setDetailsObject(CommonInfo detailsObject);

    void onFullscreenModeChanged();

    public void pause();

    public void start();

    public int getSelectedSubtitleTrack();

    public void setSelectedSubtitleTrack(Track track);

    /**
     * @return if there are any available subtitle tracks to choose from
     */
    public boolean hasSubtitleTracks();

    public Track[] getSubtitleOptions();

    public String[] getSubtitleTracks();

    public boolean isPlaying();

    /**
     * @return the video's duration in milliseconds
     */
    public long getDuration();

    public long getPlayerDuration();

    public long getCurrentPosition();

    /**
     * @return the time until which the video is currently buffered
     */
    public long getBufferedPosition();

    public boolean isMuted();

    public void mute();

    public void unmute();

    public void destroyPlayer();

    public boolean isBuffering();

    public boolean isPaused();

    public void resume();

    public ItvPlayableObject pullPlayable();

    public Activity getActivity();

    public void setVideoAspectRatio(float videoAspectRatio);

    public void setSeekData(SeekData _seekData);

    /**
     * @return current seek data
     */
    public SeekData getSeekData();

    public boolean isSeekEnabled();

    /**
     * Registers a listener to the player which will be used by the different UI components
     * subscribe to receive player callbacks to update themselves accordingly
     *
     * @param minervaPlayerCallback callback object to be called with player events
     */
    public void addPlayerListener(MinervaPlayerCallback minervaPlayerCallback);

    public void removePlayerListener(MinervaPlayerCallback minervaPlayerCallback);

    public String getDrmVersion();

    public String getPlayerVersion();

    public boolean isPlayerSessionTimeoutResume();

    public void setIsPlayerSessionTimeoutResume(boolean isTimeoutResume);

    public void setPlaybackSpeed(float speed);

    public boolean supportsPlaybackSpeed();

    void setIgnoreBookmark(boolean isIgnoreBookmark);

    /**
     * Set player volume between 0.0 and 1.0
     */
    void setVolume(float v);

    void suspend(@SuspendMode int mode);

    void checkPreferredLanguages();

    void uninitPlayer();

    Exception getErrorDetails();

    /**
     * Get the handler, used to download video content
     *
     * @return PlayerContentDownloader interface instance
     */
    PlayerContentDownloader getPlayerContentDownloader();

    /**
     * @return the thumbnail image data, one entry per seek position
     */
    byte[][] getThumbnailsData();

    /**
     * @return if there are any available audio tracks to choose from
     */
    boolean hasAudioTracks();

    int getSelectedAudioTrack();

    void setSelectedAudioTrack(Track track);

    Track[] getAudioOptions();

    String[] getAudioTracks();

    void setCcEnabled(boolean enable);

    boolean isCcEnabled();

    View getSubtitleView();

    void setAnalyticsListener(AnalyticsListener analyticsListener);

    void setThumbnailListener(ThumbnailListener thumbnailListener);

    interface AnalyticsListener {
        void onAnalyticsEvent(List<PlayerAnalyticsEntry> playerAnalyticsEntryList);
    }

    /**
     * The position is an int of milliseconds, so it cannot go past Integer.MAX_VALUE, roughly 24.8
     * days.
     */
    interface ThumbnailListener {
        void thumbnailReceived(int milliseconds, byte[] data);
    }

    /**
     * Turns an error code into a log label. Only 35, 47 and 48 get a name, e.g. 47 gives "47 -
     * ERROR_DEVICE_ROOTED". Every other code, including the negative ones and 49, comes back as
     * the bare number, e.g. -2 gives "-2".
     */
    static String getDrmErrorName(int errorCode) {
        String errorName;
        switch (errorCode) {
            case ERROR_DEVICE_NOT_IN_WHITE_LIST:
                errorName = "ERROR_DEVICE_NOT_IN_WHITE_LIST";
                break;
            case ERROR_DEVICE_ROOTED:
                errorName = "ERROR_DEVICE_ROOTED";
                break;
            case ERROR_ASSET_NOT_ALLOWED_ON_DEVICE:
                errorName = "ERROR_ASSET_NOT_ALLOWED_ON_DEVICE";
                break;
            default:
                errorName = null;
                break;
        }

        // A null name means the code matched none of the cases.
        if (errorName != null) {
            return errorCode + " - " + errorName;
        } else {
            return String.valueOf(errorCode);
        }
    }

    /**
     * SOURCE retention drops the annotation from class files, so it only marks intent in source.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SuspendMode {
    }
}
