/*
 * Shows and hides a screen saver through a weakly held delegate after a fixed idle period, timed
 * by a runnable on a main-looper handler. Starting the timer first stops it, which cancels any
 * pending run and tells the delegate to hide, then posts the runnable again. When it fires,
 * showScreenSaver sets the displayed flag and notifies the delegate. The flag is read through
 * isDisplaying.
 */
package com.vallenex.itvfusion.tv.yourtv.inactivity;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class ScreenSaver {

    /**
     * Begins as a reference to null, so get() returns null and both callbacks are skipped until
     * setDelegate is called.
     */
    private WeakReference<ScreenSaverDelegate> screenSaverDelegateWR;
    private final Runnable inactivityRunnable;

    private Handler handler;
    private final long inactivityTimeMs;
    private boolean isScreenSaverDisplayed;

    public ScreenSaver(long inactivityTimeMs ) {
        this.screenSaverDelegateWR = new WeakReference<>( null );
        // Bound to the main looper, so the runnable and the delegate's onShowScreenSaver run on
        // the main thread.
        this.handler = new Handler( Looper.getMainLooper() );
        this.isScreenSaverDisplayed = false;
        this.inactivityRunnable = () -> showScreenSaver();
        this.inactivityTimeMs = inactivityTimeMs;
    }

    public void startInactivityTimer() {
        // Restarting always calls onHideScreenSaver, even when nothing is shown, and drops the
        // previous countdown so the delay restarts in full.
        stopInactivityTimer();
        handler.postDelayed( inactivityRunnable, inactivityTimeMs );
    }

    public void stopInactivityTimer() {
        handler.removeCallbacks( inactivityRunnable );
        hideScreenSaver();
    }

    public void setDelegate( ScreenSaverDelegate delegate ) {
        screenSaverDelegateWR = new WeakReference<>( delegate );
    }

    private void showScreenSaver() {
        // Guards against notifying the delegate twice while the saver is already shown.
        if ( false == isScreenSaverDisplayed ) {
            isScreenSaverDisplayed = true;
            if( null != screenSaverDelegateWR.get() ) {
                screenSaverDelegateWR.get().onShowScreenSaver();
            }
        }
    }

    private void hideScreenSaver() {
        isScreenSaverDisplayed = false;
        if( null != screenSaverDelegateWR.get() ) {
            screenSaverDelegateWR.get().onHideScreenSaver();
        }
    }

    public boolean isDisplaying() {
        return isScreenSaverDisplayed;
    }

    public interface ScreenSaverDelegate {
        void onShowScreenSaver();
        void onHideScreenSaver();
    }
}
