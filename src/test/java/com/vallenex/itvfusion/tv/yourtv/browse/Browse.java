package com.vallenex.itvfusion.tv.yourtv.browse;

import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;
import java.util.function.Predicate;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vallenex.android.interfaces.CommonInfo;
import com.vallenex.itvfusion.tv.yourtv.AppDriver;
import com.vallenex.itvfusion.tv.yourtv.ondemand.VodStorefrontFragment;
import com.vallenex.itvfusion.tv.yourtv.settings.Steps;

/** Steps the browse tests share: log in and pick a profile, pick a nav item, click a card. */
public final class Browse {

    private Browse() {
    }

    /** Logs in as demo, picks the profile Alex on the account list and waits for the home rows. */
    static AppDriver home() throws Exception {
        return home(data -> { });
    }

    /** As {@link #home()}, with the stand-in's catalogue changed first (the login reads it). */
    static AppDriver home(Consumer<JsonObject> data) throws Exception {
        AppDriver app = new AppDriver();
        data.accept(app.backOffice.data);
        Steps.home(app);
        app.waitUntil("home rows", () -> app.findText("Featured") != null || app.findText("New movies") != null);
        return app;
    }

    /**
     * Selects the page's first row whose items match, once it is there and shown; returns its
     * position. The rows fill in any order, and one that arrives above the selected row stays scrolled out.
     */
    public static int selectRow(AppDriver app, VodStorefrontFragment page, String what, Predicate<ObjectAdapter> items) {
        int[] at = {-1};
        app.waitUntil(what, () -> {
            for (int i = 0; i < page.getAdapter().size(); i++) {
                Object row = page.getAdapter().get(i);
                if (row instanceof ListRow && items.test(((ListRow) row).getAdapter())) {
                    page.setSelectedPosition(at[0] = i);
                    return page.getRowViewHolder(i) != null;
                }
            }
            return false;
        });
        return at[0];
    }

    /** Waits for a shown card of the item, or of the item with that title, and clicks it. */
    public static void click(AppDriver app, Object title) {
        app.waitUntil("a card of " + title, () -> card(app.activity.getWindow().getDecorView(), title) != null);
        card(app.activity.getWindow().getDecorView(), title).performClick();
        app.idle();
    }

    /** The shown card of the item, or of the item with that title, under root, or null. */
    public static View card(View root, Object title) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder vh = list.getChildViewHolder(list.getChildAt(i));
                if (vh instanceof ItemBridgeAdapter.ViewHolder) {
                    Object item = ((ItemBridgeAdapter.ViewHolder) vh).getItem();
                    if (item == title || item instanceof CommonInfo && title.equals(((CommonInfo) item).getTitle())) {
                        return ((ItemBridgeAdapter.ViewHolder) vh).getViewHolder().view;
                    }
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = card(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
