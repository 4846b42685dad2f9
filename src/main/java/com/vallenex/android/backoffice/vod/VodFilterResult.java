package com.vallenex.android.backoffice.vod;

import com.vallenex.android.interfaces.CommonInfo;

import java.util.List;

/**
 * One answer of a filtered VOD query: the assets found (accumulated over the pages loaded so far),
 * the filters that produced them and the total count the back office reported.
 */
public class VodFilterResult {
    private static final String TAG = "VodFilterResult";

    private final List<CommonInfo> filteredVodList;
    private final List<VodFilterItem> activeVodFilters;
    private final int totalCount;

    public VodFilterResult(List<CommonInfo> filteredVodList, List<VodFilterItem> activeVodFilters, int totalCount) {
        this.filteredVodList = filteredVodList;
        this.activeVodFilters = activeVodFilters;
        this.totalCount = totalCount;
    }

    public List<CommonInfo> getFilteredVodList() {
        return filteredVodList;
    }

    public List<VodFilterItem> getActiveVodFilters() {
        return activeVodFilters;
    }

    /**
     * The number of assets matching the filters on the server, or -1 when unknown.
     */
    public int getTotalCount() {
        return totalCount;
    }
}
