package com.vallenex.itvfusion.tv.yourtv.utils;

import android.os.SystemClock;

import com.vallenex.android.utils.ItvLog;

/**
 * Lets an action run at most once within a time window: a call within the window after the last
 * accepted one is ignored.
 */
public class DebounceActon {

    private static final String TAG = "DebounceActon";

    private final long intervalMs;
    /** Uptime of the last accepted call; none yet at the start. */
    private long lastPerformedAt = Long.MIN_VALUE;

    /**
     * @param intervalMs the window in milliseconds, e.g. 700.
     */
    public DebounceActon(long intervalMs) {
        this.intervalMs = intervalMs;
    }

    /**
     * @return true, and starts a new window, if the window of the last accepted call has passed.
     */
    public boolean canPerform() {
        long now = SystemClock.uptimeMillis();
        if (lastPerformedAt != Long.MIN_VALUE && now - lastPerformedAt < intervalMs) {
            ItvLog.d(TAG, "Ignored, %d ms since the last action", now - lastPerformedAt);
            return false;
        }
        lastPerformedAt = now;
        return true;
    }

    /**
     * Runs action unless it is within the window of the last accepted call.
     */
    public void acton(Runnable action) {
        if (canPerform()) {
            action.run();
        }
    }
}
