package com.vallenex.android.interfaces;

/**
 * An object with genres, as one text joined with ", " (for example "Drama, Comedy").
 */
public interface Genre {

    String getGenre();
}
