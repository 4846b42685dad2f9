/*
 * Builds the URL-based remote scheduler communicator. instantiate prefers the application context
 * over the one passed in, then hands that context and the priority to the base communicator, with
 * null as the base class's third argument. It has nothing to release on cleanup, and hashClass
 * reports the RemoteSchedulerCommunicator interface.
 */
package com.vallenex.android.remotescheduler;

import android.content.Context;

import com.vallenex.android.AbsUrlCommunicator;
import com.vallenex.android.interfaces.Singleton;

public class RemoteSchedulerUrlCommunicator extends AbsUrlCommunicator implements RemoteSchedulerCommunicator {
    //
    // Private Members
    //

    private static final String TAG = RemoteSchedulerUrlCommunicator.class.getSimpleName();

    //------------------------------------------------------------------
    // Constructor
    //------------------------------------------------------------------

    public static RemoteSchedulerUrlCommunicator instantiate(Context context, int priority) {
        // Falls back to the given context only when getApplicationContext returns null. A null
        // context throws NullPointerException on this line.
        context = (null != context.getApplicationContext()) ? context.getApplicationContext() : context;
        return new RemoteSchedulerUrlCommunicator(context, priority);
    }

    /**
     * Private so that instances are created only through instantiate, which resolves the
     * application context first.
     */
    private RemoteSchedulerUrlCommunicator(Context appContext, int priority) {
        super(appContext, priority, null);
    }

    //------------------------------------------------------------------
    // Abstract Method Implementation
    //------------------------------------------------------------------

    @Override
    public void cleanup() {
        // Nothing to clean
    }

    //------------------------------------------------------------------
    // Abstract and Interface Methods
    //------------------------------------------------------------------

    @Override
    public Class<? extends Singleton> hashClass() {
        // Returns the interface type rather than this concrete class.
        return RemoteSchedulerCommunicator.class;
    }
}
