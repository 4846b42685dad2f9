package com.vallenex.android.backoffice;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One service of the back office as the session answer lists it: which service (Id) and its base
 * URLs. The https URL is preferred; the http one is the fallback.
 */
public class EndPoint {
    private static final String TAG = EndPoint.class.getSimpleName();

    /**
     * The services a session can name. The constant names are the ids the server sends.
     */
    public enum Id {
        edge, prm, prmv4, rs, mscs, imagesvc, analytics, epgCache, widevine;

        /**
         * The constant for a server id, or null for a service the app does not know.
         */
        public static Id fromString(String id) {
            for (Id value : values()) {
                if (value.name().equals(id)) {
                    return value;
                }
            }
            return null;
        }
    }

    public final Id id;
    public final String baseHttpsUrl;
    public final String baseHttpUrl;

    public EndPoint(Id id, String baseHttpsUrl, String baseHttpUrl) {
        this.id = id;
        this.baseHttpsUrl = baseHttpsUrl;
        this.baseHttpUrl = baseHttpUrl;
    }

    /**
     * Reads {"id":..., "baseHttpsUrl":..., "baseHttpUrl":...}; null when the id is unknown.
     */
    public static EndPoint parse(JSONObject json) {
        Id id = Id.fromString(json.optString("id", null));
        if (id == null) {
            return null;
        }
        return new EndPoint(id, withSlash(json.optString("baseHttpsUrl", "")), withSlash(json.optString("baseHttpUrl", "")));
    }

    /**
     * The https base URL when there is one, else the http one; always ending with "/".
     */
    public String getUrl() {
        return !TextUtils.isEmpty(baseHttpsUrl) ? baseHttpsUrl : baseHttpUrl;
    }

    private static String withSlash(String url) {
        if (TextUtils.isEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    @Override
    public String toString() {
        return id + "=" + getUrl();
    }
}
