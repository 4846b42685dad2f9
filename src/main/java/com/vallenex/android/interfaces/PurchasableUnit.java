/*
 * Extends Purchasable with one setter for each value it reports: the free flag, the purchase
 * state, the price, the rent length and the rent end.
 */
package com.vallenex.android.interfaces;

/**
 * Data block behind {@link Purchasable}.
 */
public interface PurchasableUnit extends Purchasable {

    void setFree(boolean free);

    void setPurchased(boolean purchased);

    void setPrice(double price);

    void setRentDuration(long rentDuration);

    void setRentExpirationTs(long rentExpirationTs);
}
