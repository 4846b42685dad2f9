/*
 * A leanback HeaderItem that also carries an icon resource id and an active flag. Only the (id,
 * name, boolean) constructor sets isActive; the other constructors leave it false, and the
 * name-only one leaves the icon at 0.
 */
package com.vallenex.itvfusion.tv.yourtv.player;

import androidx.leanback.widget.HeaderItem;

public class SubtitleHeaderItem extends HeaderItem {

    private int mIconResId;
    private boolean isActive = false;

    public SubtitleHeaderItem(long id, String name, boolean isSelected) {
        super(id, name);
        this.isActive = isSelected;
    }

    public SubtitleHeaderItem(long id, String name, int iconResId) {
        super(id, name);
        this.mIconResId = iconResId;
    }

    public SubtitleHeaderItem(String name) {
        super(name);
    }

    public SubtitleHeaderItem(long id, String name) {
        // With no icon given, the icon id is -1.
        this(id, name, -1);
    }

    public int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int iconResId) {
        this.mIconResId = iconResId;
    }

    public boolean isActive() {
        return isActive;
    }
}
