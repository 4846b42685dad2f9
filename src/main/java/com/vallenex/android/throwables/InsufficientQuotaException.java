package com.vallenex.android.throwables;

/**
 * A recording was refused because the recording quota has no room left for it. Callers answer it
 * with the quota screen, where the user can free space.
 */
public class InsufficientQuotaException extends Exception {

    public InsufficientQuotaException() {
        super("Insufficient recording quota");
    }
}
