/*
 * Presents the program guide as a single focusable grid row in a Leanback list. Each view is built
 * with the session's current channel lineup and a card background. Binding does nothing, so a row
 * shows whatever lineup existed when its view was created.
 */
package com.vallenex.itvfusion.tv.yourtv.tv;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.vallenex.android.ItvSession;
import com.vallenex.android.backoffice.tv.EpgDataManager;
import com.vallenex.itvfusion.tv.yourtv.R;
import com.vallenex.itvfusion.tv.yourtv.SingleActivity;

/**
 * Presenter for home/epg.
 */
public class EpgViewPresenter extends Presenter {
    private SingleActivity activity;
    private EpgDataManager manager;

    /**
     * Holds only the grid view; no item data is kept.
     */
    private static class EpgVH extends Presenter.ViewHolder {
        public EpgVH(View aItemView) {
            super(aItemView);
        }
    }

    public EpgViewPresenter(SingleActivity aActivity, EpgDataManager dataManager) {
        manager = dataManager;
        activity = aActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        GridView epg = (GridView)LayoutInflater.from(parent.getContext()).inflate(R.layout.epg_item, parent, false);

        epg.setFocusable(true);
        epg.setFocusableInTouchMode(true);
        epg.setBackgroundColor(parent.getResources().getColor(R.color.card_background));
        
        // The lineup is read from the session's EPG when the view is created, not when it is
        // bound.
        epg.setChannelData(ItvSession.getInstance().getEpg().getChannelLineup());
        return new EpgVH(epg);
    }

    @Override
    public void onBindViewHolder(ViewHolder aViewHolder, Object aItem) {
        
    }

    @Override
    public void onUnbindViewHolder(ViewHolder aViewHolder) {

    }
}
