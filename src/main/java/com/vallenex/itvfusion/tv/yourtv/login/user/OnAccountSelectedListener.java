package com.vallenex.itvfusion.tv.yourtv.login.user;

import com.vallenex.android.backoffice.UserAccountObject;

/**
 * Told when an account tile of the account list is clicked.
 */
public interface OnAccountSelectedListener {

    /**
     * @param user               the clicked account; an empty account id is the "add user" tile
     * @param inSettingsEditMode true when the edit area under the avatar was clicked, false for
     *                           the avatar itself
     */
    void onAccountClicked(UserAccountObject user, boolean inSettingsEditMode);
}
