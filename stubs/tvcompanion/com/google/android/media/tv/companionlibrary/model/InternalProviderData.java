/*
 * Stand-in (not the TV input companion library source; com.google.android.libraries.tv:
 * companionlibrary:0.4.1 can't be had): the provider data a channel or program carries, with the
 * members ChannelSyncService calls.
 */
package com.google.android.media.tv.companionlibrary.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own data stored with a channel or program in the TV provider's
 * internal_provider_data column: the video type and URL, whether it repeats, and any custom
 * key/values. It is kept as one JSON object.
 */
public class InternalProviderData {

    private static final String KEY_VIDEO_TYPE = "type";
    private static final String KEY_VIDEO_URL = "url";
    private static final String KEY_REPEATABLE = "repeatable";
    private static final String KEY_CUSTOM_DATA = "custom";

    private final JSONObject mJsonObject;

    public InternalProviderData() {
        mJsonObject = new JSONObject();
    }

    /**
     * Reads the data back from the bytes stored in the provider's internal_provider_data column.
     *
     * @throws ParseException when the bytes are not such data
     */
    public InternalProviderData(byte[] bytes) throws ParseException {
        try {
            mJsonObject = new JSONObject(new String(bytes));
        } catch (JSONException e) {
            throw new ParseException(e.getMessage());
        }
    }

    /**
     * True when the content repeats (a loop); false by default.
     */
    public void setRepeatable(boolean repeatable) {
        try {
            mJsonObject.put(KEY_REPEATABLE, repeatable);
        } catch (JSONException ignored) {
            // A boolean under a fixed key always fits.
        }
    }

    /**
     * The type of the video (TvContractUtils source type, e.g. 2 for HLS).
     */
    public void setVideoType(int videoType) {
        try {
            mJsonObject.put(KEY_VIDEO_TYPE, videoType);
        } catch (JSONException ignored) {
            // An int under a fixed key always fits.
        }
    }

    public void setVideoUrl(String videoUrl) {
        try {
            mJsonObject.put(KEY_VIDEO_URL, videoUrl);
        } catch (JSONException ignored) {
            // A string under a fixed key always fits.
        }
    }

    /**
     * The video URL, or null when none was set.
     */
    public String getVideoUrl() {
        return mJsonObject.optString(KEY_VIDEO_URL, null);
    }

    /**
     * Keeps a custom value under the key.
     *
     * @throws ParseException when the value can't be stored as JSON
     */
    public void put(String key, Object value) throws ParseException {
        try {
            JSONObject custom = mJsonObject.optJSONObject(KEY_CUSTOM_DATA);
            if (custom == null) {
                custom = new JSONObject();
                mJsonObject.put(KEY_CUSTOM_DATA, custom);
            }
            custom.put(key, value);
        } catch (JSONException e) {
            throw new ParseException(e.getMessage());
        }
    }

    /**
     * The custom value kept under the key, or null.
     *
     * @throws ParseException when the custom values can't be read
     */
    public Object get(String key) throws ParseException {
        JSONObject custom = mJsonObject.optJSONObject(KEY_CUSTOM_DATA);
        return custom != null ? custom.opt(key) : null;
    }

    /**
     * The bytes stored in the provider.
     */
    public byte[] toBytes() {
        return mJsonObject.toString().getBytes();
    }

    @Override
    public String toString() {
        return mJsonObject.toString();
    }

    /**
     * The data could not be read or written as JSON.
     */
    public static class ParseException extends JSONException {
        public ParseException(String s) {
            super(s);
        }
    }
}
