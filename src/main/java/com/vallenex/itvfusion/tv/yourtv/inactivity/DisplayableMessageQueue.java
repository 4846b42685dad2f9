package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.os.Handler;
import android.os.Looper;

import com.vallenex.android.utils.ItvLog;

import java.util.ArrayDeque;

/**
 * Queue for displaying messages on the screen.
 */
public class DisplayableMessageQueue {
    private static final String TAG = DisplayableMessageQueue.class.getSimpleName();
    /**
     * Created on the first getInstance call. All display attempts run on the main looper.
     */
    private static DisplayableMessageQueue instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ArrayDeque<DisplayableMessage> items = new ArrayDeque<>(5);
    private boolean isEnabled = true;

    private DisplayableMessageQueue() {
    }

    public static DisplayableMessageQueue getInstance() {
        if (instance == null) {
            instance = new DisplayableMessageQueue();
        }
        return instance;
    }

    /**
     * Add message to the queue.
     */
    public void add(DisplayableMessage item) {
        ItvLog.d(TAG, "add() item =" + item);
        // Items already queued (by equals) are ignored, so a message is queued at most once.
        if (items.contains(item)) {
            return;
        }

        items.add(item);

        tryDisplayDelayed();
    }

    /**
     * Remove message from the queue.
     *
     * @return true if removed
     */
    public boolean remove(DisplayableMessage item) {
        ItvLog.d(TAG, "remove() item=" + items);
        boolean removed = items.remove(item);

        tryDisplayDelayed();
        return removed;
    }

    private void tryDisplay() {
        ItvLog.d(TAG, "tryDisplay() items.size()=" + items.size());
        DisplayableMessage item = items.peek();
        // Only the head is tried. A message that is already displaying blocks the ones behind it
        // until it is removed.
        if (item != null && !item.isDisplaying() && isEnabled) {
            if (!item.display()) {
                // Message has not been displayed.
                this.items.remove(item);
                tryDisplayDelayed();
            }
        }
    }

    private void tryDisplayDelayed() {
        // This cancels any pending attempt, so a burst of add/remove calls leads to one attempt 1s
        // after the last call.
        this.handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> tryDisplay(), 1000);
    }

    /**
     * Enabled the queue.
     * The first message on the queue can be displayed.
     */
    public void enable() {
        isEnabled = true;
        tryDisplayDelayed();
    }

    /**
     * Disable the queue.
     * Messages cannot be requested to be displayed.
     */
    public void disable() {
        // This neither hides a shown message nor cancels a pending attempt. tryDisplay checks the
        // flag when it runs.
        isEnabled = false;
    }
}
