package com.vallenex.android.analytics;

import android.content.Context;

import com.vallenex.android.backoffice.session.DeviceFollowData;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper of Google Analytics. The Google Analytics service and its SDK are not part of this
 * build and are not rebuilt: when a tracker is configured (trackerConfigResId, a string resource
 * with the property id; 0 means none), the hits Google Analytics would get are sent instead to
 * the session's "analytics" end point of the back office, through AnalyticsManager, marked with
 * "tracker":"google" and the property id. With no tracker configured it does nothing.
 */
public class GoogleAnalyticsManager implements AnalyticsDataManager.Tracker {
    private static final String TAG = GoogleAnalyticsManager.class.getSimpleName();

    private final String mPropertyId;
    private final DeviceFollowData.DeviceType mDeviceType;

    public GoogleAnalyticsManager(Context context, AnalyticsDataManager dataManager, int trackerConfigResId,
                                  DeviceFollowData.DeviceType deviceType) {
        mDeviceType = deviceType;
        mPropertyId = trackerConfigResId != 0 ? context.getString(trackerConfigResId) : null;
        if (mPropertyId != null && dataManager != null) {
            dataManager.addTracker(this);
            ItvLog.d(TAG, "Google Analytics hits of %s go to the analytics end point", mPropertyId);
        } else {
            ItvLog.d(TAG, "no Google Analytics tracker configured");
        }
    }

    /**
     * One hit per event: screen views as "screenview", everything else as "event".
     */
    @Override
    public void onEvent(String type, JSONObject event) {
        try {
            JSONObject hit = new JSONObject();
            hit.put("type", "GA_HIT");
            hit.put("tracker", "google");
            hit.put("propertyId", mPropertyId);
            hit.put("timestamp", event.optLong("timestamp", System.currentTimeMillis()));
            JSONObject data = new JSONObject();
            JSONObject eventData = event.optJSONObject("data");
            if ("SCREEN_VIEW".equals(type)) {
                data.put("hitType", "screenview");
                data.put("screenName", eventData != null ? eventData.optString("screen", "") : "");
            } else {
                data.put("hitType", "event");
                data.put("category", "app");
                data.put("action", type);
                if (eventData != null) {
                    data.putOpt("label", eventData.optString("contentId", null));
                }
            }
            data.put("deviceType", mDeviceType != null ? mDeviceType.value : null);
            hit.put("data", data);
            AnalyticsManager.enqueue(hit);
        } catch (JSONException e) {
            ItvLog.e(TAG, "hit not made for " + type, e);
        }
    }
}
