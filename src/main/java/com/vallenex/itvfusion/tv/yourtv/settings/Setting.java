/*
 * Entries of the settings row, each with an icon, a label and an enabled switch that
 * SettingsFragment filters on.
 */
package com.vallenex.itvfusion.tv.yourtv.settings;

import com.vallenex.itvfusion.tv.yourtv.R;

public enum Setting {
    SWITCH_USER(R.drawable.ic_switch_user, R.string.switch_user, true),
    DEVICE_SETTINGS(R.drawable.ic_device_settings, R.string.device_settings, true),
    ABOUT_PAGE(R.drawable.ic_about_page, R.string.about_page, true),
    LOGOUT(R.drawable.ic_logout, R.string.logout, true),
    /**
     * Its enabled state is whatever DebugSettingsFragment.isEnabled() returns when the enum is
     * initialized.
     */
    DEBUG_SETTINGS(R.drawable.ic_debug, R.string.debug_settings, DebugSettingsFragment.isEnabled());

    public final int iconRes;
    public final int textRes;
    /**
     * Mutable: SettingsFragment sets DEVICE_SETTINGS to true before filtering.
     */
    public boolean enabled;

    Setting(int iconRes, int textRes, boolean enabled) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.enabled = enabled;
    }
}
