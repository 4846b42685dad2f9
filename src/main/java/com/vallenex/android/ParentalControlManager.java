package com.vallenex.android;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vallenex.android.backoffice.CustomerResult;
import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.interfaces.TimedUnit;
import com.vallenex.android.utils.ItvLog;

/**
 * The parental lock of the session. The customer record says whether parental control is on at
 * all (off: the manager is disabled and nothing is ever locked). When on, the session starts
 * locked; the current account's PIN unlocks it; it locks again by hand or, after inactivity,
 * automatically. Every change is broadcast as ACTION_PARENTAL_CHANGE with EXTRA_LOCKED so the
 * screens can refresh. Locked content is the adult content.
 */
public class ParentalControlManager {
    private static final String TAG = ParentalControlManager.class.getSimpleName();

    public static final String ACTION_PARENTAL_CHANGE = "com.vallenex.itvfusion.tv.yourtv.PARENTAL_CHANGE";
    public static final String EXTRA_LOCKED = "PARENTAL_LOCKED";

    /** lock() by the user. */
    public static final int LOCK_MANUAL = 1;
    /** lock() by the inactivity timer. */
    public static final int LOCK_AUTOMATIC = 2;

    /**
     * Whether one piece of content may be shown now, and until when that answer holds (epoch ms;
     * 0 when it does not change by itself).
     */
    public static class Permissions {
        private final boolean allowed;
        private final long expireTime;

        public Permissions(boolean allowed, long expireTime) {
            this.allowed = allowed;
            this.expireTime = expireTime;
        }

        public boolean isAllowed() {
            return allowed;
        }

        public long getExpireTime() {
            return expireTime;
        }
    }

    /**
     * Gives the account whose PIN unlocks the lock.
     */
    public interface AccountSource {
        UserAccountObject getCurrentAccount();
    }

    private final Context mContext;
    private final AccountSource mAccounts;
    private final boolean mDisabled;
    private volatile boolean mLocked;
    private volatile boolean mLockedAutomatically;

    public ParentalControlManager(Context context, CustomerResult customer, AccountSource accounts) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAccounts = accounts;
        mDisabled = customer == null || !customer.getParentalControlOn();
        mLocked = !mDisabled;
        ItvLog.d(TAG, "parental control " + (mDisabled ? "disabled" : "enabled, locked"));
    }

    /**
     * Parental control is off for this customer.
     */
    public boolean isDisabled() {
        return mDisabled;
    }

    public boolean isLocked() {
        return !mDisabled && mLocked;
    }

    /**
     * Locked by the inactivity timer rather than by the user.
     */
    public boolean isLockedAutomatically() {
        return isLocked() && mLockedAutomatically;
    }

    /**
     * Locks (LOCK_MANUAL or LOCK_AUTOMATIC). Does nothing when disabled.
     */
    public void lock(int how) {
        if (mDisabled) {
            return;
        }
        mLocked = true;
        mLockedAutomatically = how == LOCK_AUTOMATIC;
        ItvLog.d(TAG, "lock automatically=" + mLockedAutomatically);
        broadcast(true);
    }

    /**
     * Unlocks when the PIN matches the current account's; returns whether it did.
     */
    public boolean unlock(String pin) {
        if (mDisabled) {
            return true;
        }
        UserAccountObject account = mAccounts != null ? mAccounts.getCurrentAccount() : null;
        if (account == null || TextUtils.isEmpty(pin) || !pin.equals(account.getPIN())) {
            ItvLog.d(TAG, "unlock refused");
            return false;
        }
        mLocked = false;
        mLockedAutomatically = false;
        broadcast(false);
        return true;
    }

    public Permissions getPermissions(CommonInfo info) {
        return getPermissions(info, false);
    }

    /**
     * With asIfLocked the answer is the one for a locked session, whatever the lock says now.
     * The answer for a timed program holds until the program ends.
     */
    public Permissions getPermissions(CommonInfo info, boolean asIfLocked) {
        long expire = info instanceof TimedUnit ? ((TimedUnit) info).getEndDateTime() : 0;
        boolean locked = !mDisabled && (asIfLocked || mLocked);
        boolean allowed = info == null || !locked || !info.isAdultOrRatingIsAdult();
        return new Permissions(allowed, expire);
    }

    private void broadcast(boolean locked) {
        Intent intent = new Intent(ACTION_PARENTAL_CHANGE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(EXTRA_LOCKED, locked);
        mContext.sendBroadcast(intent);
    }
}
