/*
 * Schedules when an application prompt is shown and hidden, and when a lock on it expires, using
 * one Handler and three reusable runnables that call the PromptActionListener. start replaces any
 * pending show and hide, lock cancels them and blocks start until the unlock runnable fires, and
 * stop cancels everything and clears the lock.
 */
package com.vallenex.itvfusion.tv.yourtv.widget;

import android.os.Handler;

public class ApplicationPromptVisibilityHandler {

    private final static String TAG = ApplicationPromptVisibilityHandler.class.getSimpleName();
    private Handler mHandler;

    private Runnable mShowRunnable, mHideRunnable, mUnlockRunnable;
    long mFirstShowDelay;
    long mTimeToShowAfter;
    long mTimeToHideAfter;
    boolean mIsLocked = false;

    public ApplicationPromptVisibilityHandler(int firstShowDelay, int timeToShowAfter, int timeToHideAfter) {
        mFirstShowDelay = firstShowDelay;
        mTimeToShowAfter = timeToShowAfter;
        mTimeToHideAfter = timeToHideAfter;
        // Handler() binds to the calling thread's Looper, so this must be built on a thread that
        // has one; all runnables run there.
        mHandler = new Handler();

        mShowRunnable = () -> mListener.onPromptShow(true);

        mHideRunnable = () -> mListener.onPromptHide(true);

        mUnlockRunnable = () -> {
            if (isLocked()) {
                mIsLocked = false;
                mListener.onPromptUnlock();
            }
        };
    }

    public interface PromptActionListener {
        void onPromptShow(boolean animate);
        void onPromptHide(boolean animate);
        void onPromptUnlock();
    }

    private PromptActionListener mListener;
    public void setPromptActionListener(PromptActionListener listener) {
        if (listener != null) {
            mListener = listener;
        }
    }

    private void removeCallbacks() {
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.removeCallbacks(mUnlockRunnable);
    }

    public synchronized void start(boolean isFirstShow) { //keep synchronized to avoid runnable overrides
        if (isLocked()) {
            return;
        }
        removeCallbacks(); //if any pending callbacks

        // Delays are in seconds. Example: firstShowDelay 5 and timeToHideAfter 10 give a show at
        // 5000 ms and a hide at 15000 ms. The first delay is then cleared, so the next first show
        // uses timeToShowAfter; with isFirstShow false the show happens at once.
        long showTime = 0;
        if (isFirstShow) {
            if (mFirstShowDelay != 0) {
                showTime += mFirstShowDelay * 1000;
                mFirstShowDelay = 0; //reset
            } else {
                showTime += mTimeToShowAfter * 1000;
            }
        }
        long hideTime = showTime + (mTimeToHideAfter * 1000);
        mHandler.postDelayed(mShowRunnable, showTime);
        mHandler.postDelayed(mHideRunnable, hideTime);
    }

    public synchronized void stop() {
        removeCallbacks();
        mIsLocked = false;
    }
    /**
     * While already locked the call is ignored, so the unlock time is not extended.
     */
    public synchronized void lock(int unlockTimeout) {//prevent other commands from execution
        if (!isLocked()) {
            removeCallbacks();
            mIsLocked = true;
            mHandler.postDelayed(mUnlockRunnable, unlockTimeout * 1000);
        }
    }

    public boolean isLocked() {
        return mIsLocked;
    }
}
