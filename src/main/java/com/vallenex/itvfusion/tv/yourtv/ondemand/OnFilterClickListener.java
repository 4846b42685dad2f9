package com.vallenex.itvfusion.tv.yourtv.ondemand;

import com.vallenex.android.backoffice.vod.VodFilterItem;

/**
 * Receives the click on a VOD filter chip. The "Clear all" chip comes as a filter with id "-1".
 */
public interface OnFilterClickListener {

    void onFilterClicked(VodFilterItem filterItem);
}
