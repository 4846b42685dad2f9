package com.vallenex.android.interfaces;

import java.net.InetAddress;

/**
 * Receives the text commands a multiscreen communicator reads from a peer.
 */
public interface OnCommandReceivedListener {

    /**
     * @param sender the peer address
     * @param command the command text
     * @param source the communicator class the command came through
     * @return the answer to send back to the peer, or null for none
     */
    String onCommandReceived(InetAddress sender, String command, Class<?> source);
}
