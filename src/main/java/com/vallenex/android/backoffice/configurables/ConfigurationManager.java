package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.ItvSession;
import com.vallenex.android.PurchasePageItem;
import com.vallenex.android.backoffice.ItvEdgeManager;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UI configuration of the back office: the navigation panel (nav_panel_all) and the pages
 * with their stripes (page_item). {@link #load()} fetches and parses both; it blocks, so it runs
 * off the main thread, once the session's managers exist (stripes are parsed against them).
 * <p>
 * Localized strings come as a list of {"locale": language code, "value": text}.
 */
public class ConfigurationManager {
    private static final String TAG = "ConfigurationManager";

    private static final String NAV_ITEMS_TAG = "navItems";
    private static final String PAGES_TAG = "pages";
    private static final String LOCALE_TAG = "locale";
    private static final String VALUE_TAG = "value";

    private final ItvSession session;
    private final ItvEdgeManager edge;

    private volatile List<NavItem> navigation = Collections.emptyList();
    private volatile Map<String, NavigationPage> pages = Collections.emptyMap();

    public ConfigurationManager(ItvSession session, ItvEdgeManager edge) {
        this.session = session;
        this.edge = edge;
    }

    /**
     * Fetches the navigation panel and the pages and parses them. Items or stripes that fail to
     * parse are left out; a page whose stripes all fail stays, empty.
     */
    public void load() throws Exception {
        JSONObject pagesJson = edge.getConfiguration(ItvEdgeManager.PAGE_ITEM_PATH);
        Map<String, NavigationPage> newPages = new LinkedHashMap<>();
        JSONArray pageArray = pagesJson.optJSONArray(PAGES_TAG);
        for (int i = 0; pageArray != null && i < pageArray.length(); i++) {
            JSONObject pageJson = pageArray.optJSONObject(i);
            if (pageJson == null) {
                continue;
            }
            try {
                NavigationPage page = parsePage(pageJson);
                newPages.put(page.id, page);
            } catch (JSONException e) {
                ItvLog.w(TAG, "Ignore page " + pageJson, e);
            }
        }
        pages = newPages;

        JSONObject navJson = edge.getConfiguration(ItvEdgeManager.NAV_PANEL_PATH);
        List<NavItem> newNavigation = new ArrayList<>();
        JSONArray navArray = navJson.optJSONArray(NAV_ITEMS_TAG);
        for (int i = 0; navArray != null && i < navArray.length(); i++) {
            JSONObject itemJson = navArray.optJSONObject(i);
            if (itemJson == null) {
                continue;
            }
            try {
                NavItem item = new NavItem(itemJson, this);
                if (item.contentType == Stripe.ContentType.UNKNOWN) {
                    ItvLog.d(TAG, "Ignore nav item of unknown type " + itemJson);
                    continue;
                }
                newNavigation.add(item);
            } catch (JSONException e) {
                ItvLog.w(TAG, "Ignore nav item " + itemJson, e);
            }
        }
        navigation = Collections.unmodifiableList(newNavigation);
        ItvLog.d(TAG, "Loaded %d nav items and %d pages", newNavigation.size(), newPages.size());
    }

    private NavigationPage parsePage(JSONObject pageJson) throws JSONException {
        String id = pageJson.getString("id");
        List<Stripe> stripes = new ArrayList<>();
        JSONArray stripeArray = pageJson.optJSONArray("stripes");
        for (int i = 0; stripeArray != null && i < stripeArray.length(); i++) {
            JSONObject stripeJson = stripeArray.optJSONObject(i);
            if (stripeJson != null) {
                Stripe stripe = Stripe.parseStripe(stripeJson, session);
                if (stripe != null) {
                    stripes.add(stripe);
                }
            }
        }
        JSONObject purchaseJson = pageJson.optJSONObject("purchasePageItem");
        PurchasePageItem purchasePageItem = purchaseJson != null ? new PurchasePageItem(purchaseJson) : null;
        return new NavigationPage(id, stripes, purchasePageItem);
    }

    /**
     * The navigation panel items in configured order; empty before {@link #load()}.
     */
    public List<NavItem> getNavigation() {
        return navigation;
    }

    /**
     * @return the page with that id, or null when it is not configured.
     */
    public NavigationPage getPage(String pageId) {
        return pageId == null ? null : pages.get(pageId);
    }

    /**
     * The configured pages; empty before {@link #load()}.
     */
    public Collection<NavigationPage> getPages() {
        return pages.values();
    }

    /**
     * @return the first navigation item that opens that page, or null.
     */
    public NavItem getNavItemByPageId(String pageId) {
        if (pageId == null) {
            return null;
        }
        for (NavItem item : navigation) {
            if (pageId.equals(item.pageId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Reads [{"locale": "en", "value": "Movies"}, ...] into a map by language code. A null array
     * gives an empty map; entries without a locale are skipped.
     */
    public static ArrayMap<String, String> getStringsForLocales(JSONArray localized) {
        ArrayMap<String, String> strings = new ArrayMap<>();
        for (int i = 0; localized != null && i < localized.length(); i++) {
            JSONObject entry = localized.optJSONObject(i);
            if (entry != null && entry.has(LOCALE_TAG)) {
                strings.put(entry.optString(LOCALE_TAG), entry.optString(VALUE_TAG));
            }
        }
        return strings;
    }
}
