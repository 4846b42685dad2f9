/*
 * Stand-in (not leanback source): leanback 1.0.0 keeps the seek position the user last chose on
 * the transport bar inside PlaybackTransportControlGlue's package-private seek client; this call
 * opens it to the app's glue in another package.
 */
package androidx.leanback.media;

/**
 * Calls on a leanback PlaybackTransportControlGlue.
 */
public final class PlaybackTransportControlGlues {

    private PlaybackTransportControlGlues() {
    }

    /**
     * The position (ms) the user last moved to on the bar: the player position when seeking
     * started, then each position the user stepped to.
     */
    public static long getLastUserPosition(PlaybackTransportControlGlue<?> glue) {
        return glue.mPlaybackSeekUiClient.mLastUserPosition;
    }
}
