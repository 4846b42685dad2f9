/*
 * Page row that pairs a header with the user account its header presenter shows. It copies the
 * header's id as the row id, so both share one identifier, and the user can be swapped later with
 * setCurrentUser.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.PageRow;

import com.vallenex.android.backoffice.UserAccountObject;

public class ProfilePageRow extends PageRow {

    private UserAccountObject currentUser;

    public ProfilePageRow(HeaderItem headerItem, UserAccountObject currentUser) {
        super(headerItem);
        setId(headerItem.getId());
        this.currentUser = currentUser;
    }

    public void setCurrentUser(UserAccountObject currentUser) {
        this.currentUser = currentUser;
    }

    public UserAccountObject getCurrentUser() {
        return currentUser;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
