package com.vallenex.android.third_party.dynatrace;

import com.vallenex.android.utils.ItvLog;

/**
 * Starts Dynatrace monitoring of the app. The Dynatrace agent (an outside, proprietary SDK) is not
 * part of this build and is not rebuilt: init() only records in the log that no monitoring agent
 * runs; nothing is sent anywhere.
 */
public class DynatraceInitializerImpl {
    private static final String TAG = DynatraceInitializerImpl.class.getSimpleName();

    public void init() {
        ItvLog.i(TAG, "Dynatrace agent not part of this build: no monitoring started");
    }
}
