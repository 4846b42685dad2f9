package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvSession;
import com.vallenex.android.utils.UIUtils;

import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The last card of a {@link Stripe} ("see all"): when it is shown, its titles and where it leads.
 * <p>
 * Target types: -1 none, 0 the first item of the stripe's own list, 1 show all (filter or
 * category grid), 2 category, 3 page, 4 stripe, 5 EPG, 6 application. The configuration names
 * them in "stripeTarget" (or a campaign's "targetType"); pages, stripes and applications name
 * their object in "targetId".
 */
public class StripeButton {
    private static final String TAG = "StripeButton";

    public static final int TARGET_NONE = -1;
    public static final int TARGET_CONTENT = 0;
    public static final int TARGET_SHOW_ALL = 1;
    public static final int TARGET_CATEGORY = 2;
    public static final int TARGET_PAGE = 3;
    public static final int TARGET_STRIPE = 4;
    public static final int TARGET_EPG = 5;
    public static final int TARGET_APPLICATION = 6;

    private static final String TARGET_ID_TAG = "targetId";

    public final Visibility visibility;
    public final int targetType;
    public final String targetObjectId;
    private final ArrayMap<String, String> titles = new ArrayMap<>();

    StripeButton(Visibility visibility, Map<String, String> titles, int targetType, String targetObjectId) {
        this.visibility = visibility;
        this.titles.putAll(titles);
        this.targetType = targetType;
        this.targetObjectId = targetObjectId;
    }

    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    /**
     * Case-insensitive; null or an unknown name gives {@link #TARGET_NONE}.
     */
    static int getTargetType(String target) {
        if (target == null) {
            return TARGET_NONE;
        }
        switch (target.toLowerCase(Locale.ROOT)) {
            case "content":
                return TARGET_CONTENT;
            case "show all":
            case "show_all":
            case "filters":
                return TARGET_SHOW_ALL;
            case "category":
                return TARGET_CATEGORY;
            case "page":
                return TARGET_PAGE;
            case "stripe":
                return TARGET_STRIPE;
            case "epg":
                return TARGET_EPG;
            case "application":
            case "app":
                return TARGET_APPLICATION;
            default:
                return TARGET_NONE;
        }
    }

    /**
     * The id of the page, stripe or application a target of that type leads to; null for the
     * other types.
     */
    static String getTargetObjectId(JSONObject json, int targetType, ItvSession session) {
        switch (targetType) {
            case TARGET_PAGE:
            case TARGET_STRIPE:
            case TARGET_APPLICATION:
                return json.optString(TARGET_ID_TAG, null);
            default:
                return null;
        }
    }

    /**
     * When the "see all" card is added: always, never, or only when the list has more items than
     * the stripe shows.
     */
    public enum Visibility {
        SHOWN,
        HIDDEN,
        CONDITIONAL;

        /**
         * "On" shows it, "Off" or nothing hides it, anything else ("Conditional") shows it when
         * items were cut.
         */
        public static Visibility getVisibility(String value) {
            if (value == null || value.isEmpty() || "Off".equalsIgnoreCase(value)) {
                return HIDDEN;
            }
            if ("On".equalsIgnoreCase(value)) {
                return SHOWN;
            }
            return CONDITIONAL;
        }
    }
}
