package com.vallenex.android;

/**
 * The screen that must let go of the session when it expires (ItvFusionApp.emergencyRelease calls
 * release on the main thread).
 */
public interface SessionExpireListener {
    void release();
}
