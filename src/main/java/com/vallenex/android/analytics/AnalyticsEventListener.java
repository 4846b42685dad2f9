package com.vallenex.android.analytics;

import com.vallenex.android.interfaces.Playable;

/**
 * The user actions a screen reports to analytics.
 */
public interface AnalyticsEventListener {

    void onLogin();

    void onLogout();

    /** The user bought (or got for free) the playable. */
    void onVodPurchase(Playable playable);
}
