package com.vallenex.android.interfaces;

/**
 * Data block with what the parental control judges an object by: its rating and its adult flag.
 */
public interface ParentallyRestrictedUnit {

    String getRating();

    void setRating(String rating);

    boolean isAdult();

    void setAdult(boolean adult);
}
