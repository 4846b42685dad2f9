package com.vallenex.android.interfaces.impl;

import com.vallenex.android.interfaces.VodAssetUnit;

/**
 * Plain holder of a {@link VodAssetUnit}.
 */
public class VodAssetImpl implements VodAssetUnit {
    private static final String TAG = "VodAssetImpl";

    private String mSeriesUri;

    public VodAssetImpl() {
    }

    /**
     * Copies another unit; a null source gives a standalone asset.
     */
    public VodAssetImpl(VodAssetUnit other) {
        if (other != null) {
            mSeriesUri = other.getSeriesUri();
        }
    }

    @Override
    public String getSeriesUri() {
        return mSeriesUri;
    }

    @Override
    public void setSeriesUri(String seriesUri) {
        mSeriesUri = seriesUri;
    }
}
