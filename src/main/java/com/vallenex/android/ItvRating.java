package com.vallenex.android;

import com.vallenex.android.constants.ItvObjectType;

import org.json.JSONObject;

/**
 * A parental rating level from the back office (e.g. "PG-13 - Parents strongly cautioned"). Its
 * type tells whether it rates movies (MOVIE_RATING) or TV programs (TV_RATING).
 *
 * <pre>
 * { "id": str, "title": str, "description": str, "type": "MOVIE_RATING|TV_RATING" }
 * </pre>
 */
public class ItvRating {
    private static final String TAG = "ItvRating";

    private final String id;
    private final String title;
    private final String description;
    private final ItvObjectType type;

    public ItvRating(String id, String title, String description, ItvObjectType type) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /**
     * Builds a rating from one entry of the ratings answer. "id" is required; the type defaults to
     * the one given when the entry has none.
     */
    public ItvRating(JSONObject json, ItvObjectType defaultType) {
        this(json.optString("id"),
                json.optString("title", json.optString("name")),
                json.optString("description"),
                json.has("type") ? ItvObjectType.valueOfOpt(json.optString("type")) : defaultType);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ItvObjectType getType() {
        return type;
    }
}
