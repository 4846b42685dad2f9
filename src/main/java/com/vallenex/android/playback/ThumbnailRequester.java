package com.vallenex.android.playback;

/**
 * Fetches the preview thumbnails of a stream from its player.
 */
public interface ThumbnailRequester {

    /**
     * Starts fetching.
     */
    void request();

    /**
     * Stops fetching; results still on their way are dropped.
     */
    void cancel();

    /**
     * The seek bar moved to progress (ms): thumbnails around it are fetched first.
     */
    void onProgressChanged(long progress);

    /**
     * The stream time (ms) one request covers.
     */
    long getSearchRange();
}
