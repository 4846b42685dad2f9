package com.vallenex.android.interfaces.impl;

import com.vallenex.android.interfaces.GenreUnit;

/**
 * Plain holder of a {@link GenreUnit}.
 */
public class GenreImpl implements GenreUnit {
    private static final String TAG = "GenreImpl";

    private String mGenre;

    public GenreImpl() {
    }

    /**
     * Copies another unit; a null source gives no genre.
     */
    public GenreImpl(GenreUnit other) {
        if (other != null) {
            mGenre = other.getGenre();
        }
    }

    @Override
    public String getGenre() {
        return mGenre;
    }

    @Override
    public void setGenre(String genre) {
        mGenre = genre;
    }
}
