package com.vallenex.android.backoffice;

import com.vallenex.android.PagerPromise;

import java.util.concurrent.TimeUnit;

/**
 * How long data fetched from the back office may be reused before it must be fetched again.
 * DEFAULT is the lifetime of lists that carry no lifetime of their own. A Parent is something
 * whose children are loaded in pages and can be dropped to be loaded again.
 */
public class Cacheable {
    private static final String TAG = Cacheable.class.getSimpleName();

    /**
     * Holder of paged children (a stripe, a category).
     */
    public interface Parent<T> {
        /**
         * True when the loaded children are older than ttlMillis (or none were loaded).
         */
        boolean isExpired(long ttlMillis);

        /**
         * Drops the loaded children; the next getPagingPromise() loads them again.
         */
        void invalidateChildren();

        PagerPromise<T> getPagingPromise();
    }

    public static final Cacheable DEFAULT = new Cacheable(TimeUnit.MINUTES.toMillis(15));

    private final long maxAgeMillis;

    public Cacheable(long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
    }

    public long getMaxAgeMillis() {
        return maxAgeMillis;
    }

    /**
     * True when data received at responseTimeMillis (System.currentTimeMillis() then) is older
     * than the lifetime.
     */
    public boolean isExpired(long responseTimeMillis) {
        return System.currentTimeMillis() - responseTimeMillis > maxAgeMillis;
    }
}
