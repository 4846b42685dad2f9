package com.vallenex.android.interfaces.impl;

import com.vallenex.android.interfaces.ParentallyRestrictedUnit;

/**
 * Plain holder of a {@link ParentallyRestrictedUnit}: rating and adult flag.
 */
public class ParentallyRestrictedImpl implements ParentallyRestrictedUnit {
    private static final String TAG = "ParentallyRestrictedImpl";

    private String mRating;
    private boolean mAdult;

    public ParentallyRestrictedImpl() {
    }

    /**
     * Copies another unit; a null source gives an unrated, non-adult unit.
     */
    public ParentallyRestrictedImpl(ParentallyRestrictedUnit other) {
        if (other != null) {
            mRating = other.getRating();
            mAdult = other.isAdult();
        }
    }

    @Override
    public String getRating() {
        return mRating;
    }

    @Override
    public void setRating(String rating) {
        mRating = rating;
    }

    @Override
    public boolean isAdult() {
        return mAdult;
    }

    @Override
    public void setAdult(boolean adult) {
        mAdult = adult;
    }
}
