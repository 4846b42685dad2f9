package com.vallenex.android.pushnotifications;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One push notification as the push service delivers it: id, title, text, the icons and picture
 * (URLs) and the sender's additional data.
 *
 * <pre>
 * {"id", "title", "body", "smallIcon"?, "largeIcon"?, "bigPicture"?, "additionalData"?:{...}}
 * </pre>
 */
public class PushNotificationPayload {
    private static final String TAG = PushNotificationPayload.class.getSimpleName();

    private final String id;
    private final String title;
    private final String body;
    private final String smallIcon;
    private final String largeIcon;
    private final String bigPicture;
    private final JSONObject additionalData;

    public PushNotificationPayload(String id, String title, String body, String smallIcon, String largeIcon,
                                   String bigPicture, JSONObject additionalData) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.bigPicture = bigPicture;
        this.additionalData = additionalData != null ? additionalData : new JSONObject();
    }

    public static PushNotificationPayload fromJSON(JSONObject json) {
        return new PushNotificationPayload(json.optString("id", null), json.optString("title", ""),
                json.optString("body", ""), json.optString("smallIcon", null), json.optString("largeIcon", null),
                json.optString("bigPicture", null), json.optJSONObject("additionalData"));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("title", title);
        json.put("body", body);
        json.putOpt("smallIcon", smallIcon);
        json.putOpt("largeIcon", largeIcon);
        json.putOpt("bigPicture", bigPicture);
        json.put("additionalData", additionalData);
        return json;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /** URL of the small icon, or null. */
    public String getSmallIcon() {
        return smallIcon;
    }

    /** URL of the large icon, or null. */
    public String getLargeIcon() {
        return largeIcon;
    }

    /** URL of the big picture, or null. */
    public String getBigPicture() {
        return bigPicture;
    }

    /** The sender's extra key/values; empty when it sent none. */
    public JSONObject getAdditionalData() {
        return additionalData;
    }

    @Override
    public String toString() {
        return "PushNotificationPayload{" + id + ", \"" + title + "\"}";
    }
}
