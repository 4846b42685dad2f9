package com.vallenex.android.playback;

/**
 * Listener of a MinervaPlayer (see MinervaPlayer.addPlayerListener). Events arrive on the main
 * thread. onInfo carries the player's event codes: 0 buffering started, 1 buffering ended, 2 first
 * video frame, 3 playback started, 4 video size changed (width, height), 5 paused, 6 resumed,
 * 7 stopped, 8 stream opened, 9 play state changed, 10 seek completed, 11 first audio sample,
 * 12 stream switch finished, 14 playback retry started.
 */
public interface MinervaPlayerCallback {

    /**
     * Playback failed for good (after the player's own retries).
     */
    void onError(int what, int extra);

    void onInfo(int what, int extra1, int extra2);

    /**
     * The stream played to its end.
     */
    void onPlayComplete();
}
