package com.vallenex.android.analytics;

import android.os.SystemClock;

import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.session.SessionDataManager;
import com.vallenex.android.interfaces.Singleton;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's analytics hub, kept for the life of the process (a protected singleton of
 * ItvFusionApp): it turns each reported action into an event (type, time, device and account of
 * the session, data), queues it for the analytics end point (AnalyticsManager) and hands it to
 * the registered trackers. It also reports the app going to the foreground and background.
 */
public class AnalyticsDataManager implements Singleton {
    private static final String TAG = AnalyticsDataManager.class.getSimpleName();

    /**
     * Gets every event as it is reported (another analytics service).
     */
    public interface Tracker {
        void onEvent(String type, JSONObject event);
    }

    private static AnalyticsDataManager sInstance;

    private final List<Tracker> mTrackers = new CopyOnWriteArrayList<>();
    private long mResumedAt;

    private AnalyticsDataManager() {
    }

    /**
     * The one data manager, made and registered with the application on first use.
     */
    public static synchronized AnalyticsDataManager getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsDataManager();
        }
        if (!ItvFusionApp.isInstantiated(AnalyticsDataManager.class)) {
            ItvFusionApp.onSingletonInstantiated(sInstance);
        }
        return sInstance;
    }

    /**
     * The data manager if one was made, else null.
     */
    static synchronized AnalyticsDataManager optInstance() {
        return sInstance;
    }

    public void addTracker(Tracker tracker) {
        mTrackers.add(tracker);
    }

    /**
     * Reports an event of the given type with its data (may be null).
     */
    public void report(String type, JSONObject data) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type);
            event.put("timestamp", System.currentTimeMillis());
            ItvSession session = ItvSession.getInstance();
            SessionDataManager sessionData = session != null ? session.getSessionData() : null;
            if (sessionData != null) {
                event.putOpt("deviceId", sessionData.getDeviceId());
                event.putOpt("accountId", sessionData.getAccountId());
            }
            event.put("data", data != null ? data : new JSONObject());
        } catch (JSONException e) {
            ItvLog.e(TAG, "event " + type + " not made", e);
            return;
        }
        ItvLog.v(TAG, "event %s", event);
        AnalyticsManager.enqueue(event);
        for (Tracker tracker : mTrackers) {
            tracker.onEvent(type, event);
        }
    }

    /**
     * The app came to the foreground.
     */
    public void resume() {
        mResumedAt = SystemClock.elapsedRealtime();
        report("APP_FOREGROUND", null);
    }

    /**
     * The app went to the background; the event tells how long it was in front.
     */
    public void pause() {
        JSONObject data = new JSONObject();
        try {
            if (mResumedAt > 0) {
                data.put("foregroundSeconds", (SystemClock.elapsedRealtime() - mResumedAt) / 1000);
            }
        } catch (JSONException e) {
            ItvLog.e(TAG, "pause data not made", e);
        }
        mResumedAt = 0;
        report("APP_BACKGROUND", data);
    }

    @Override
    public Class<? extends Singleton> hashClass() {
        return AnalyticsDataManager.class;
    }

    /**
     * Released from the application: the next getInstance makes a new one.
     */
    @Override
    public void cleanup() {
        synchronized (AnalyticsDataManager.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
        mTrackers.clear();
    }
}
