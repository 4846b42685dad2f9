package com.vallenex.android.interfaces;

/**
 * A screen that can reload its content on request (after a resync, a profile change, ...).
 */
public interface Refreshable {

    void refresh();
}
