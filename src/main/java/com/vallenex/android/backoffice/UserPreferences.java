/*
 * Keeps the download settings for bitrate, Wi-Fi use and storage location in a private
 * SharedPreferences file named after the customer id, so each customer id has its own store.
 * Setters commit with apply(), which updates memory at once and writes to disk asynchronously.
 */
package com.vallenex.android.backoffice;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class is used for download preferences
 */

public class UserPreferences {
    private static final String KEY_DL_BITRATE = "dl_bitrate";
    private static final String KEY_DL_OVER_WIFI = "dl_over_wifi";
    private static final String KEY_DL_LOCATION = "dl_location";

    private SharedPreferences sharedPreferences;
    private String customerId;

    public UserPreferences(Context applicationContext, String customerId) {
        this.customerId = customerId;
        // The customer id is the preferences file name, so two ids never share settings.
        sharedPreferences = applicationContext.getSharedPreferences(customerId, Context.MODE_PRIVATE);
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * key "dl_bitrate"
     */
    private void setDownloadPreferredBitrate(long bitrate) {
        sharedPreferences.edit().putLong(KEY_DL_BITRATE, bitrate).apply();
    }

    /**
     * key "dl_bitrate"
     */
    private long getDownloadPreferredBitrate() {
        // 0 when no bitrate has been stored.
        return sharedPreferences.getLong(KEY_DL_BITRATE, 0);
    }

    /**
     * key "dl_over_wifi"
     */
    private void setDownloadOverWifi(boolean overWifi) {
        sharedPreferences.edit().putBoolean(KEY_DL_OVER_WIFI, overWifi).apply();
    }

    /**
     * key "dl_over_wifi"
     */
    private boolean getDownloadOverWifi() {
        // true when nothing has been stored.
        return sharedPreferences.getBoolean(KEY_DL_OVER_WIFI, true);
    }

    /**
     * key "dl_location"
     */
    private void setDownloadLocation(String location) {
        sharedPreferences.edit().putString(KEY_DL_LOCATION, location).apply();
    }

    /**
     * key "dl_location"
     */
    private String getDownloadLocation() {
        // null when no location has been stored.
        return sharedPreferences.getString(KEY_DL_LOCATION, null);
    }
}
