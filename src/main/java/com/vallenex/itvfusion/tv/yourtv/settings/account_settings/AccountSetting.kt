package com.vallenex.itvfusion.tv.yourtv.settings.account_settings

import com.vallenex.itvfusion.tv.yourtv.R

/**
 * Lists the account menu entries, each with its icon, its label resource and a flag that
 * fillAdapter uses to filter the entry.
 */
enum class AccountSetting(val iconRes: Int, val textRes: Int, val enabled: Boolean ) {
    MY_PROFILE(R.drawable.ic_my_profile, R.string.my_profile, true),
    USER_SETTINGS(R.drawable.ic_switch_user, R.string.user_settings, true),
    LOG_OUT(R.drawable.ic_logout, R.string.login_btn_log_out, true),
}
