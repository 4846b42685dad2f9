package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

import java.util.Map;

/**
 * The header card shown at the start of a regular {@link Stripe}: whether it is shown, its icon
 * (an icon-font character, 0 for none) and its titles by language code.
 */
public class StripeHeader {
    private static final String TAG = "StripeHeader";

    public final boolean isHeaderItemPresented;
    public final char svgId;
    private final ArrayMap<String, String> titles = new ArrayMap<>();

    StripeHeader(boolean isHeaderItemPresented, Map<String, String> titles, char svgId) {
        this.isHeaderItemPresented = isHeaderItemPresented;
        this.svgId = svgId;
        this.titles.putAll(titles);
    }

    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }
}
