package com.vallenex.android.utils.debug;

import android.os.SystemClock;

import com.vallenex.android.utils.ItvLog;

/**
 * Debug timer: starts when made and logs the time elapsed under its name when stopped.
 */
public class Stopwatch {
    private static final String TAG = "Stopwatch";

    private final String name;
    private final long startedAt;

    public Stopwatch(String name) {
        this.name = name;
        this.startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        ItvLog.d(TAG, "%s took %d ms", name, SystemClock.elapsedRealtime() - startedAt);
    }
}
