package com.vallenex.itvfusion.tv.yourtv.player;

/**
 * Extra options of one playback stop: what stopped the playback. The stop source decides whether
 * the activity may autoplay the last content again once playback has finished.
 */
public class ExtraStopPlaybackParams {
    private static final String TAG = ExtraStopPlaybackParams.class.getSimpleName();

    /** The stream saver stopped playback because the user was inactive. */
    public static final int PLAYBACK_STOP_SOURCE_STREAM_SAVER = 2;
    /** The HDMI output was unplugged (live TV). */
    public static final int PLAYBACK_STOP_SOURCE_HDMI_UNPLUGGED = 3;
    /** Top Ten stopped the main playback to play its own preview. */
    public static final int PLAYBACK_STOP_SOURCE_TOP_TEN = 4;

    private int playbackStopSource;

    public ExtraStopPlaybackParams setPlaybackStopSource(int playbackStopSource) {
        this.playbackStopSource = playbackStopSource;
        return this;
    }

    /**
     * False when the stop came from the stream saver, an HDMI unplug or Top Ten: playing the last
     * content again would undo the stop.
     */
    public boolean playbackStopSourceAllowAutoPlay() {
        switch (playbackStopSource) {
            case PLAYBACK_STOP_SOURCE_STREAM_SAVER:
            case PLAYBACK_STOP_SOURCE_HDMI_UNPLUGGED:
            case PLAYBACK_STOP_SOURCE_TOP_TEN:
                return false;
            default:
                return true;
        }
    }

    @Override
    public String toString() {
        return "ExtraStopPlaybackParams{source=" + playbackStopSource + "}";
    }
}
