package com.vallenex.android.interfaces;

import com.vallenex.android.ItvJSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Maps logical keys of an answer to the path of members where the back office puts them, for
 * example TV_PROGRAM to {"contents", "content"}. Subclasses fill the map in initResponseMap,
 * which runs while the mapper is constructed. A key without an entry is read as a member of that
 * name.
 */
public abstract class ResponseDataMapper {
    private static final String TAG = "ResponseDataMapper";

    /**
     * Default to pass to valueFor; getting this very instance back means the value is absent.
     */
    public static final JSONArray DEFAULT_JSON_ARRAY = new JSONArray();

    private final HashMap<String, String[]> responseMap = new HashMap<>();

    protected ResponseDataMapper() {
        initResponseMap(responseMap);
    }

    public abstract void initResponseMap(HashMap<String, String[]> responseMap);

    public boolean has(ItvJSONParser<?> parser, JSONObject json, String key) {
        String[] path = pathFor(key);
        JSONObject parent = parentOf(parser, json, path);
        return parent != null && parser.has(parent, path[path.length - 1]);
    }

    /**
     * The value at the key's path when it is of the default's type, otherwise the default. With
     * a JSONArray default, a single object at the path is returned as a one-entry array.
     */
    @SuppressWarnings("unchecked")
    public <T> T valueFor(ItvJSONParser<?> parser, JSONObject json, String key, T defaultValue) {
        String[] path = pathFor(key);
        JSONObject parent = parentOf(parser, json, path);
        String last = path[path.length - 1];
        if (parent == null || !parser.has(parent, last)) {
            return defaultValue;
        }
        Object value = parent.opt(last);
        if (defaultValue instanceof JSONArray && value instanceof JSONObject) {
            JSONArray array = new JSONArray();
            array.put(value);
            return (T) array;
        }
        if (defaultValue == null || defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }

    private String[] pathFor(String key) {
        String[] path = responseMap.get(key);
        return path != null && path.length > 0 ? path : new String[]{key};
    }

    /**
     * The object that holds the last member of the path, or null when a step is missing.
     */
    private static JSONObject parentOf(ItvJSONParser<?> parser, JSONObject json, String[] path) {
        JSONObject current = json;
        for (int i = 0; i < path.length - 1 && current != null; i++) {
            current = parser.getJSONObject(current, path[i]);
        }
        return current;
    }
}
