package com.vallenex.android.backoffice.tv;

import com.vallenex.android.ItvArray;
import com.vallenex.android.ItvJSONParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The answer of the smart-highlights server for one programme: the highlights cut from it, in
 * the order they aired.
 *
 * <pre>
 * { "contentId": str, "highlights": [ { smart highlight, see ItvSmartHighlightObject } ] }
 * </pre>
 */
public class ItvSmartHighlightData {
    private static final String TAG = "ItvSmartHighlightData";

    private final String mContentId;
    private final List<ItvSmartHighlightObject> mHighlights;

    public ItvSmartHighlightData(JSONObject json) {
        ItvJSONParser<?> parser = new ItvJSONParser<>();
        mContentId = parser.getString(json, "contentId");
        List<ItvSmartHighlightObject> highlights = new ArrayList<>();
        ItvArray array = parser.getItvArray(json, "highlights", "highlight");
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.optJSONObject(i);
            if (entry != null) {
                highlights.add(new ItvSmartHighlightObject(parser, entry));
            }
        }
        mHighlights = Collections.unmodifiableList(highlights);
    }

    /**
     * The programme the highlights were cut from.
     */
    public String getContentId() {
        return mContentId;
    }

    public List<ItvSmartHighlightObject> getHighlights() {
        return mHighlights;
    }
}
