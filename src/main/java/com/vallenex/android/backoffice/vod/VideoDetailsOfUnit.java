/*
 * Lets an object answer every VideoDetails query by forwarding it to one VideoDetailsUnit, so
 * implementers such as the series and season objects supply only getVideoDetailsUnit().
 */
package com.vallenex.android.backoffice.vod;

import com.vallenex.android.interfaces.VideoDetails;
import com.vallenex.android.interfaces.VideoDetailsUnit;

/**
 * VideoDetails of an object that keeps them in a VideoDetailsUnit (series and seasons, read with
 * ItvVodAssetObject.readVideoDetails).
 */
public interface VideoDetailsOfUnit extends VideoDetails {

    /**
     * Each default method calls this and dereferences the result, so a null return makes them
     * throw NullPointerException.
     */
    VideoDetailsUnit getVideoDetailsUnit();

    @Override
    default String getYear() {
        return getVideoDetailsUnit().getYear();
    }

    @Override
    default boolean hasTrailer() {
        return getVideoDetailsUnit().hasTrailer();
    }

    @Override
    default String getTrailer() {
        return getVideoDetailsUnit().getTrailer();
    }

    @Override
    default boolean isCC() {
        return getVideoDetailsUnit().isCC();
    }

    @Override
    default boolean isHD() {
        return getVideoDetailsUnit().isHD();
    }

    @Override
    default boolean isFavorite() {
        return getVideoDetailsUnit().isFavorite();
    }
}
