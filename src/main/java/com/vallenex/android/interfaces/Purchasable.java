package com.vallenex.android.interfaces;

/**
 * Content that may have to be rented before it plays.
 */
public interface Purchasable {

    boolean isFree();

    /**
     * True when the user holds a rent that has not expired.
     */
    boolean isPurchased();

    double getPrice();

    /**
     * Length of a rent in seconds.
     */
    long getRentDuration();

    /**
     * Epoch milliseconds the current rent ends at; 0 when there is none.
     */
    long getRentExpirationTs();

    /**
     * True when a rent end is set and lies in the past.
     */
    boolean isExpiredRent();
}
