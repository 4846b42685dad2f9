package com.vallenex.android.remotescheduler;

import com.vallenex.android.interfaces.Communicator;

/**
 * The HTTP client of the remote scheduler (the "rs" end point, network recordings), kept by the
 * application under this interface.
 */
public interface RemoteSchedulerCommunicator extends Communicator {
}
