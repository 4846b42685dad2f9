package com.vallenex.android.multiscreen;

import java.net.InetAddress;

/**
 * A screen of the multiscreen family: this device or a peer on the local network, with the kind
 * of device it is and the address local commands (UDP 7878) are sent to.
 */
public abstract class ItvScreenDevice {
    private static final String TAG = ItvScreenDevice.class.getSimpleName();

    /**
     * The kinds of screen.
     */
    public enum Type {
        /** An operator-managed set-top box. */
        STB,
        /** A TV or box the user installed the app on. */
        STATIONARY
    }

    private volatile InetAddress mAddress;

    protected ItvScreenDevice() {
    }

    public abstract Type getType();

    /**
     * The address of the device on the local network; for this device, the one StbManager found
     * when it started (null before).
     */
    public InetAddress getAddress() {
        return mAddress;
    }

    public void setAddress(InetAddress address) {
        mAddress = address;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + getType() + ", " + mAddress + "}";
    }
}
