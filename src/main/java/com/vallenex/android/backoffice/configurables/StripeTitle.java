package com.vallenex.android.backoffice.configurables;

import androidx.collection.ArrayMap;

import com.vallenex.android.utils.UIUtils;

import java.util.Map;

/**
 * The title of a {@link Stripe}: whether it is shown and its text by language code.
 */
public class StripeTitle {
    private static final String TAG = "StripeTitle";

    public final boolean isShown;
    private final ArrayMap<String, String> titles = new ArrayMap<>();

    StripeTitle(boolean isShown, Map<String, String> titles) {
        this.isShown = isShown;
        this.titles.putAll(titles);
    }

    /**
     * @return the title in the current language, or null when there is none.
     */
    public String getTitle() {
        return UIUtils.getStringForCurrentLocale(titles);
    }

    public String getTitleForLanguageCode(String languageCode) {
        return titles.get(languageCode);
    }

    public void setTitles(Map<String, String> titles) {
        this.titles.clear();
        this.titles.putAll(titles);
    }
}
