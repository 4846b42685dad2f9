package com.vallenex.android.playback;

import android.os.Handler;
import android.os.Looper;

import com.vallenex.android.utils.ItvLog;

/**
 * Holds back the "playback started" event of a stream that first has to seek to its start
 * position (restart TV, recordings, catch-up): the event goes out when the seek has completed, or
 * after a time limit if the engine never reports it. An ongoing recording's end still grows, so
 * its seek may take longer and gets the longer limit.
 */
public class DelayedStartEventTimer {
    private static final String TAG = "DelayedStartEventTimer";

    private static final long TIMEOUT_MILLIS = 3000;
    private static final long ONGOING_RECORDING_TIMEOUT_MILLIS = 6000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mStartEvent;
    private boolean mSeekCompleted;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            ItvLog.d(TAG, "Seek not completed in time, start event sent");
            fire();
        }
    };

    /**
     * Holds startEvent until setSeekCompleted(true) and checkStart, or until the time limit.
     * A start event still held is replaced.
     */
    public void start(boolean isOngoingRecording, Runnable startEvent) {
        mHandler.removeCallbacks(mTimeout);
        mStartEvent = startEvent;
        mSeekCompleted = false;
        mHandler.postDelayed(mTimeout, isOngoingRecording ? ONGOING_RECORDING_TIMEOUT_MILLIS : TIMEOUT_MILLIS);
    }

    public void setSeekCompleted(boolean seekCompleted) {
        mSeekCompleted = seekCompleted;
    }

    /**
     * Sends the held event once the seek has completed.
     */
    public void checkStart() {
        if (mSeekCompleted) {
            fire();
        }
    }

    private void fire() {
        mHandler.removeCallbacks(mTimeout);
        Runnable startEvent = mStartEvent;
        mStartEvent = null;
        mSeekCompleted = false;
        if (startEvent != null) {
            startEvent.run();
        }
    }
}
