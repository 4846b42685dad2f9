package com.vallenex.android.throwables;

/**
 * Playback was asked for while the session has no playback feature. The player screen drops this
 * failure without showing an error.
 */
public class PlaybackFeatureMissingException extends Exception {

    public PlaybackFeatureMissingException() {
        super("Playback feature is missing");
    }
}
