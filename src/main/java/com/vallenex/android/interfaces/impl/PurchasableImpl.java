/*
 * Holds the price and purchase state of one unit as plain fields, set one by one or copied field
 * by field from another unit. Only isPurchased derives its answer, checking the stored flag
 * against the rent expiry through isExpiredRent.
 */
package com.vallenex.android.interfaces.impl;

import com.vallenex.android.interfaces.PurchasableUnit;

/**
 * Plain holder of a {@link PurchasableUnit}. A purchase only counts while its rent has not
 * expired.
 */
public class PurchasableImpl implements PurchasableUnit {
    private static final String TAG = "PurchasableImpl";

    private boolean mFree;
    private boolean mPurchased;
    private double mPrice;
    /**
     * Stored and copied only; isExpiredRent does not read it.
     */
    private long mRentDuration;
    /**
     * Rent end in epoch milliseconds, since it is compared with System.currentTimeMillis; zero or
     * less means the rent never expires.
     */
    private long mRentExpirationTs;

    public PurchasableImpl() {
    }

    /**
     * Copies another unit; a null source gives an unpurchased, non-free unit.
     */
    public PurchasableImpl(PurchasableUnit other) {
        if (other != null) {
            mFree = other.isFree();
            mPurchased = other.isPurchased();
            mPrice = other.getPrice();
            mRentDuration = other.getRentDuration();
            mRentExpirationTs = other.getRentExpirationTs();
        }
    }

    @Override
    public boolean isFree() {
        return mFree;
    }

    @Override
    public void setFree(boolean free) {
        mFree = free;
    }

    @Override
    public boolean isPurchased() {
        // The stored flag stays set after expiry and only this read turns false: with the flag
        // true and an expiry of 1000, a clock past 1000 gives false, while an expiry of 0 keeps it
        // true.
        return mPurchased && !isExpiredRent();
    }

    @Override
    public void setPurchased(boolean purchased) {
        mPurchased = purchased;
    }

    @Override
    public double getPrice() {
        return mPrice;
    }

    @Override
    public void setPrice(double price) {
        mPrice = price;
    }

    @Override
    public long getRentDuration() {
        return mRentDuration;
    }

    @Override
    public void setRentDuration(long rentDuration) {
        mRentDuration = rentDuration;
    }

    @Override
    public long getRentExpirationTs() {
        return mRentExpirationTs;
    }

    @Override
    public void setRentExpirationTs(long rentExpirationTs) {
        mRentExpirationTs = rentExpirationTs;
    }

    @Override
    public boolean isExpiredRent() {
        return mRentExpirationTs > 0 && mRentExpirationTs < System.currentTimeMillis();
    }
}
