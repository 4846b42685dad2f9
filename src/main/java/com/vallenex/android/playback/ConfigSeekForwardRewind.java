package com.vallenex.android.playback;

/**
 * Build configuration of seeking and fast forward / rewind: whether the seek bar shows preview
 * thumbnails (and fast forward steps through them) or the plain time-only seek is used.
 */
public final class ConfigSeekForwardRewind {

    /**
     * Thumbnail previews while seeking; the players fill them when the stream offers thumbnails.
     */
    private static final boolean USE_THUMBNAILS = true;

    private ConfigSeekForwardRewind() {
    }

    public static boolean useThumbnails() {
        return USE_THUMBNAILS;
    }
}
