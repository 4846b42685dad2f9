/*
 * Checked exception with a fixed message saying the channel is currently unavailable.
 */
package com.vallenex.android.throwables;

public class ChannelMissingException extends Exception {

    public ChannelMissingException() {
        super("This channel is not available currently");
    }
}
