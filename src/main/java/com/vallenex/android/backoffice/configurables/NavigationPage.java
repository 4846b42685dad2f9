package com.vallenex.android.backoffice.configurables;

import com.vallenex.android.PurchasePageItem;

import java.util.Collections;
import java.util.List;

/**
 * A page of the UI configuration (page_item): its stripes, already parsed for the session, and
 * the purchase item when the page is a purchase page.
 *
 * <pre>
 * { "id": str, "stripes": [stripe...], "purchasePageItem": {...}? }
 * </pre>
 */
public class NavigationPage {
    private static final String TAG = "NavigationPage";

    public final String id;
    public final PurchasePageItem purchasePageItem;
    private final List<Stripe> stripes;

    NavigationPage(String id, List<Stripe> stripes, PurchasePageItem purchasePageItem) {
        this.id = id;
        this.stripes = Collections.unmodifiableList(stripes);
        this.purchasePageItem = purchasePageItem;
    }

    public List<Stripe> getStripes() {
        return stripes;
    }

    @Override
    public String toString() {
        return "NavigationPage{" + id + ", " + stripes.size() + " stripes}";
    }
}
