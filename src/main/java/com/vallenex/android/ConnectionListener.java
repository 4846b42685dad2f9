package com.vallenex.android;

/**
 * Told when the device's internet connection comes or goes.
 */
public interface ConnectionListener {
    void onConnectionChanged(boolean isConnected);
}
