package com.vallenex.itvfusion.tv.yourtv.topten;

import com.vallenex.android.backoffice.session.SessionDataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice in the pop-up list of a top-ten filter, parsed from top_ten_filters.json: its name
 * (also matched against the English title of the home stripes), the colours its filter slot takes
 * once chosen, and the lists it loads. Lists the session can't show are left out.
 *
 * <pre>
 * { "name": str, "backgroundColor": "#rrggbb", "textColor": "#rrggbb",
 *   "items": [ { "type": "channel|category|filter|search", "url": str, "source": str } ] }
 * </pre>
 */
public class TopTenSelectorItem {
    private static final String TAG = "TopTenSelectorItem";

    private final String name;
    private final String backgroundColor;
    private final String textColor;
    private final List<TopTenItem> items = new ArrayList<>();

    public TopTenSelectorItem(JSONObject json, SessionDataManager sessionDataManager) throws JSONException {
        name = json.getString("name");
        backgroundColor = json.has("backgroundColor") ? json.getString("backgroundColor") : null;
        textColor = json.has("textColor") ? json.getString("textColor") : null;
        JSONArray entries = json.optJSONArray("items");
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                TopTenItem item = new TopTenItem(entries.getJSONObject(i), sessionDataManager);
                if (item.isActive()) {
                    items.add(item);
                }
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * The colour (#rrggbb) of the filter slot while this item is chosen; null for the usual one.
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The text colour (#rrggbb) of the filter slot while this item is chosen; null for the usual
     * one.
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * The lists this item loads, only those the session can show.
     */
    public List<TopTenItem> getItems() {
        return items;
    }
}
