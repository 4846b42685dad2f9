package com.vallenex.itvfusion.tv.yourtv.ondemand;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.vallenex.android.PagerPromise;
import com.vallenex.android.backoffice.configurables.Stripe;
import com.vallenex.itvfusion.tv.yourtv.R;

import java.util.List;

/**
 * Row presenter of a page ad stripe: one banner card, shown inside the horizontal safe zone,
 * without focus zoom and without the dimming of unselected rows.
 */
public class AdvertisingListRowPresenter extends VodStorefrontFragment.StripeListRowPresenter {
    private static final String TAG = "AdvertisingListRowPresenter";

    private final int safeZone;

    AdvertisingListRowPresenter(Context context, List<Stripe> stripes, PagerPromise<List<Stripe>> stripePager,
                                RowsAdapterProvider adapterProvider) {
        // No focus zoom (0) and no fixed row height (0): the banner card sizes the row.
        super(0, 0, stripes, stripePager, adapterProvider, false);
        safeZone = context.getResources().getDimensionPixelSize(R.dimen.safe_zone);
    }

    @Override
    protected RowPresenter.ViewHolder createRowViewHolder(ViewGroup parent) {
        RowPresenter.ViewHolder holder = super.createRowViewHolder(parent);
        // Set before the row is initialized, so the row keeps these as its left and right
        // paddings.
        HorizontalGridView gridView = ((ListRowPresenter.ViewHolder) holder).getGridView();
        gridView.setPaddingRelative(safeZone, gridView.getPaddingTop(), safeZone, gridView.getPaddingBottom());
        return holder;
    }

    @Override
    public boolean isUsingDefaultListSelectEffect() {
        // The banner keeps its colours whether its row is selected or not.
        return false;
    }
}
