/*
 * Wraps a value known in advance as a Future that is always done and never cancelled, so both get
 * methods return it at once without blocking.
 */
package com.vallenex.android.utils.async;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A {@link Future} whose value is already there: {@link #get()} returns it at once.
 */
public class Present<T> implements Future<T> {
    private static final String TAG = "Present";

    private final T value;

    public Present(T value) {
        this.value = value;
    }

    /**
     * Always fails, because there is no work left to stop; mayInterruptIfRunning has no effect.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return true;
    }

    @Override
    public T get() {
        return value;
    }

    /**
     * The timeout and unit are ignored.
     */
    @Override
    public T get(long timeout, TimeUnit unit) {
        return value;
    }
}
