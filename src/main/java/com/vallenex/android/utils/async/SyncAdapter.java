package com.vallenex.android.utils.async;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Bridges promises to blocking code running on background threads (pipelines, sync services,
 * page factories): waits for a promise and returns its value or throws its failure.
 * Never call it on the main thread, which delivers the UI callbacks.
 */
public final class SyncAdapter {
    private static final String TAG = "SyncAdapter";

    /**
     * How long {@link #valueForPromise} waits before giving up.
     */
    private static final long TIMEOUT_SECONDS = 30;

    private SyncAdapter() {
    }

    /**
     * Starts the promise if needed and blocks until it has a result.
     *
     * @throws ExecutionException   the promise failed; the cause is its exception
     * @throws TimeoutException     no result within {@link #TIMEOUT_SECONDS}
     * @throws InterruptedException the waiting thread was interrupted
     */
    public static <T> T valueForPromise(Promise<T> promise) throws InterruptedException, ExecutionException, TimeoutException {
        return promise.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }
}
