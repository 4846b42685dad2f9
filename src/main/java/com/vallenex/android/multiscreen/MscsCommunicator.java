package com.vallenex.android.multiscreen;

import com.vallenex.android.interfaces.Communicator;

/**
 * The HTTP client of the multiscreen server (the "mscs" end point of the session), which
 * StbManager long-polls for the commands other screens and the operator send to this device.
 */
public interface MscsCommunicator extends Communicator {
}
