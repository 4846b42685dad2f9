package com.vallenex.android.interfaces;

import com.vallenex.android.multiscreen.StbManager;

/**
 * Receives resync commands (account, device, channels, PPV, ...) the multiscreen server sends.
 */
public interface OnResyncCommandReceivedListener {

    void onResyncCommandReceived(StbManager.ResyncCommand command);
}
