package com.vallenex.itvfusion.tv.yourtv;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

/**
 * A list row whose cards come from a source that arrives later (a stripe's content): its adapter
 * is a CustomObjectAdapter, refilled in place each time the source delivers.
 */
public class SourcedListRow extends ListRow {

    private static final String TAG = "SourcedListRow";

    public SourcedListRow(ObjectAdapter adapter) {
        super(adapter);
    }

    public SourcedListRow(HeaderItem header, ObjectAdapter adapter) {
        super(header, adapter);
    }

    public CustomObjectAdapter getCustomObjectAdapter() {
        return (CustomObjectAdapter) getAdapter();
    }

    /**
     * Cancels the row refreshes still waiting to run, for a screen that stops.
     */
    public static void removeRunnables() {
        CustomObjectAdapter.cancelPendingReplacements();
    }
}
