package com.vallenex.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks shared by the app and the core library.
 */
public class SharedUtils {

    private static final String TAG = "SharedUtils";

    private SharedUtils() {
    }

    /**
     * True when the active network is connected and can carry data.
     */
    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active network is connected or on its way to being connected.
     */
    public static boolean isConnectedOrConnectingToInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnectedOrConnecting();
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            ItvLog.w(TAG, "no connectivity service");
            return null;
        }
        return cm.getActiveNetworkInfo();
    }
}
