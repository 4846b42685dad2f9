package com.vallenex.android.interfaces;

/**
 * A season of a TV series (search and recommendation results resolve it to its programs).
 */
public interface TvSeason extends CommonInfo {
}
