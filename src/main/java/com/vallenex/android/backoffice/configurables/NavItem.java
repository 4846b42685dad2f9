package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the navigation panel (nav_panel_all): its content type, title, icon and, for
 * pages, the page it opens.
 *
 * <pre>
 * { "id": str, "contentType": str (as Stripe.ContentType), "titles": [...], "svgId": hex str?,
 *   "pageId": str?, "isHome": bool?, "appId": str?, "visible": bool?, "enabled": bool? }
 * </pre>
 */
public class NavItem {
    private static final String TAG = "NavItem";

    public final String id;
    public final Stripe.ContentType contentType;
    public final boolean isHome;
    public final String pageId;
    public final String appId;
    /**
     * The icon-font character of the item, 0 when none is configured.
     */
    public final char svgId;
    public final boolean visible;
    public final boolean enabled;
    private final ArrayMap<String, String> titles;
    private final ConfigurationManager configurationManager;

    NavItem(JSONObject json, ConfigurationManager configurationManager) throws JSONException {
        this.id = json.getString("id");
        this.contentType = Stripe.ContentType.getContentType(json.getString("contentType"));
        this.isHome = json.optBoolean("isHome", false);
        this.pageId = json.optString("pageId", null);
        this.appId = json.optString("appId", null);
        this.visible = json.optBoolean("visible", true);
        this.enabled = json.optBoolean("enabled", true);
        this.titles = ConfigurationManager.getStringsForLocales(json.optJSONArray("titles"));
        this.configurationManager = configurationManager;
        char icon = 0;
        String svg = json.optString("svgId", "");
        if (!svg.isEmpty()) {
            try {
                icon = UIUtils.getCharFromHex(svg);
            } catch (NumberFormatException e) {
                icon = 0;
            }
        }
        this.svgId = icon;
    }

    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    /**
     * @return the page this item opens, or null when it names none or the page is unknown.
     */
    public NavigationPage getPage() {
        return pageId == null ? null : configurationManager.getPage(pageId);
    }

    /**
     * The first item of that content type, optionally only among visible and/or enabled items;
     * null when there is none. UNKNOWN (never a type of a kept item) asks for the home item.
     */
    public static NavItem getByContentType(List<NavItem> items, boolean visibleOnly, boolean enabledOnly, Stripe.ContentType contentType) {
        for (NavItem item : items) {
            if ((contentType == Stripe.ContentType.UNKNOWN ? item.isHome : item.contentType == contentType)
                    && (!visibleOnly || item.visible)
                    && (!enabledOnly || item.enabled)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "NavItem{" + id + ", " + contentType + "}";
    }
}
