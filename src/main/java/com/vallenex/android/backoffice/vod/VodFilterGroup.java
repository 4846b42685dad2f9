/*
 * Holds one filter group from the filter end point: parse reads the group id first and passes it
 * to each VodFilterItem, so every item knows its group, then wraps the items in an unmodifiable
 * list.
 */
package com.vallenex.android.backoffice.vod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of VOD filters (e.g. "Genre" with its genres), as the filter end point lists them.
 *
 * <pre>
 * { "id": long, "name": str, "items": [VodFilterItem...] }
 * </pre>
 */
public class VodFilterGroup {
    private static final String TAG = "VodFilterGroup";

    private final long id;
    private final String name;
    private final List<VodFilterItem> filters;

    public VodFilterGroup(long id, String name, List<VodFilterItem> filters) {
        this.id = id;
        this.name = name;
        this.filters = filters;
    }

    /**
     * A missing or non-numeric id, or any item that fails VodFilterItem.parse, throws
     * JSONException out of the whole group; a missing "items" array gives no filters, and a
     * missing name becomes an empty string.
     */
    static VodFilterGroup parse(JSONObject json) throws JSONException {
        long id = json.getLong("id");
        List<VodFilterItem> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(VodFilterItem.parse(array.getJSONObject(i), id));
        }
        return new VodFilterGroup(id, json.optString("name"), Collections.unmodifiableList(items));
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<VodFilterItem> getFilters() {
        return filters;
    }
}
