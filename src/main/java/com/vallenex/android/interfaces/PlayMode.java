package com.vallenex.android.interfaces;

/**
 * How content is played: live, on demand, catch-up (CUTV), restarted live program (RESTART_TV),
 * network-paused live TV (NPLT), recording or trailer. Stored by name and reported by ordinal.
 */
public enum PlayMode {
    LIVE,
    VOD,
    CUTV,
    RESTART_TV,
    NPLT,
    RECORDING,
    TRAILER;

    /**
     * The mode content plays in when the user just presses play: a recording as RECORDING, a
     * channel or a running program LIVE, a past program as catch-up, anything else as VOD.
     */
    public static PlayMode getDefault(CommonInfo info) {
        if (info instanceof TvRecording) {
            return RECORDING;
        }
        if (info instanceof TvChannel) {
            return LIVE;
        }
        if (info instanceof TvProgram) {
            return ((TvProgram) info).isCurrentlyRunning() ? LIVE : CUTV;
        }
        return VOD;
    }
}
