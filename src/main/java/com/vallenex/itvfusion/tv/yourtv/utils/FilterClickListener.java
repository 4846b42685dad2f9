/*
 * Holds the six values captured when a filter entry is built and, on each click, passes them with
 * the clicked view to a static TvUtils method, which decides what the click does.
 */
package com.vallenex.itvfusion.tv.yourtv.utils;

import android.view.View;
import android.view.ViewGroup;

import com.vallenex.android.backoffice.vod.VodFilterGroup;
import com.vallenex.itvfusion.tv.yourtv.ondemand.OnFilterClickListener;

// Click listener for a generated filter entry; forwards to TvUtils with the captured values.
public final class FilterClickListener implements View.OnClickListener {
    public final int firstValue;
    public final int secondValue;
    public final boolean flag;
    public final ViewGroup parent;
    public final VodFilterGroup filterGroup;
    public final OnFilterClickListener listener;

    /**
     * Values are stored as given and never change, so every click on the same entry forwards
     * identical arguments; only the view argument varies.
     */
    public FilterClickListener(int firstValue, int secondValue, boolean flag, ViewGroup parent, VodFilterGroup filterGroup, OnFilterClickListener listener) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.flag = flag;
        this.parent = parent;
        this.filterGroup = filterGroup;
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        TvUtils._lambda$generateFilterList$0(this.firstValue, this.secondValue, this.flag, this.parent, this.filterGroup, this.listener, view);
    }
}
