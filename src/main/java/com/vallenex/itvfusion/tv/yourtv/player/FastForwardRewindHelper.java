/*
 * Runs a repeating tick on the main looper while fast forward or rewind is active, tracking a
 * direction and an index into speed multipliers read from a comma-separated string resource.
 * Pressing the active direction again moves to the next multiplier, capped at the last. Switching
 * direction resets to the first. Each tick hands a step size and multiplier to onSeekForward or
 * onSeekBackward and then schedules itself again. stop() cancels the schedule, resets the index
 * and reports an empty state text.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import android.os.Handler;
import android.os.Looper;

import com.vallenex.android.playback.ConfigSeekForwardRewind;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.itvfusion.tv.yourtv.AndroidTvApp;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Helper class for the FF/REWIND tick strategy: tracks direction and speed multiplier and reports periodic ticks.
 */
public class FastForwardRewindHelper {

    private static final String TAG = FastForwardRewindHelper.class.getSimpleName();
    private static final boolean CONFIG_USE_THUMBS = ConfigSeekForwardRewind.useThumbnails();

    /**
     * In milliseconds; in thumbnail mode each delay is divided by the multiplier, e.g. 2000 / 4 =
     * 500 ms.
     */
    private static final long TICK_INTERVAL = CONFIG_USE_THUMBS ? 2000 : 3000;
    private static final int DIRECTION_FORWARD = 1;
    private static final int DIRECTION_BACKWARD = 2;

    private boolean enabled = false;
    private ArrayList<Integer> multipliersList = new ArrayList<>();
    private int currentMultiplierIndex = 0;
    private int currentDirection = DIRECTION_FORWARD;

    /**
     * Ticks and callbacks run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // If stop() runs inside a callback, this run still posts once more below, but the next
            // run sees enabled false and does nothing.
            if (enabled) {
                ItvLog.d(TAG, String.format(Locale.US, "Tick, Direction (%d), currentMultiplierIndex: %d",
                        currentDirection, currentMultiplierIndex));
                if (currentDirection == DIRECTION_FORWARD) {
                    callbacks.onSeekForward(getStepSize(), getSpeedMultiplier());
                } else {
                    callbacks.onSeekBackward(getStepSize(), getSpeedMultiplier());
                }
                // Integer division: a multiplier above 2000 would give a 0 ms delay.
                long delay = CONFIG_USE_THUMBS ? (TICK_INTERVAL/getSpeedMultiplier()) : TICK_INTERVAL;
                handler.postDelayed(this, delay);
            }
        }
    };
    private Callbacks callbacks;

    public FastForwardRewindHelper(Callbacks callbacks) {
        this.callbacks = callbacks;
        // Each entry must parse as an int, or Integer.parseInt throws. An empty list makes
        // getSpeedMultiplier throw.
        for (String multiplier : AndroidTvApp.getInstance().getString(R.string.FFW_REWIND_SPEEDS).split(",")) {
            multipliersList.add(Integer.parseInt(multiplier));
        }
    }

    public void onFastForwardButton() {
        if (currentDirection != DIRECTION_FORWARD) {
            currentDirection = DIRECTION_FORWARD;
            currentMultiplierIndex = 0;
        } else {
            // The first press after stop keeps index 0; only presses while active raise the speed.
            if (enabled) {
                currentMultiplierIndex = Math.min(currentMultiplierIndex + 1, multipliersList.size() - 1);
            }
        }
        if (!enabled) {
            enabled = true;
            // The first tick runs right away on the calling thread, and it then schedules the next
            // tick.
            tickRunnable.run();
        }
        notifyStateChanged();
    }

    public void onRewindButton() {
        if (currentDirection != DIRECTION_BACKWARD) {
            currentDirection = DIRECTION_BACKWARD;
            currentMultiplierIndex = 0;
        } else {
            if (enabled) {
                currentMultiplierIndex = Math.min(currentMultiplierIndex + 1, multipliersList.size() - 1);
            }
        }
        if (!enabled) {
            enabled = true;
            tickRunnable.run();
        }
        notifyStateChanged();
    }

    public void onSeekCompleted() {
        if (enabled) {
            ItvLog.d(TAG, "onSeekCompleted");
        }
    }

    public void stop() {
        // Calling stop again does nothing and sends no second notification.
        if (enabled) {
            enabled = false;
            currentMultiplierIndex = 0;
            handler.removeCallbacks(tickRunnable);
            notifyStateChanged();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDirectionForward() {
        return currentDirection == DIRECTION_FORWARD;
    }

    public int getSpeedMultiplier() {
        return multipliersList.get(currentMultiplierIndex);
    }

    private long getStepSize() {
        if (enabled) {
            // E.g. 4 × 3000 = 12000 ms without thumbnails, or 4 × 2000 = 8000 ms with thumbnails.
            return getSpeedMultiplier() * TICK_INTERVAL;
        } else {
            return 0;
        }
    }

    private void notifyStateChanged() {
        callbacks.onFastForwardRewindStateChanged(getInfoText(), currentDirection == DIRECTION_FORWARD);
    }

    private String getInfoText() {
        StringBuilder builder = new StringBuilder();
        if (enabled) {
            builder.append(multipliersList.get(currentMultiplierIndex))
                    .append("x");
        }
        return builder.toString();
    }

    public interface Callbacks {
        void onSeekForward(long stepSize, int speedMultiplier);

        void onSeekBackward(long stepSize, int speedMultiplier);

        void onFastForwardRewindStateChanged(String infoText, boolean forward);
    }
}
