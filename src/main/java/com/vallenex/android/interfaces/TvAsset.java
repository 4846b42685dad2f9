package com.vallenex.android.interfaces;

/**
 * A TV program as a playable asset of a series and season.
 */
public interface TvAsset extends TvProgram, Playable {

    String getProgramId();

    String getSeriesId();

    /**
     * The season this program belongs to, or null.
     */
    CommonInfo getSeasonObject();
}
