package com.vallenex.itvfusion.tv.yourtv;

import android.view.KeyEvent;

/**
 * A screen that can handle the back key itself before the activity does.
 */
public interface BackNavigation {

    /**
     * @return true if the back key was consumed by this screen.
     */
    boolean handleBackKey();

    /**
     * A key the screen handles itself before the activity does (e.g. record on a details page).
     *
     * @return true if the key was consumed by this screen.
     */
    default boolean customKeyEventHandle(int keyCode, KeyEvent event) {
        return false;
    }
}
