package com.vallenex.android.interfaces;

/**
 * A season of a series; season numbers start at 1, 0 or less means unnumbered.
 */
public interface Seasoned {

    int getSeasonNumber();
}
