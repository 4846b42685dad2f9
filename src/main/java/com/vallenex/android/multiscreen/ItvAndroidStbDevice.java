package com.vallenex.android.multiscreen;

import com.vallenex.android.utils.ItvLog;

/**
 * This device when it is an operator-managed Android set-top box (managed-device login).
 */
public class ItvAndroidStbDevice extends ItvScreenDevice {
    private static final String TAG = ItvAndroidStbDevice.class.getSimpleName();

    public ItvAndroidStbDevice() {
        ItvLog.d(TAG, "screen device: managed STB");
    }

    @Override
    public Type getType() {
        return Type.STB;
    }
}
