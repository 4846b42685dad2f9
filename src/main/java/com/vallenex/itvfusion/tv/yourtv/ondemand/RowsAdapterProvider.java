package com.vallenex.itvfusion.tv.yourtv.ondemand;

import androidx.leanback.widget.ObjectAdapter;

/**
 * Gives row presenters the adapter that holds all rows of the page, so a row can look at its
 * neighbours (e.g. the row above it) while it is bound.
 */
public interface RowsAdapterProvider {

    /**
     * The adapter of the page's rows, or null while the page has none.
     */
    ObjectAdapter getRowsAdapter();
}
