package com.vallenex.android.interfaces;

/**
 * Data block behind {@link VodAsset}: the series link of the asset.
 */
public interface VodAssetUnit {

    String getSeriesUri();

    void setSeriesUri(String seriesUri);
}
