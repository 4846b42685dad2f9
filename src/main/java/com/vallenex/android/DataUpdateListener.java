package com.vallenex.android;

import com.vallenex.android.interfaces.CommonInfo;

/**
 * Told when a data manager has new data (or failed to get it). aType names the content the change
 * concerns, or is null for the manager's data as a whole.
 */
public interface DataUpdateListener {
    void onDataManagerUpdate(AbsDataManager aData, CommonInfo aType, Exception aE);
}
