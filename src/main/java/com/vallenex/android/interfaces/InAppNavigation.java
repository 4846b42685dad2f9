package com.vallenex.android.interfaces;

/**
 * Marks an activity whose stop is a move inside the app, not the app going to the background.
 */
public interface InAppNavigation {
}
