package com.vallenex.android.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the web sign-in page hands back once the user has signed in: the edge address to log in
 * to, and the token and provider id that stand as username and password of that login.
 *
 * <pre>
 * { "edgeEndPoint": str, "token": str, "providerId": str }
 * </pre>
 */
public class CognitoCredentials {
    private static final String TAG = "CognitoCredentials";

    private final String mnEdgeEndPoint;
    private final String mnToken;
    private final String mnProviderId;

    public CognitoCredentials(String edgeEndPoint, String token, String providerId) {
        mnEdgeEndPoint = edgeEndPoint;
        mnToken = token;
        mnProviderId = providerId;
    }

    /**
     * Reads the page's answer; all three members are required.
     */
    public static CognitoCredentials fromJSON(JSONObject json) throws JSONException {
        return new CognitoCredentials(json.getString("edgeEndPoint"), json.getString("token"),
                json.getString("providerId"));
    }

    public String getMnEdgeEndPoint() {
        return mnEdgeEndPoint;
    }

    public String getMnToken() {
        return mnToken;
    }

    public String getMnProviderId() {
        return mnProviderId;
    }

    @Override
    public String toString() {
        return "CognitoCredentials{edge=" + mnEdgeEndPoint + ", providerId=" + mnProviderId + "}";
    }
}
