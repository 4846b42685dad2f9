package com.vallenex.android.multiscreen;

import com.vallenex.android.interfaces.OnCommandReceivedListener;
import com.vallenex.android.interfaces.Singleton;

import java.lang.ref.WeakReference;

/**
 * Base of the multiscreen communicators that talk straight to peer screens on the local network
 * (LocalMseCommunicator: plain-text UDP on port 7878). The commands read from peers go to one
 * listener, held weakly so a communicator never keeps a screen alive.
 */
public abstract class AbsMseCommunicator implements Singleton {
    private static final String TAG = AbsMseCommunicator.class.getSimpleName();

    protected volatile WeakReference<OnCommandReceivedListener> mListenerRef;

    /**
     * Sets the listener that gets every command read from a peer (null: commands are dropped).
     */
    public void setOnCommandReceivedListener(OnCommandReceivedListener listener) {
        mListenerRef = listener != null ? new WeakReference<>(listener) : null;
    }

    /**
     * Sends a command to a peer after delay milliseconds (0: at once).
     */
    public abstract void sendCommandDelayed(ItvScreenDevice device, String command, boolean expectResponse, int delay);

    @Override
    public Class<? extends Singleton> hashClass() {
        return AbsMseCommunicator.class;
    }
}
