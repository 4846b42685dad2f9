package com.vallenex.android.backoffice;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The answer of the session call (/api/v1/session) that follows a login: the session token, the
 * ids the back office gave this device, customer and account, and the end points of every
 * service. Calls to any service carry authorizationHeader ("Authorization: Bearer <token>").
 */
public class SessionResult {
    private static final String TAG = SessionResult.class.getSimpleName();

    private final String token;
    private final String deviceId;
    private final String customerId;
    private final String accountId;
    private final String regionId;
    private final JSONObject settings;
    private final Map<EndPoint.Id, EndPoint> endPoints = new EnumMap<>(EndPoint.Id.class);
    public final Map<String, String> authorizationHeader;

    /**
     * Reads {"sessionId", "deviceId", "customerId", "accountId", "regionId"?, "settings":{...}?,
     * "endPoints":[{"id","baseHttpsUrl","baseHttpUrl"}]}. sessionId is required.
     */
    public SessionResult(JSONObject json) throws JSONException {
        token = json.getString("sessionId");
        deviceId = json.optString("deviceId", null);
        customerId = json.optString("customerId", null);
        accountId = json.optString("accountId", null);
        regionId = json.optString("regionId", null);
        JSONObject s = json.optJSONObject("settings");
        settings = s != null ? s : new JSONObject();
        JSONArray list = json.optJSONArray("endPoints");
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                EndPoint endPoint = EndPoint.parse(list.getJSONObject(i));
                if (endPoint != null) {
                    endPoints.put(endPoint.id, endPoint);
                }
            }
        }
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + token);
        authorizationHeader = Collections.unmodifiableMap(header);
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * The operator's settings for this session (guide days, binge limits, PIN rules); empty when
     * the answer has none.
     */
    public JSONObject getSettings() {
        return settings;
    }

    /**
     * The end point of a service, or null when the session names none.
     */
    public EndPoint getEndPoint(EndPoint.Id id) {
        return endPoints.get(id);
    }

    /**
     * The base URL of a service (ending with "/"), or null when the session names none.
     */
    public String getEndPointUrl(EndPoint.Id id) {
        EndPoint endPoint = endPoints.get(id);
        return endPoint != null ? endPoint.getUrl() : null;
    }

    /**
     * A fresh copy of the authorization header, for callers that add headers of their own.
     */
    public Map<String, String> getAuthHeaders() {
        return new HashMap<>(authorizationHeader);
    }

    @Override
    public String toString() {
        return "SessionResult{device=" + deviceId + ", customer=" + customerId + ", account=" + accountId
                + ", endPoints=" + endPoints.values() + "}";
    }
}
