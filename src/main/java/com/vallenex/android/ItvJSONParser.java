package com.vallenex.android;

import com.vallenex.android.backoffice.ItvPersonObject;
import com.vallenex.android.backoffice.tv.ItvSeriesObject;
import com.vallenex.android.backoffice.tv.ItvTvAssetObject;
import com.vallenex.android.backoffice.tv.ItvTvChannelObject;
import com.vallenex.android.backoffice.tv.ItvTvSeasonItemObject;
import com.vallenex.android.backoffice.vod.ItvTrailerObject;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeasonObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.constants.ItvObjectType;
import com.vallenex.android.remotescheduler.SingleRecording;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.android.utils.ItvLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads back-office answers. It gives the accessors every object model class uses on its JSON
 * (lists that may come as a single entry, nested "tag"/"item" lists) and builds the object model
 * from the "type" member of each content entry, so content lists, details and EPG answers all go
 * through the one parser of each class.
 *
 * <pre>
 * { "contents": { "content": [ { "type": "VOD", ... }, { "type": "TV_SCHEDULE", ... } ] },
 *   "totalCount": int }
 * </pre>
 *
 * @param <T> the type of objects the caller expects from {@link #parse(JSONObject)}.
 */
public class ItvJSONParser<T> {
    private static final String TAG = "ItvJSONParser";

    public static final String TYPE_TAG = "type";
    public static final String CONTENTS_TAG = "contents";
    public static final String CONTENT_TAG = "content";
    public static final String TOTAL_COUNT_TAG = "totalCount";

    public boolean has(JSONObject json, String tag) {
        return json != null && json.has(tag) && !json.isNull(tag);
    }

    public String getString(JSONObject json, String tag) {
        return getString(json, tag, "");
    }

    public String getString(JSONObject json, String tag, String fallback) {
        return has(json, tag) ? json.optString(tag, fallback) : fallback;
    }

    public int getInt(JSONObject json, String tag, int fallback) {
        return has(json, tag) ? json.optInt(tag, fallback) : fallback;
    }

    public long getLong(JSONObject json, String tag, long fallback) {
        return has(json, tag) ? json.optLong(tag, fallback) : fallback;
    }

    public double getDouble(JSONObject json, String tag, double fallback) {
        return has(json, tag) ? json.optDouble(tag, fallback) : fallback;
    }

    /**
     * A boolean member; the strings "true", "Y" and "1" also count as true.
     */
    public boolean getBoolean(JSONObject json, String tag, boolean fallback) {
        if (!has(json, tag)) {
            return fallback;
        }
        Object value = json.opt(tag);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = String.valueOf(value);
        return "true".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text) || "1".equals(text);
    }

    public JSONObject getJSONObject(JSONObject json, String tag) {
        return json != null ? json.optJSONObject(tag) : null;
    }

    /**
     * The list under tag. The list may be written directly ("tag": [...]), wrapped in an object
     * with itemTag ("tag": {"itemTag": [...]}) and, in both forms, a single entry may stand
     * without its array. Never null.
     */
    public JSONArray getJSONArray(JSONObject json, String tag, String itemTag) {
        return getItvArray(json, tag, itemTag).toJSONArray();
    }

    public ItvArray getItvArray(JSONObject json, String tag, String itemTag) {
        if (!has(json, tag)) {
            return ItvArray.of(null);
        }
        Object value = json.opt(tag);
        if (itemTag != null && value instanceof JSONObject && ((JSONObject) value).has(itemTag)) {
            value = ((JSONObject) value).opt(itemTag);
        }
        return ItvArray.of(value);
    }

    /**
     * Builds the object for one content entry from its "type"; an entry of unknown type gives a
     * plain {@link ItvCommonObject}.
     */
    @SuppressWarnings("unchecked")
    public T parse(JSONObject json) {
        return (T) create(json);
    }

    /**
     * Every entry of "contents"/"content" in answer order, entries that fail to parse left out.
     * The total count is taken from "totalCount" when present.
     */
    public ItvList<T> parseList(JSONObject response) {
        return parseList(response, CONTENTS_TAG, CONTENT_TAG);
    }

    public ItvList<T> parseList(JSONObject response, String tag, String itemTag) {
        ItvList<T> list = new ItvList<>();
        ItvArray entries = getItvArray(response, tag, itemTag);
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            try {
                list.add(parse(entry));
            } catch (RuntimeException e) {
                ItvLog.w(TAG, "Skip content entry " + entry, e);
            }
        }
        list.setTotalCount(getInt(response, TOTAL_COUNT_TAG, -1));
        return list;
    }

    public ItvObjectType getType(JSONObject json) {
        return ItvObjectType.valueOfOpt(getString(json, TYPE_TAG, null));
    }

    private CommonInfo create(JSONObject json) {
        ItvObjectType type = getType(json);
        if (type == null) {
            return new ItvCommonObject(this, json, ItvObjectType.GENERIC);
        }
        switch (type) {
            case VOD:
                return new ItvVodAssetObject(this, json);
            case VOD_SERIES:
                return new ItvVodSeriesObject(this, json);
            case VOD_SEASON:
                return new ItvVodSeasonObject(this, json);
            case TRAILER:
                return new ItvTrailerObject(this, json);
            case TV_CHANNEL:
            case LIVE_CHANNEL:
                return new ItvTvChannelObject(this, json);
            case TV_SCHEDULE:
                return new ItvTvAssetObject(this, json);
            case TV_SERIES:
                return new ItvSeriesObject(this, json);
            case SEASON:
                return new ItvTvSeasonItemObject(this, json);
            case PERSON:
                return new ItvPersonObject(this, json);
            case CATEGORY:
                return new ItvParentObject(this, json);
            case SINGLE_RECORDING:
                // e.g. a recording's details, read again by its uri
                try {
                    return new SingleRecording(this, json);
                } catch (InstantiationException e) {
                    return new ItvCommonObject(this, json, type);
                }
            default:
                return new ItvCommonObject(this, json, type);
        }
    }
}
