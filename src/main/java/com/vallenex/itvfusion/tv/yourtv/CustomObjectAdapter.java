package com.vallenex.itvfusion.tv.yourtv;

import android.os.Handler;
import android.os.Looper;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * An ArrayObjectAdapter whose contents are replaced in place: positions keep their item when it
 * is unchanged, so the focused card and the scroll position survive a refresh. A full refresh
 * rebinds every item (for example to redraw progress bars); it is posted to the main thread so it
 * runs after the layout or scroll pass under way, and a stopped screen cancels it through
 * {@link SourcedListRow#removeRunnables()}.
 */
public class CustomObjectAdapter extends ArrayObjectAdapter {

    private static final String TAG = "CustomObjectAdapter";

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Set<Runnable> PENDING = new HashSet<>();

    private int mVersion;

    public CustomObjectAdapter(Presenter presenter) {
        super(presenter);
    }

    public CustomObjectAdapter(PresenterSelector presenterSelector) {
        super(presenterSelector);
    }

    /**
     * Replaces the contents with items, notifying only the positions that changed.
     */
    public void replaceAll(List items) {
        replaceAll(items, false);
    }

    /**
     * @param refreshAll true to rebind every item, changed or not, on the next main-thread turn.
     */
    public void replaceAll(List items, boolean refreshAll) {
        if (!refreshAll) {
            mVersion++;
            replaceItems(items, false);
            return;
        }
        final List copy = new ArrayList(items);
        final int version = ++mVersion;
        Runnable replacement = new Runnable() {
            @Override
            public void run() {
                PENDING.remove(this);
                if (version == mVersion) {
                    replaceItems(copy, true);
                } else {
                    notifyArrayItemRangeChanged(0, size());
                }
            }
        };
        PENDING.add(replacement);
        HANDLER.post(replacement);
    }

    private void replaceItems(List items, boolean refreshAll) {
        int common = Math.min(size(), items.size());
        for (int i = 0; i < common; i++) {
            Object newItem = items.get(i);
            Object oldItem = get(i);
            if (newItem == null ? oldItem != null : !newItem.equals(oldItem)) {
                replace(i, newItem);
            } else if (refreshAll) {
                notifyArrayItemRangeChanged(i, 1);
            }
        }
        if (size() > items.size()) {
            removeItems(items.size(), size() - items.size());
        } else if (items.size() > common) {
            addAll(common, items.subList(common, items.size()));
        }
    }

    /**
     * Drops the full refreshes not yet run.
     */
    static void cancelPendingReplacements() {
        ItvLog.d(TAG, "Cancelling %d pending replacements", PENDING.size());
        for (Runnable runnable : PENDING) {
            HANDLER.removeCallbacks(runnable);
        }
        PENDING.clear();
    }
}
