package com.vallenex.android.interfaces;

/**
 * The details page data of a video: year, trailer, format flags and the watch-list state.
 */
public interface VideoDetails extends CommonInfo {

    String getYear();

    boolean hasTrailer();

    /**
     * Trailer URI, or null.
     */
    String getTrailer();

    boolean isCC();

    boolean isHD();

    /**
     * True when the video is on the user's watch list.
     */
    boolean isFavorite();
}
