/*
 * Lists the settings tiles, each with an icon, a label and a flag; only entries whose flag is true
 * are shown in the row.
 */
package com.vallenex.itvfusion.tv.yourtv.settings.setting

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.vallenex.itvfusion.tv.yourtv.R
import com.vallenex.itvfusion.tv.yourtv.settings.DebugSettingsFragment

enum class Setting(@DrawableRes val iconRes: Int, @StringRes val textRes: Int, val enabled: Boolean ) {
    DEVICE_SETTINGS(
        R.drawable.ic_device_settings,
        R.string.device_settings,
        true
    ),
    NETWORK_SETTINGS(
        R.drawable.ic_settings_network,
        R.string.network_settings,
        true
    ),
    ABOUT(
        R.drawable.ic_about_page,
        R.string.about_page,
        true
    ),
    DEBUG_SETTINGS(
        R.drawable.ic_debug,
        R.string.debug_settings,
        DebugSettingsFragment.isEnabled()
    );
}
