package com.vallenex.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Device settings kept in the default shared preferences: each has a key, a default value, a title
 * and a description (string resources; the title id also serves as the id of its settings row)
 * and an isEnabled switch the application sets from its configuration at start.
 */
public enum PreferenceSetting {
    AGAMA_SERVER("pref_agama_server", "", R.string.pref_agama_server, R.string.pref_agama_server_description),
    PLAYER_INITIAL_BITRATE("pref_player_initial_bitrate", "0", R.string.pref_player_initial_bitrate, R.string.pref_player_bitrate_description),
    PLAYER_MINIMUM_BITRATE("pref_player_minimum_bitrate", "0", R.string.pref_player_minimum_bitrate, R.string.pref_player_bitrate_description),
    PLAYER_MAXIMUM_BITRATE("pref_player_maximum_bitrate", "0", R.string.pref_player_maximum_bitrate, R.string.pref_player_bitrate_description),
    PLAYER_INITIAL_BUFFERING_TIME("pref_player_initial_buffering_time", "0", R.string.pref_player_initial_buffering_time, R.string.pref_player_buffering_description),
    PLAYER_PLAYBACK_BUFFERING_TIME("pref_player_playback_buffering_time", "0", R.string.pref_player_playback_buffering_time, R.string.pref_player_buffering_description),
    PLAYER_MAX_BUFFER_TIME("pref_player_max_buffer_time", "0", R.string.pref_player_max_buffer_time, R.string.pref_player_buffering_description),
    PLAYER_DECODER_TYPE("pref_player_decoder_type", "decoder_type_hardware", R.string.pref_player_decoder_type, R.string.pref_player_decoder_type_description),
    VIDEO_SIZING_TYPE("pref_video_sizing_type", "", R.string.pref_video_sizing_type, R.string.pref_video_sizing_type_description),
    INAPP_PIP_ACTIVATE("pref_inapp_pip_activate", "0", R.string.pref_inapp_pip_activate, R.string.pref_inapp_pip_activate_description),
    ENABLE_PLAYER_ANALYTICS_BUTTON("pref_enable_player_analytics", "0", R.string.pref_enable_player_analytics, R.string.pref_enable_player_analytics_description),
    AUTO_SEEK_DELAY_MILLIS("pref_auto_seek_delay_millis", "500", R.string.pref_auto_seek_delay_millis, R.string.pref_auto_seek_delay_millis_description);

    private static final String TAG = "PreferenceSetting";

    public final String key;
    public final String defaultValue;
    public final int title;
    public final int defaultDescription;
    /**
     * Whether the setting is offered on this device; set from the configuration at start.
     */
    public boolean isEnabled = true;

    PreferenceSetting(String key, String defaultValue, int title, int defaultDescription) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.title = title;
        this.defaultDescription = defaultDescription;
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * The stored value, or the default when none is stored.
     */
    public String getValue(Context context) {
        return prefs(context).getString(key, defaultValue);
    }

    /**
     * The value as a number; a value that is not a number counts as the default, and a default
     * that is none as 0.
     */
    public int getValueAsInt(Context context) {
        try {
            return Integer.parseInt(getValue(context).trim());
        } catch (NumberFormatException e) {
            try {
                return Integer.parseInt(defaultValue);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /**
     * "1" and "true" count as true.
     */
    public boolean getValueAsBoolean(Context context) {
        String value = getValue(context);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    public void setValue(Context context, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
