package com.vallenex.itvfusion.tv.yourtv;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.leanback.widget.DetailsOverviewLogoPresenter;
import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.utils.ItvLog;

/**
 * The details row of the details screen: leanback's full width details overview (poster, the
 * description presenter, actions) over a transparent background, so the screen's own background
 * shows through. onUpdateItem binds the description again when the content changed in place.
 */
public class DetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    private static final String TAG = "DetailsOverviewRowPresenter";

    private final Presenter detailsPresenter;
    private ViewHolder boundHolder;

    public DetailsOverviewRowPresenter(Context context, Presenter detailsPresenter, DetailsOverviewLogoPresenter logoPresenter) {
        super(detailsPresenter, logoPresenter);
        this.detailsPresenter = detailsPresenter;
        setBackgroundColor(ContextCompat.getColor(context, R.color.details_overview_background));
    }

    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder holder, Object item) {
        super.onBindRowViewHolder(holder, item);
        boundHolder = (ViewHolder) holder;
    }

    @Override
    protected void onUnbindRowViewHolder(RowPresenter.ViewHolder holder) {
        if (holder == boundHolder) {
            boundHolder = null;
        }
        super.onUnbindRowViewHolder(holder);
    }

    /**
     * Binds the description of the row again with the row's item (e.g. after the item's state
     * changed without the item being replaced). Nothing happens while the row is not shown.
     */
    public void onUpdateItem(DetailsOverviewRow row) {
        if (boundHolder == null || boundHolder.getRow() != row || row.getItem() == null) {
            return;
        }
        ItvLog.d(TAG, "onUpdateItem() " + row.getItem());
        Presenter.ViewHolder description = boundHolder.getDetailsDescriptionViewHolder();
        detailsPresenter.onUnbindViewHolder(description);
        detailsPresenter.onBindViewHolder(description, row.getItem());
    }
}
