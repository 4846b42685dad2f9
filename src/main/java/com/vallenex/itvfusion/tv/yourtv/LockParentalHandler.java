package com.vallenex.itvfusion.tv.yourtv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vallenex.android.ItvSession;
import com.vallenex.android.ParentalControlManager;
import com.vallenex.android.utils.ItvLog;

import java.util.concurrent.TimeUnit;

/**
 * A Handler that locks parental control again after a time without use: once parental control
 * has been unlocked, startLockParentalCheck arms the timer (each new call restarts it, so calling
 * it on user activity keeps the session unlocked while in use), and when it fires the session's
 * parental control is locked automatically (ParentalControlManager.LOCK_AUTOMATIC), which
 * broadcasts the change to the screens. Locking by hand or logging out cancels the timer.
 */
public class LockParentalHandler extends Handler {
    private static final String TAG = "LockParentalHandler";

    private static final int MESSAGE_LOCK_PARENTAL = 1;

    public LockParentalHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE_LOCK_PARENTAL) {
            lockParental();
        }
    }

    /**
     * (Re)starts the timer: parental control locks itself after inactivityTimeout seconds unless
     * the timer is started again or cancelled before. A timeout of 0 or less only cancels.
     */
    public void startLockParentalCheck(int inactivityTimeout) {
        removeMessages(MESSAGE_LOCK_PARENTAL);
        if (inactivityTimeout <= 0) {
            ItvLog.d(TAG, "startLockParentalCheck(): no timeout, auto-lock off");
            return;
        }
        ItvLog.d(TAG, "startLockParentalCheck(): lock in %d s", inactivityTimeout);
        sendEmptyMessageDelayed(MESSAGE_LOCK_PARENTAL, TimeUnit.SECONDS.toMillis(inactivityTimeout));
    }

    public void cancelLockParentalCheck() {
        ItvLog.d(TAG, "cancelLockParentalCheck()");
        removeMessages(MESSAGE_LOCK_PARENTAL);
    }

    /**
     * Nothing happens without a session, with parental control off, or when it is locked
     * already.
     */
    private void lockParental() {
        ItvSession session = ItvSession.getInstance();
        ParentalControlManager parental = session != null ? session.getParental() : null;
        if (parental == null || parental.isDisabled() || parental.isLocked()) {
            return;
        }
        ItvLog.i(TAG, "Locking parental control after inactivity");
        parental.lock(ParentalControlManager.LOCK_AUTOMATIC);
    }
}
