package com.vallenex.android;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The list type of parsed back-office answers (content pages, EPG schedules). Besides the entries
 * it keeps the total count the back office reported for the whole list, or -1 when unknown.
 */
public class ItvList<T> extends ArrayList<T> {
    private static final String TAG = "ItvList";

    private int totalCount = -1;

    public ItvList() {
        super();
    }

    public ItvList(Collection<? extends T> items) {
        super(items);
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Objects that can write themselves as the JSON they were read from.
     */
    public interface JSONWritable {
        org.json.JSONObject toJSON() throws JSONException;
    }

    /**
     * Writes each entry's JSON, in list order.
     */
    public static JSONArray toJSONArray(List<? extends JSONWritable> items) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONWritable item : items) {
            array.put(item.toJSON());
        }
        return array;
    }
}
