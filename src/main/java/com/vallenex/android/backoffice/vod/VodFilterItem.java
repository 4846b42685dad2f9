package com.vallenex.android.backoffice.vod;

import com.vallenex.android.ItvParentObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One VOD filter (a genre, a year, a rating...) of a {@link VodFilterGroup}. Filters are equal
 * when their ids are.
 *
 * <pre>
 * { "id": str, "name": str, "adult": bool?, "hidden": bool? }
 * </pre>
 */
public class VodFilterItem {
    private static final String TAG = "VodFilterItem";

    private final String id;
    private final String name;
    private final long groupId;
    private boolean adult;
    private boolean hidden;

    public VodFilterItem(String id, String name, long groupId) {
        this.id = id;
        this.name = name;
        this.groupId = groupId;
    }

    static VodFilterItem parse(JSONObject json, long groupId) throws JSONException {
        VodFilterItem item = new VodFilterItem(json.getString("id"), json.optString("name"), groupId);
        item.adult = json.optBoolean("adult", false);
        item.hidden = json.optBoolean("hidden", false);
        return item;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * True for filters that select adult content.
     */
    public boolean isAdult() {
        return adult;
    }

    /**
     * True for filters that are applied but not offered to the user (e.g. a stripe's own filter).
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * The filters a filter stripe applies before the user picks any; null for other parents.
     */
    public static List<VodFilterItem> forStripe(ItvParentObject parent) {
        if (parent instanceof VodStorefrontManager.VodStorefrontFilterStripe) {
            return new ArrayList<>(((VodStorefrontManager.VodStorefrontFilterStripe) parent).getFilters());
        }
        return null;
    }

    public static boolean containsAdultFilter(List<VodFilterItem> filters) {
        if (filters != null) {
            for (VodFilterItem filter : filters) {
                if (filter.isAdult()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VodFilterItem && id.equals(((VodFilterItem) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "VodFilterItem{" + id + ", " + name + "}";
    }
}
