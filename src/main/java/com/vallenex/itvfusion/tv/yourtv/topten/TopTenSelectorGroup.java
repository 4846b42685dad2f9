package com.vallenex.itvfusion.tv.yourtv.topten;

import com.vallenex.android.backoffice.session.SessionDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One filter of the top-ten filter row, parsed from an entry of top_ten_filters.json: the name
 * shown in the row and the choices of its pop-up list. Choices with no list the session can
 * show are left out.
 *
 * <pre>
 * { "name": str, "items": [ selector item, ... ] }
 * </pre>
 */
public class TopTenSelectorGroup {
    private static final String TAG = "TopTenSelectorGroup";

    private final String filterName;
    private final List<TopTenSelectorItem> items = new ArrayList<>();

    public TopTenSelectorGroup(JSONObject json, SessionDataManager sessionDataManager) throws JSONException {
        filterName = json.getString("name");
        JSONArray entries = json.getJSONArray("items");
        for (int i = 0; i < entries.length(); i++) {
            TopTenSelectorItem item = new TopTenSelectorItem(entries.getJSONObject(i), sessionDataManager);
            if (!item.getItems().isEmpty()) {
                items.add(item);
            }
        }
    }

    public String getFilterName() {
        return filterName;
    }

    public List<TopTenSelectorItem> getItems() {
        return items;
    }
}
