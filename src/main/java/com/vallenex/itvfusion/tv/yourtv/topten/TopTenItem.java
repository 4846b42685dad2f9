/*
 * Turns one JSON top-ten entry into a type, a URL and a source, and decides from the session's
 * current entitlements whether that entry is active. The constructor parses the strings once
 * through the two private mappers. isActive queries the stored session manager on each call, using
 * the source and sometimes the type.
 */
package com.vallenex.itvfusion.tv.yourtv.topten;

import com.vallenex.android.backoffice.session.SessionDataManager;

import org.json.JSONObject;

public class TopTenItem {
    public enum TopTenType {
        SEARCH,
        FILTER,
        CATEGORY,
        CHANNEL,
        UNKNOWN
    }

    public enum TopTenSource {
        LIVE,
        VOD,
        RANDOM,
        CATCHUP,
        CONTINUE_WATCHING,
        UNKNOWN
    }

    private final SessionDataManager sessionDataManager;
    private final TopTenType type;
    private final String url;
    private final TopTenSource source;

    /**
     * optString yields an empty string for an absent key, so a missing field reaches the default
     * branch of the mappers below instead of throwing.
     */
    public TopTenItem(JSONObject json, SessionDataManager sessionDataManager) {
        this.type = getType(json.optString("type"));
        this.url = json.optString("url");
        this.source = getSource(json.optString("source"));
        this.sessionDataManager = sessionDataManager;
    }

    public TopTenType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public TopTenSource getSource() {
        return source;
    }

    /**
     * Matching is exact and case-sensitive, so "Channel", "CHANNEL" or an empty string all give
     * UNKNOWN.
     */
    private TopTenType getType(String type) {
        switch (type) {
            case "channel":
                return TopTenType.CHANNEL;
            case "category":
                return TopTenType.CATEGORY;
            case "filter":
                return TopTenType.FILTER;
            case "search":
                return TopTenType.SEARCH;
            default:
                return TopTenType.UNKNOWN;
        }
    }

    /**
     * Same exact matching as the type mapper; for example "continue_watching" maps to
     * CONTINUE_WATCHING, while "continue-watching" gives UNKNOWN.
     */
    private TopTenSource getSource(String source) {
        switch (source) {
            case "live":
                return TopTenSource.LIVE;
            case "vod":
                return TopTenSource.VOD;
            case "random":
                return TopTenSource.RANDOM;
            case "catchup":
                return TopTenSource.CATCHUP;
            case "continue_watching":
                return TopTenSource.CONTINUE_WATCHING;
            default:
                return TopTenSource.UNKNOWN;
        }
    }

    /**
     * The session is asked on every call, so the answer follows entitlement changes made after
     * construction. VOD and continue-watching need VOD, catchup needs both live TV and catchup TV,
     * and an UNKNOWN source is never active.
     */
    public boolean isActive() {
        switch (source) {
            case LIVE:
                return sessionDataManager.hasLiveTv();
            case VOD:
            case CONTINUE_WATCHING:
                return sessionDataManager.hasVod();
            case CATCHUP:
                return (sessionDataManager.hasLiveTv() && sessionDataManager.hasCatchupTV());
            // A random source depends on the type: a random filter draws from VOD, while any other
            // random type draws from live TV.
            case RANDOM:
                if (type.equals(TopTenType.FILTER)) {
                    return sessionDataManager.hasVod();
                }
                return sessionDataManager.hasLiveTv();
            default:
                return false;
        }
    }
}
