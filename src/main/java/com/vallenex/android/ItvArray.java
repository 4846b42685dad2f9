package com.vallenex.android;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list value of a back-office answer. The back office writes a list either as a JSON array or,
 * when it holds a single entry, as that entry alone; an {@link ItvArray} hides the difference and
 * always reads as an array.
 */
public class ItvArray {
    private static final String TAG = "ItvArray";

    private final JSONArray array;

    public ItvArray(JSONArray array) {
        this.array = array != null ? array : new JSONArray();
    }

    /**
     * Wraps any list value: an array as it is, null or JSONObject.NULL as an empty array, anything
     * else as a one-entry array.
     */
    public static ItvArray of(Object value) {
        if (value instanceof JSONArray) {
            return new ItvArray((JSONArray) value);
        }
        JSONArray array = new JSONArray();
        if (value != null && value != JSONObject.NULL) {
            array.put(value);
        }
        return new ItvArray(array);
    }

    public int length() {
        return array.length();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        return array.getJSONObject(index);
    }

    public JSONObject optJSONObject(int index) {
        return array.optJSONObject(index);
    }

    public String optString(int index) {
        return array.optString(index);
    }

    public JSONArray toJSONArray() {
        return array;
    }

    /**
     * The entries as strings: a string entry as it is, an object entry by its "value" (or "name")
     * member, a null array as an empty one.
     */
    public static String[] toStringArray(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            JSONObject entry = array.optJSONObject(i);
            values[i] = entry != null ? entry.optString("value", entry.optString("name")) : array.optString(i);
        }
        return values;
    }
}
