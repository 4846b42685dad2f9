package com.vallenex.android.utils.async;

import android.os.SystemClock;

import com.vallenex.android.utils.ItvLog;

import java.util.concurrent.TimeUnit;

/**
 * Runs an action on the main thread at most once per interval, however often it is poked. A poke
 * while a run is already waiting is absorbed by that run; a poke within the interval after a run
 * is put off to the end of the interval.
 */
public class Throttler {
    private static final String TAG = "Throttler";

    private final String name;
    private final Runnable action;
    private final long intervalMs;

    private boolean scheduled;
    private long lastRunAt;
    private boolean hasRun;

    private final Runnable runner = new Runnable() {
        @Override
        public void run() {
            synchronized (Throttler.this) {
                scheduled = false;
                hasRun = true;
                lastRunAt = SystemClock.uptimeMillis();
            }
            ItvLog.d(TAG, "Running '%s'", name);
            action.run();
        }
    };

    public Throttler(String name, Runnable action, long interval, TimeUnit unit) {
        this.name = name;
        this.action = action;
        this.intervalMs = unit.toMillis(interval);
    }

    public synchronized void poke() {
        if (scheduled) {
            return;
        }
        scheduled = true;
        long delay = hasRun ? Math.max(0, lastRunAt + intervalMs - SystemClock.uptimeMillis()) : 0;
        Promise.HANDLER.postDelayed(runner, delay);
    }
}
