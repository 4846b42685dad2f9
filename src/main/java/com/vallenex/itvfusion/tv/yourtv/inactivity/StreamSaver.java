package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Class which handle all logic which displays a message after some inactivity time.
 * The messages can be closed with an counter finished.
 */
public class StreamSaver implements DisplayableMessage {

    private DisplayableMessageQueue displayableMessageQueue;
    // Inactivity timeout in milliseconds after which the message will be displayed.
    private long inactivityTimeMs;
    // Message duration in milliseconds after which the message will be hidden anyway.
    private long messageDurationMs;
    // Inactivity timeout reached flag.
    private boolean inactivityTimeOver = false;
    // Message shown flag.
    private boolean showingMessage = false;
    // Message duration time left.
    private long remainingMessageDurationMs;
    /**
     * Held weakly so the delegate is not kept alive. Every callback is skipped once the delegate
     * is gone.
     */
    private WeakReference<Delegate> delegateWr = new WeakReference<>(null);
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This only notifies the delegate. Nothing is queued until startDisplayingProcess is called.
     */
    private Runnable inactivityRunnable = new Runnable() {
        @Override
        public void run() {
            if (delegateWr.get() != null) {
                delegateWr.get().onReadyToDisplay();
            }
        }
    };
    private Runnable messageRunnable = new Runnable() {
        @Override
        public void run() {
            // With messageDuration 5000, showMessage reports 5 and the ticks report 4, 3, 2, 1, 0,
            // -1. Playback stops on the -1 tick, about 6s after showing.
            remainingMessageDurationMs -= 1000;
            if (delegateWr.get() != null) {
                delegateWr.get().onMessageCountDown((int) (remainingMessageDurationMs / 1000));
            }
            if (remainingMessageDurationMs < 0) {
                // hide message
                hideMessage();
                // The message is hidden and dequeued before the stop callback runs.
                callOnStopPlayback();
            } else {
                // schedule new job
                handler.postDelayed(this, 1000);
            }
        }
    };

    public StreamSaver(long inactivityTime, long messageDuration) {
        // Timeouts below 10s are raised to 10s, so 3000 becomes 10000.
        this.inactivityTimeMs = inactivityTime < 10000 ? 10000 : inactivityTime;
        this.messageDurationMs = messageDuration;
        this.remainingMessageDurationMs = messageDuration;
        this.displayableMessageQueue = DisplayableMessageQueue.getInstance();
    }

    /**
     * Start display message process.
     */
    public void startDisplayingProcess() {
        // display() refuses until this flag is set. The queue calls it about a second after add().
        inactivityTimeOver = true;
        this.displayableMessageQueue.add(this);
    }

    /**
     * Setup handler which will get callback when to display,stop and update message on the screen.
     */
    public void setDelegate(Delegate delegate) {
        delegateWr = new WeakReference<>(delegate);
    }

    /**
     * Start inactivity count. After then inactivityTime the message will be displayed.
     */
    public void startInactivityTimer() {
        // Restarting also hides a visible message and clears the timeout flag, so activity
        // dismisses the count-down.
        stopInactivityTimer();
        this.handler.postDelayed(inactivityRunnable, inactivityTimeMs);
    }

    /**
     * Stop inactivity timer and hide the message if displayed.
     */
    public void stopInactivityTimer() {
        inactivityTimeOver = false;
        this.handler.removeCallbacks(inactivityRunnable);
        // onHideMessage is called even when no message was showing.
        hideMessage();
    }

    /**
     * Display message on the screen. After then messageDuration the message will be removed.
     */
    private void showMessage() {
        // The guard keeps a second display() from scheduling another tick loop.
        if (!this.showingMessage) {
            this.showingMessage = true;
            // Each showing restarts the count from the full duration.
            this.remainingMessageDurationMs = messageDurationMs;
            if (delegateWr.get() != null) {
                delegateWr.get().onShowMessage((int) (remainingMessageDurationMs / 1000));
            }
            this.handler.postDelayed(this.messageRunnable, 1000);
        }
    }

    /**
     * Hide message.
     */
    private void hideMessage() {
        this.showingMessage = false;
        this.handler.removeCallbacks(this.messageRunnable);
        // Leaving the queue lets the next message be tried after the queue's delay.
        this.displayableMessageQueue.remove(this);
        if (delegateWr.get() != null) {
            delegateWr.get().onHideMessage();
        }
    }

    private boolean checkPlaybackActive() {
        if (delegateWr.get() != null) {
            return delegateWr.get().isPlaybackActive();
        }
        return false;
    }

    private void callOnStopPlayback() {
        if (delegateWr.get() != null) {
            delegateWr.get().onStopPlayback();
        }
    }

    @Override
    public boolean display() {
        // Returns false, and so gets dropped from the queue, unless the timeout was reached and
        // playback is active. With no delegate, playback counts as inactive.
        if (inactivityTimeOver) {
            if (checkPlaybackActive()) {
                showMessage();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isDisplaying() {
        return this.showingMessage;
    }

    public interface Delegate {
        void onReadyToDisplay();

        void onShowMessage(int secondsCount);

        void onMessageCountDown(int secondsCount);

        void onHideMessage();

        boolean isPlaybackActive();

        void onStopPlayback();
    }
}
