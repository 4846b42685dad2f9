package com.vallenex.android.playback;

/**
 * The seek positions of the current stream (milliseconds, ascending, one per seek bar step and
 * preview thumbnail) and its pad-in, the stream time before the programme starts.
 */
public class SeekData {
    public final long[] positions;
    public final long padIn;

    public SeekData(long[] positions, long padIn) {
        this.positions = positions;
        this.padIn = padIn;
    }
}
