package com.vallenex.android.constants;

/**
 * Type of a back-office object, as named in the "type" member of its JSON. Also passed between
 * screens by name (search "query_type", parcels).
 */
public enum ItvObjectType {
    GENERIC,
    CATEGORY,
    VOD,
    ASSET,
    VOD_SERIES,
    VOD_SEASON,
    TRAILER,
    PERSON,
    LIVE_TV,
    LIVE_CHANNEL,
    TV_CHANNEL,
    TV_SCHEDULE,
    TV_SERIES,
    SEASON,
    SINGLE_RECORDING,
    MOVIE_RATING,
    TV_RATING;

    private static final String TAG = "ItvObjectType";

    /**
     * Collections (series and seasons) are drawn as a stack of posters.
     */
    public boolean isStackOfPosters() {
        switch (this) {
            case VOD_SERIES:
            case VOD_SEASON:
            case TV_SERIES:
            case SEASON:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for the live-TV side (channels, schedules, TV series and seasons, recordings), whose
     * details use the TV pages.
     */
    public boolean isTVObject() {
        switch (this) {
            case LIVE_TV:
            case LIVE_CHANNEL:
            case TV_CHANNEL:
            case TV_SCHEDULE:
            case TV_SERIES:
            case SEASON:
            case SINGLE_RECORDING:
            case TV_RATING:
                return true;
            default:
                return false;
        }
    }

    /**
     * The type of that name, ignoring case; null for null or an unknown name.
     */
    public static ItvObjectType valueOfOpt(String name) {
        if (name == null) {
            return null;
        }
        for (ItvObjectType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }
}
