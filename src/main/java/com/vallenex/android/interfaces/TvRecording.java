package com.vallenex.android.interfaces;

/**
 * A network recording of a TV program.
 */
public interface TvRecording extends TvProgram, Playable {

    /**
     * True when the user protected the recording from automatic deletion.
     */
    boolean isProtected();

    int getSeasonNumber();
}
