package com.vallenex.android;

import android.os.AsyncTask;

/**
 * An AsyncTask that runs on the shared thread pool, so several tasks run side by side instead of
 * one after another as plain {@link AsyncTask#execute} would.
 */
@SuppressWarnings("deprecation")
public abstract class ParallelTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = "ParallelTask";

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> exec(Params... params) {
        return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
