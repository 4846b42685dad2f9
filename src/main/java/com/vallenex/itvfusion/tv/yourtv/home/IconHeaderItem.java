/*
 * Leanback header item that may carry an icon resource id or a NavItem, plus an active flag, and
 * turns either into a Drawable for the header view. A NavItem takes precedence: getDrawable builds
 * a text drawable from its svgId, otherwise loads the icon resource, and returns null when neither
 * is set.
 */
package com.vallenex.itvfusion.tv.yourtv.home;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.leanback.widget.HeaderItem;

import com.vallenex.android.backoffice.configurables.NavItem;
import com.vallenex.android.widget.TextDrawable;
import com.vallenex.itvfusion.tv.yourtv.R;

public class IconHeaderItem extends HeaderItem {

    private static final String TAG = IconHeaderItem.class.getSimpleName();

    /**
     * Sentinel meaning no icon resource; getDrawable skips resource loading when it sees this
     * value.
     */
    public static final int ICON_NONE = -1;

    private int mIconResId = ICON_NONE;
    private NavItem mNavItem;
    private boolean isActive;

    public IconHeaderItem(long id, String name) {
        super(id, name);
    }

    /**
     * Shared by the public constructors: the resource-id one passes a null NavItem, the NavItem
     * one passes ICON_NONE.
     */
    private IconHeaderItem(long id, String name, int iconResId, NavItem navItem) {
        super(id, name);
        mIconResId = iconResId;
        mNavItem = navItem;
    }

    public IconHeaderItem(String name) {
        super(name);
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public IconHeaderItem(long id, String name, int iconResId) {
        this(id, name, iconResId, null);
    }

    public IconHeaderItem(long id, String name, NavItem navItem) {
        this(id, name, ICON_NONE, navItem);
    }

    private int getIconResId() {
        return mIconResId;
    }

    public void setIconResId(int mIconResId) {
        this.mIconResId = mIconResId;
    }

    public Drawable getDrawable(Context context) {
        if (mNavItem != null) {
            // Renders the svgId as text, with separate normal and selected colors, and is built
            // anew on each call.
            Drawable drawable = new TextDrawable(context, String.valueOf(mNavItem.svgId), R.color.header_item_text_color, R.color.header_item_text_color_selected);
            return drawable;
        }
        if (getIconResId() != ICON_NONE) {
            return context.getDrawable(getIconResId());
        }
        return null;
    }

    public NavItem getNavItem() {
        return mNavItem;
    }
}
