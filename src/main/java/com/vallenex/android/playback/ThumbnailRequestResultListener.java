package com.vallenex.android.playback;

/**
 * Told of each preview thumbnail that arrives (index of its seek position and the image bytes) and
 * of the end of each thumbnail request.
 */
public interface ThumbnailRequestResultListener {

    void onThumbnailRequestResultUpdated(int index, byte[] thumbnail);

    void onThumbnailRequestResultFinished(boolean success, long requestId);
}
