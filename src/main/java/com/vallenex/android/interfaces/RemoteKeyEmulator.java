package com.vallenex.android.interfaces;

import com.vallenex.android.constants.ItvScreenRemoteKey;

/**
 * Plays a remote-control key sent from another screen as if it was pressed on this device.
 */
public interface RemoteKeyEmulator {

    void emulateKey(ItvScreenRemoteKey key);
}
