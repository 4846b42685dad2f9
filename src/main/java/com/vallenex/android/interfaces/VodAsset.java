package com.vallenex.android.interfaces;

/**
 * A video-on-demand asset, possibly an episode of a series.
 */
public interface VodAsset extends VideoDetails {

    /**
     * Uri of the series the asset belongs to; empty or null for a standalone asset.
     */
    String getSeriesUri();

    /**
     * The trailer as an object the player can start, or null.
     */
    CommonInfo getTrailerPlayable();
}
