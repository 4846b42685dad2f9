/*
 * Each request subscribes a fresh callback to every member; the callbacks fill a results array
 * slot by slot, and the one that fills the last empty slot passes a copy to combine, which settles
 * this promise from the combiner's future. The lock on this object guards links and results, while
 * calls into members and the combiner run outside it.
 */
package com.vallenex.android.utils.async;

import com.vallenex.android.utils.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * A promise made from several promises: it requests all of them, waits until every one has a
 * result (value or failure), then hands their results, in list order, as finished futures to the
 * combiner, whose returned future gives this promise's value (or failure). A member that gives a
 * new result later makes the group combine again.
 */
public class PromiseGroup<T, S> extends Promise<T> {
    private static final String TAG = "PromiseGroup";

    private final Functions.FN<Future<T>, Future<S>> combiner;
    /**
     * Copied from the caller's list; index i here matches index i in links and results.
     */
    private final List<Promise<S>> members;
    private final List<Subscription<S>> links = new ArrayList<>();
    /**
     * A null slot means that member has no result yet for the current request.
     */
    private Result<S>[] results;

    public PromiseGroup(Functions.FN<Future<T>, Future<S>> combiner, List<? extends Promise<S>> promises) {
        super(null);
        this.combiner = combiner;
        this.members = new ArrayList<>(promises);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void doRequest(Pipeline.Priority priority) {
        List<Subscription<S>> newLinks = new ArrayList<>();
        List<Subscription<S>> oldLinks;
        synchronized (this) {
            oldLinks = new ArrayList<>(links);
            links.clear();
            results = new Result[members.size()];
            for (int i = 0; i < members.size(); i++) {
                newLinks.add(new Subscription<>(memberCallback(i), true, true));
            }
            // The new links are in place before any member is subscribed, so a member that answers
            // at once passes the check in onResult.
            links.addAll(newLinks);
        }
        for (int i = 0; i < oldLinks.size(); i++) {
            members.get(i).removeSubscription(oldLinks.get(i), false);
        }
        // With no members, no callback will ever fire, so the zero-length array is combined right
        // away.
        if (members.isEmpty()) {
            combine(results);
            return;
        }
        for (int i = 0; i < members.size(); i++) {
            members.get(i).add(newLinks.get(i), priority);
        }
    }

    private Callback<S> memberCallback(final int index) {
        return new Callback<S>() {
            @Override
            public void onResult(Result<S> memberResult) {
                Result<S>[] snapshot;
                synchronized (PromiseGroup.this) {
                    // Callbacks from an earlier request or from released links are no longer in
                    // links, so they are dropped.
                    if (index >= links.size() || links.get(index).callback != this) {
                        return;
                    }
                    results[index] = memberResult;
                    for (Result<S> r : results) {
                        if (r == null) {
                            return;
                        }
                    }
                    // The copy means a member that reports again during combine cannot change what
                    // the combiner sees.
                    snapshot = results.clone();
                }
                combine(snapshot);
            }
        };
    }

    private void combine(Future<S>[] finished) {
        Future<T> combined;
        try {
            combined = combiner.apply(finished);
        } catch (RuntimeException e) {
            resolve(Promise.<T>forError(e));
            return;
        }
        try {
            resolve(Promise.forValue(combined.get()));
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            // The cause is passed on when it is an Exception; otherwise the ExecutionException
            // itself is passed on.
            resolve(Promise.<T>forError(cause instanceof Exception ? (Exception) cause : e));
        } catch (Exception e) {
            resolve(Promise.<T>forError(e));
        }
    }

    @Override
    protected void releaseLinks() {
        super.releaseLinks();
        List<Subscription<S>> oldLinks;
        synchronized (this) {
            oldLinks = new ArrayList<>(links);
            // Cleared under the lock, so member callbacks that arrive afterwards fail the index
            // check.
            links.clear();
        }
        for (int i = 0; i < oldLinks.size(); i++) {
            members.get(i).removeSubscription(oldLinks.get(i), true);
        }
    }
}
