package com.vallenex.android.backoffice.watchlist;

/**
 * The kinds of favourites the watch list keeps apart (one favourites label per kind): channels,
 * programmes, credits (people), VOD assets and series.
 */
public enum FavoritesType {
    CHANNEL,
    PROGRAM,
    CREDIT,
    VOD,
    SERIES
}
