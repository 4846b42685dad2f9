/*
 * Holds a video's year, trailer and flags as plain fields, set one by one or copied field by field
 * from another unit; hasTrailer is the only derived value.
 */
package com.vallenex.android.interfaces.impl;

import android.text.TextUtils;

import com.vallenex.android.interfaces.VideoDetailsUnit;

/**
 * Plain holder of a {@link VideoDetailsUnit}.
 */
public class VideoDetailsImpl implements VideoDetailsUnit {
    private static final String TAG = "VideoDetailsImpl";

    /**
     * Kept as a string and neither parsed nor checked.
     */
    private String mYear;
    private String mTrailer;
    private boolean mCC;
    private boolean mHD;
    private boolean mFavorite;

    public VideoDetailsImpl() {
    }

    /**
     * Copies another unit; a null source gives empty details.
     */
    public VideoDetailsImpl(VideoDetailsUnit other) {
        // With a null source every field keeps its default: null strings and false flags.
        if (other != null) {
            mYear = other.getYear();
            mTrailer = other.getTrailer();
            mCC = other.isCC();
            mHD = other.isHD();
            mFavorite = other.isFavorite();
        }
    }

    @Override
    public String getYear() {
        return mYear;
    }

    @Override
    public void setYear(String year) {
        mYear = year;
    }

    @Override
    public String getTrailer() {
        return mTrailer;
    }

    @Override
    public void setTrailer(String trailer) {
        mTrailer = trailer;
    }

    @Override
    public boolean hasTrailer() {
        // TextUtils.isEmpty treats null and "" alike, so a trailer never set, or set to an empty
        // string, gives false; any non-empty string, even one of blanks, gives true.
        return !TextUtils.isEmpty(mTrailer);
    }

    @Override
    public boolean isCC() {
        return mCC;
    }

    @Override
    public void setCC(boolean cc) {
        mCC = cc;
    }

    @Override
    public boolean isHD() {
        return mHD;
    }

    @Override
    public void setHD(boolean hd) {
        mHD = hd;
    }

    @Override
    public boolean isFavorite() {
        return mFavorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        mFavorite = favorite;
    }
}
