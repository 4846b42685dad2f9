package com.vallenex.android.backoffice;

import android.text.TextUtils;

import com.vallenex.android.ItvParentObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.utils.ItvLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns a configured search into searchables: categories whose children are the back office's
 * search results (the edge's search end point), paged like any category.
 *
 * <p>A search is written as query parameters of the search end point, e.g. {@code genres=Drama,Action}
 * or {@code q=night}. The values of the parameter named by the prefix each make one searchable
 * (one search per value, e.g. one per genre); the other parameters go with each of them. Without
 * such values the whole search is one searchable.
 */
public class SearchDataManager {
    private static final String TAG = "SearchDataManager";

    public ItvParentObject[] getSearchables(String url, String prefix, ItvObjectType type) {
        String typeParam = "type=" + (type == ItvObjectType.VOD ? "vod" : type == null ? "" : "live");
        List<String> common = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (String part : (url == null ? "" : url).split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            if (key.equals(prefix)) {
                for (String value : part.substring(eq + 1).split(",")) {
                    if (!value.trim().isEmpty()) {
                        values.add(value.trim());
                    }
                }
            } else {
                common.add(part);
            }
        }
        common.add(typeParam);
        String others = TextUtils.join("&", common);
        List<ItvParentObject> searchables = new ArrayList<>();
        if (values.isEmpty()) {
            searchables.add(makeSearchable(url, ItvEdgeManager.SEARCH_PATH + "?" + others));
        } else {
            for (String value : values) {
                searchables.add(makeSearchable(value, ItvEdgeManager.SEARCH_PATH + "?" + prefix + "=" + encode(value) + "&" + others));
            }
        }
        ItvLog.d(TAG, "Searchables of " + url + ": " + searchables.size());
        return searchables.toArray(new ItvParentObject[0]);
    }

    private static ItvParentObject makeSearchable(String title, String children) {
        ItvParentObject searchable = new ItvParentObject();
        searchable.setTitle(title);
        searchable.setChildren(children);
        return searchable;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
