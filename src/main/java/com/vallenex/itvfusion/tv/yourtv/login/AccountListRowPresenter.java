/*
 * Leanback list-row presenter that remembers the most recent row view holder it created, so
 * callers can reach that row's views afterwards; getCreatedRowViewHolder returns null before any
 * row is created.
 */
package com.vallenex.itvfusion.tv.yourtv.login;

import android.view.ViewGroup;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

public class AccountListRowPresenter extends ListRowPresenter {

    private RowPresenter.ViewHolder viewHolder;

    public AccountListRowPresenter(int zoomFactor, boolean useFocusDimmer) {
        super(zoomFactor, useFocusDimmer);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        viewHolder = super.createRowViewHolder(parent);
        return viewHolder;
    }

    public RowPresenter.ViewHolder getCreatedRowViewHolder() {
        return viewHolder;
    }
}
