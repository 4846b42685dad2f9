package com.vallenex.android.interfaces;

/**
 * Data block behind {@link Genre}.
 */
public interface GenreUnit extends Genre {

    void setGenre(String genre);
}
