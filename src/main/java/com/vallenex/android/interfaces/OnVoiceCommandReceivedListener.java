package com.vallenex.android.interfaces;

import com.vallenex.android.multiscreen.StbManager;

/**
 * Receives voice commands (search, tune, ...) the multiscreen server sends.
 */
public interface OnVoiceCommandReceivedListener {

    void onVoiceCommandReceived(StbManager.VoiceCommand command);
}
