package com.vallenex.android.throwables;

/**
 * The content must be bought before it can be played, and this request may not buy it.
 */
public class NeedsPurchaseException extends Exception {

    public NeedsPurchaseException() {
        super("Content needs to be purchased before playback");
    }
}
