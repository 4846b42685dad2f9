package com.vallenex.android.pushnotifications;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the latest push notification not shown yet, in shared preferences so it outlives the
 * process (the "show on next launch" policy). Loading it takes it out, so it is shown once.
 */
public class PushNotificationsCache {
    private static final String TAG = PushNotificationsCache.class.getSimpleName();

    private static final String PREFERENCES = "push_notifications";
    private static final String KEY_LATEST = "latest_notification";

    private static volatile PushNotificationsCache sInstance;

    private final SharedPreferences mPreferences;

    private PushNotificationsCache(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Made by PushNotifications.init.
     */
    static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new PushNotificationsCache(context.getApplicationContext());
        }
    }

    /**
     * @throws IllegalStateException before PushNotifications.init
     */
    public static PushNotificationsCache getInstance() {
        PushNotificationsCache instance = sInstance;
        if (instance == null) {
            throw new IllegalStateException("PushNotifications.init has not run");
        }
        return instance;
    }

    /**
     * Keeps the payload in place of any earlier one.
     */
    public synchronized void save(PushNotificationPayload payload) {
        try {
            mPreferences.edit().putString(KEY_LATEST, payload.toJSON().toString()).apply();
        } catch (JSONException e) {
            ItvLog.e(TAG, "could not keep " + payload, e);
        }
    }

    /**
     * Takes the kept notification out.
     *
     * @return the latest notification not shown yet, or null
     */
    public synchronized PushNotificationPayload loadLatestNotification() {
        String json = mPreferences.getString(KEY_LATEST, null);
        if (json == null) {
            return null;
        }
        mPreferences.edit().remove(KEY_LATEST).apply();
        try {
            return PushNotificationPayload.fromJSON(new JSONObject(json));
        } catch (JSONException e) {
            ItvLog.e(TAG, "kept notification unreadable", e);
            return null;
        }
    }
}
