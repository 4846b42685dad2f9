package com.vallenex.android.multiscreen;

import com.vallenex.android.utils.ItvLog;

/**
 * This device when it is a stationary Android TV the user installed the app on (not managed by
 * the operator).
 */
public class ItvAndroidStationaryDevice extends ItvScreenDevice {
    private static final String TAG = ItvAndroidStationaryDevice.class.getSimpleName();

    public ItvAndroidStationaryDevice() {
        ItvLog.d(TAG, "screen device: stationary Android TV");
    }

    @Override
    public Type getType() {
        return Type.STATIONARY;
    }
}
