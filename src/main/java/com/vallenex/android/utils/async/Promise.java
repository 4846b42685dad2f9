package com.vallenex.android.utils.async;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.vallenex.android.utils.Functions;
import com.vallenex.android.utils.ItvLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A lazily computed, cached result (a value or an exception) with subscribers.
 * <ul>
 * <li>Nothing is done until the promise is requested: by {@link #subscribe}, {@link
 * #subscribeRecurring}, {@link #poke} or a blocking {@link #get}. The request calls {@link
 * #doRequest} once; the work (on a {@link Pipeline}, on the network, ...) ends in {@link
 * #resolve}.</li>
 * <li>The result is kept: later subscribers get it at once, without a new request, until it is
 * forgotten ({@link #forgetResult}). A promise may be resolved again (e.g. an image first with a
 * default, then with the real one, or a pager page after page): recurring subscribers get each
 * result, plain subscribers only the first one that reaches them.</li>
 * <li>{@link Callback}s are always called on the main thread through {@link #HANDLER}; a
 * {@link UICallback} is skipped when its owner (fragment, activity) is gone. A callback unsubscribed
 * before its turn is not called.</li>
 * <li>Derived promises ({@link #then}, {@link #also}, {@link #resolve} with a pending promise) follow
 * their source while anyone listens to them, so a new source result flows down the chain. Their
 * links are computed on the thread that resolved the source, or on the given pipeline.</li>
 * </ul>
 * A subclass provides the work by overriding {@link #doRequest(Pipeline.Priority)} and calling
 * {@link #resolve} with {@link #forValue}/{@link #forError} (as often as it has news).
 */
public class Promise<T> implements Future<T> {
    private static final String TAG = "Promise";

    /**
     * Main-thread handler on which every callback is delivered; also used by the app for its own
     * delayed work.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Returns its argument; used with {@link #then(Functions.F1, Promise)} to build fallback chains.
     */
    @SuppressWarnings("rawtypes")
    public static final Functions.F1 IDENTITY_TRANSFORMER = new Functions.F1() {
        @Override
        public Object apply(Object argument) {
            return argument;
        }
    };

    /**
     * What {@link #forgetResult} forgets: any result, or only a failed one.
     */
    public enum Amnesia {
        FULL,
        FAILURES_ONLY
    }

    /**
     * A finished outcome: a value, or the exception the work failed with.
     */
    public static final class Result<T> implements Future<T> {
        private final T value;
        private final Exception error;

        Result(T value, Exception error) {
            this.value = value;
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }

        public T getValue() {
            return value;
        }

        public Exception getError() {
            return error;
        }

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
        public T get() throws ExecutionException {
            if (error != null) {
                throw new ExecutionException(error);
            }
            return value;
        }

        @Override
        public T get(long timeout, TimeUnit unit) throws ExecutionException {
            return get();
        }
    }

    /**
     * Receives results of a promise, on the main thread.
     */
    public interface Callback<T> {
        void onResult(Result<T> result);
    }

    /**
     * Splits a result into {@link #onArrival} and {@link #onError}.
     */
    public abstract static class AbstractCallback<T> implements Callback<T> {
        @Override
        public void onResult(Result<T> result) {
            if (result.isSuccess()) {
                onArrival(result.getValue());
            } else {
                onError(result.getError());
            }
        }

        protected abstract void onArrival(T value);

        protected abstract void onError(Exception e);
    }

    /**
     * A callback tied to an owner (fragment, activity, {@link Fragile}, or any object): nothing is
     * delivered once the owner is gone, and {@link #unsubscribe(Object)} with the owner removes it.
     */
    public abstract static class UICallback<T> extends AbstractCallback<T> {
        final Fragile fragile;

        public UICallback(Object owner) {
            this.fragile = Fragile.from(owner);
        }

        @Override
        public void onResult(Result<T> result) {
            if (fragile.isBroken()) {
                ItvLog.d(TAG, "Result dropped, owner is gone: %s", fragile);
                return;
            }
            super.onResult(result);
        }

        /** The context of the owner, e.g. to read resources in a callback; null if it has none. */
        public Context getContext() {
            return fragile.getContext();
        }
    }

    /**
     * Tells whether the owner of UI callbacks is gone. Made with {@link #from(Object)}: a fragment
     * is gone when it is no longer added or its activity is finishing, an activity when it is
     * finishing or destroyed, a null owner always; any other object never.
     */
    public abstract static class Fragile {
        private final Object owner;

        protected Fragile(Object owner) {
            this.owner = owner;
        }

        public abstract boolean isBroken();

        Context getContext() {
            if (owner instanceof Context) {
                return (Context) owner;
            } else if (owner instanceof Fragment) {
                return ((Fragment) owner).getContext();
            } else if (owner instanceof View) {
                return ((View) owner).getContext();
            }
            return null;
        }

        boolean isOwnedBy(Object object) {
            if (object == null) {
                return false;
            }
            if (object == owner || object == this) {
                return true;
            }
            return object instanceof Fragile && owner != null && ((Fragile) object).owner == owner;
        }

        @Override
        public String toString() {
            return "Fragile[" + owner + "]";
        }

        public static Fragile from(final Object owner) {
            if (owner instanceof Fragile) {
                return (Fragile) owner;
            }
            if (owner instanceof Fragment) {
                return new Fragile(owner) {
                    @Override
                    public boolean isBroken() {
                        // a fragment stays added until its finishing activity is destroyed (e.g.
                        // a restart after log-out): it is gone as soon as the activity finishes
                        Fragment fragment = (Fragment) owner;
                        return !fragment.isAdded() || fragment.requireActivity().isFinishing();
                    }
                };
            }
            if (owner instanceof Activity) {
                return new Fragile(owner) {
                    @Override
                    public boolean isBroken() {
                        Activity activity = (Activity) owner;
                        return activity.isFinishing() || activity.isDestroyed();
                    }
                };
            }
            final boolean broken = owner == null;
            return new Fragile(owner) {
                @Override
                public boolean isBroken() {
                    return broken;
                }
            };
        }
    }

    /**
     * Something that keeps promises for its own lifetime (usually through a {@link Holder}).
     */
    public interface Hopeful {
        <T, P extends Promise<T>> P hope(P promise);
    }

    /**
     * Keeps promises on behalf of an owner; {@link #drop()} removes the owner's callbacks (its UI
     * callbacks, and a plain one subscribed right after {@link #hold}) from all of them at once (e.g.
     * when the owner's view goes away), and cancels the work of those that nobody else waits for.
     */
    public static class Holder {
        /** The promise last held on this thread and its holder: the next subscription to it is the holder's. */
        private static final ThreadLocal<Object[]> LAST_HELD = new ThreadLocal<>();
        private final Fragile fragile;
        private final List<Promise<?>> held = new ArrayList<>();
        private final List<Object[]> subscriptions = new ArrayList<>();

        public Holder(Fragile fragile) {
            this.fragile = fragile;
        }

        public <T, P extends Promise<T>> P hold(P promise) {
            synchronized (held) {
                held.add(promise);
            }
            LAST_HELD.set(new Object[]{promise, this});
            return promise;
        }

        /**
         * Takes the subscription as the holder's when it is the first one to the promise just held
         * and has no owner of its own (a UI callback follows its owner, a chained promise's link
         * its chain).
         */
        static void claim(Promise<?> promise, Subscription<?> subscription) {
            Object[] last = LAST_HELD.get();
            if (last != null && last[0] == promise) {
                LAST_HELD.remove();
                if (subscription.direct || subscription.callback instanceof UICallback) {
                    return;
                }
                Holder holder = (Holder) last[1];
                synchronized (holder.held) {
                    holder.subscriptions.add(new Object[]{promise, subscription});
                }
            }
        }

        public void drop() {
            List<Promise<?>> dropped;
            List<Object[]> subscribed;
            synchronized (held) {
                dropped = new ArrayList<>(held);
                held.clear();
                subscribed = new ArrayList<>(subscriptions);
                subscriptions.clear();
            }
            // the plain callbacks the owner subscribed through hold get nothing more
            for (Object[] subscription : subscribed) {
                ((Promise<?>) subscription[0]).removeSubscription((Subscription<?>) subscription[1], true);
            }
            for (Promise<?> promise : dropped) {
                promise.unsubscribe(fragile, true);
                promise.cancelIfUnused();
            }
        }
    }

    /**
     * One subscription. Direct ones are the links of derived promises: they are called at once on
     * the resolving thread and are always recurring.
     */
    static final class Subscription<T> {
        final Callback<T> callback;
        final boolean recurring;
        final boolean direct;
        boolean active = true;
        /** A one-time delivery is already on its way to the main thread. */
        volatile boolean dispatched;

        Subscription(Callback<T> callback, boolean recurring, boolean direct) {
            this.callback = callback;
            this.recurring = recurring;
            this.direct = direct;
        }
    }

    private final List<Subscription<T>> subscriptions = new ArrayList<>();
    private String tag;
    private Result<T> result;
    /** The success flag of the last finish; a failure finished as not successful may be forgotten
     *  with {@link Amnesia#FAILURES_ONLY}. */
    private boolean finishedOk;
    private boolean requested;
    private boolean cancelled;
    private Pipeline.Priority priority = Pipeline.Priority.MEDIUM;
    /** The promise this one currently takes its result from (see {@link #resolve}). */
    private Promise<?> adopted;
    private Subscription<?> adoptLink;

    /**
     * @param tag shown in logs; may be null
     */
    protected Promise(String tag) {
        this.tag = tag;
    }

    private Promise(String tag, Result<T> result) {
        this.tag = tag;
        this.result = result;
        this.finishedOk = result.isSuccess();
    }

    // ---------------------------------------------------------------------------------- factories

    /**
     * An already resolved promise.
     */
    public static <T> Promise<T> forValue(T value) {
        return new Constant<>(new Result<T>(value, null));
    }

    /**
     * An already failed promise.
     */
    public static <T> Promise<T> forError(Exception error) {
        return new Constant<>(new Result<T>(null, error));
    }

    /**
     * A promise that does nothing by itself: it waits until someone calls {@link #resolve}.
     */
    public static <T> Promise<T> forLater() {
        return new Promise<>(null);
    }

    // -------------------------------------------------------------------------------- subscribing

    /**
     * Delivers the next result (the kept one if there is one) once, then forgets the callback.
     * Requests the promise if it has no result.
     */
    public void subscribe(Callback<T> callback) {
        add(new Subscription<>(callback, false, false), Pipeline.Priority.MEDIUM);
    }

    /**
     * Delivers the kept result, if any, and every later one until unsubscribed. Requests the
     * promise if it has no result.
     */
    public void subscribeRecurring(Callback<T> callback) {
        add(new Subscription<>(callback, true, false), Pipeline.Priority.MEDIUM);
    }

    /**
     * Removes the given callback, or every {@link UICallback} whose owner is the given object (a
     * fragment, an activity or a {@link Fragile}). Callbacks already scheduled are not called.
     */
    public void unsubscribe(Object subscriber) {
        unsubscribe(subscriber, false);
    }

    /**
     * As {@link #unsubscribe(Object)}; with waitingOnly (a dropped {@link Holder}), a one-time
     * delivery already on its way stays, e.g. that of another screen with the same owner.
     */
    private void unsubscribe(Object subscriber, boolean waitingOnly) {
        boolean idle;
        synchronized (this) {
            boolean removed = false;
            for (Iterator<Subscription<T>> it = subscriptions.iterator(); it.hasNext(); ) {
                Subscription<T> subscription = it.next();
                if (waitingOnly && subscription.dispatched && !subscription.recurring) {
                    continue;
                }
                if (!subscription.direct && isOf(subscription.callback, subscriber)) {
                    subscription.active = false;
                    it.remove();
                    removed = true;
                }
            }
            idle = removed && subscriptions.isEmpty() && result != null;
        }
        if (idle) {
            releaseLinks();
        }
    }

    private void cancelIfUnused() {
        boolean unused;
        synchronized (this) {
            unused = subscriptions.isEmpty() && result == null && requested;
        }
        if (unused) {
            cancel();
        }
    }

    private static boolean isOf(Callback<?> callback, Object subscriber) {
        return callback == subscriber
                || (callback instanceof UICallback && ((UICallback<?>) callback).fragile.isOwnedBy(subscriber));
    }

    /**
     * Starts the work if there is no result and none is under way; nobody is told the result.
     */
    public void poke() {
        request(Pipeline.Priority.MEDIUM);
    }

    /**
     * Drops the request under way, if any: a task still queued on a pipeline does not run, and
     * derived promises stop following their sources (a source nobody else listens to is cancelled
     * too). Subscribers stay; the next request starts over.
     */
    public void cancel() {
        synchronized (this) {
            if (result == null && requested) {
                cancelled = true;
            }
            requested = false;
        }
        releaseLinks();
    }

    /**
     * Forgets the kept result ({@link Amnesia#FULL}), or only a failure ({@link
     * Amnesia#FAILURES_ONLY}); the next request does the work again. Subscribers stay.
     */
    public void forgetResult(Amnesia amnesia) {
        synchronized (this) {
            if (result != null && (amnesia == Amnesia.FULL || !finishedOk)) {
                result = null;
            }
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * True while a result (value or failure) is kept; false before the first one and after
     * {@link #forgetResult}.
     */
    public synchronized boolean isFinished() {
        return result != null;
    }

    // -------------------------------------------------------------------------------- resolving

    /**
     * Takes the result of the given promise (requesting it if needed) as this promise's result,
     * and follows its later results while this promise is listened to. Replaces an earlier
     * {@code resolve}.
     */
    public void resolve(Promise<? extends T> source) {
        adopt(source);
    }

    private <S extends T> void adopt(final Promise<S> source) {
        Promise<?> oldSource;
        Subscription<?> oldLink;
        synchronized (this) {
            oldSource = adopted;
            oldLink = adoptLink;
            adopted = null;
            adoptLink = null;
        }
        if (oldLink != null) {
            oldSource.removeSubscription(oldLink, oldSource != source);
        }
        if (source instanceof Constant) {
            Result<S> constant = ((Constant<S>) source).constant;
            finish(new Result<T>(constant.value, constant.error));
            return;
        }
        final Callback<S> callback = new Callback<S>() {
            @Override
            public void onResult(Result<S> sourceResult) {
                synchronized (Promise.this) {
                    if (adoptLink == null || adoptLink.callback != this) {
                        return;
                    }
                }
                finish(new Result<T>(sourceResult.value, sourceResult.error));
            }
        };
        Subscription<S> link = new Subscription<>(callback, true, true);
        Pipeline.Priority linkPriority;
        synchronized (this) {
            adopted = source;
            adoptLink = link;
            linkPriority = priority;
        }
        source.add(link, linkPriority);
    }

    private void finish(Result<T> newResult) {
        synchronized (this) {
            result = newResult;
            finishedOk = newResult.isSuccess();
            requested = false;
            cancelled = false;
            notifyAll();
        }
        scheduleFinish(newResult.isSuccess());
    }

    /**
     * Called after each new result: schedules its delivery to the subscribers on the main thread.
     * {@code success} says whether the finish counts as a success: one that does not is logged
     * through {@link #log} and can be forgotten with {@link Amnesia#FAILURES_ONLY}.
     */
    protected void scheduleFinish(boolean success) {
        Result<T> finished;
        List<Subscription<T>> targets;
        synchronized (this) {
            finished = result;
            if (finished == null) {
                return;
            }
            finishedOk = success;
            targets = new ArrayList<>(subscriptions);
        }
        if (!success && finished.error != null) {
            log(finished.error);
        }
        for (Subscription<T> subscription : targets) {
            dispatch(subscription, finished);
        }
        if (targets.isEmpty()) {
            releaseLinks();
        }
    }

    /**
     * Logs a failure of this promise.
     */
    protected void log(Exception e) {
        ItvLog.w(TAG, "Failed: " + this, e);
    }

    // ----------------------------------------------------------------------------- for subclasses

    /**
     * Starts the work, at most once until a result arrives (or the request is cancelled).
     */
    protected void request(Pipeline.Priority requestPriority) {
        synchronized (this) {
            if (requested || result != null) {
                return;
            }
            requested = true;
            cancelled = false;
            priority = requestPriority;
        }
        // a new request starts over: a promise adopted for an earlier result is not followed
        releaseAdoption();
        try {
            doRequest(requestPriority);
        } catch (RuntimeException e) {
            resolve(Promise.<T>forError(e));
        }
    }

    /**
     * Does the work; must end in {@link #resolve}. A plain promise (see {@link #forLater()}) does
     * nothing and waits for someone else to resolve it.
     */
    protected void doRequest(Pipeline.Priority priority) {
    }

    /**
     * Stops following the promises this one takes results from. Called when nobody listens any
     * more and on {@link #cancel()}; subclasses with sources of their own detach from them too.
     */
    protected void releaseLinks() {
        releaseAdoption();
    }

    private void releaseAdoption() {
        Promise<?> source;
        Subscription<?> link;
        synchronized (this) {
            source = adopted;
            link = adoptLink;
            adopted = null;
            adoptLink = null;
        }
        if (link != null) {
            source.removeSubscription(link, true);
        }
    }

    // ---------------------------------------------------------------------------------- internals

    void add(Subscription<T> subscription, Pipeline.Priority requestPriority) {
        Holder.claim(this, subscription);
        Result<T> current;
        synchronized (this) {
            subscriptions.add(subscription);
            current = result;
        }
        if (current != null) {
            dispatch(subscription, current);
        } else {
            request(requestPriority);
        }
    }

    /**
     * Removes a link of a derived promise. When nobody listens any more, a promise with a result
     * lets go of its own links, and one still working is cancelled if {@code cancelIfIdle}.
     */
    void removeSubscription(Subscription<?> subscription, boolean cancelIfIdle) {
        boolean idle;
        boolean working;
        synchronized (this) {
            subscription.active = false;
            if (!subscriptions.remove(subscription)) {
                return;
            }
            idle = subscriptions.isEmpty();
            working = result == null && requested;
        }
        if (!idle) {
            return;
        }
        if (working) {
            if (cancelIfIdle) {
                cancel();
            }
        } else {
            releaseLinks();
        }
    }

    private void dispatch(final Subscription<T> subscription, final Result<T> delivered) {
        if (subscription.direct) {
            if (subscription.active) {
                subscription.callback.onResult(delivered);
            }
            return;
        }
        subscription.dispatched = true;
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                deliver(subscription, delivered);
            }
        });
    }

    private void deliver(Subscription<T> subscription, Result<T> delivered) {
        boolean idle;
        synchronized (this) {
            if (!subscription.active) {
                return;
            }
            if (!subscription.recurring) {
                subscription.active = false;
                subscriptions.remove(subscription);
            }
            idle = subscriptions.isEmpty() && result != null;
        }
        if (idle) {
            releaseLinks();
        }
        subscription.callback.onResult(delivered);
    }

    // ------------------------------------------------------------------------------------ chaining

    /**
     * A promise of {@code transform} applied to this promise's value; a failure passes through.
     * The transform runs on the thread that resolved this promise.
     */
    public <R> Promise<R> then(Functions.F1<R, T> transform) {
        return transform(this, null, transform, null);
    }

    /**
     * As {@link #then(Functions.F1)}, with the transform run as a task on the given pipeline.
     */
    public <R> Promise<R> then(Pipeline pipeline, Functions.F1<R, T> transform) {
        return transform(this, pipeline, transform, null);
    }

    /**
     * As {@link #then(Functions.F1)}, but when this promise fails the result of {@code otherwise}
     * is taken instead (requested only then). With {@link #IDENTITY_TRANSFORMER}: "this, or else
     * that".
     */
    public <R> Promise<R> then(Functions.F1<R, T> transform, Promise<R> otherwise) {
        return transform(this, null, transform, otherwise);
    }

    /**
     * Continues with the promise that {@code next} makes from this promise's value; a failure
     * passes through. {@code next} runs on the thread that resolved this promise.
     */
    public <R, P extends Promise<R>> Promise<R> also(Functions.F1<P, T> next) {
        return continueWith(this, next, null);
    }

    /**
     * As {@link #also(Functions.F1)}, but when this promise fails the result of {@code otherwise}
     * is taken instead, if it is not null.
     */
    public <R, P extends Promise<R>> Promise<R> also(Functions.F1<P, T> next, Promise<R> otherwise) {
        return continueWith(this, next, otherwise);
    }

    private static <R, T> Promise<R> transform(Promise<T> source, Pipeline pipeline,
                                               final Functions.F1<R, T> transform, final Promise<R> otherwise) {
        return new Chain<R, T>(source, pipeline) {
            @Override
            void step(Result<T> sourceResult) {
                if (sourceResult.isSuccess()) {
                    R value;
                    try {
                        value = transform.apply(sourceResult.value);
                    } catch (RuntimeException e) {
                        resolve(Promise.<R>forError(e));
                        return;
                    }
                    resolve(Promise.forValue(value));
                } else if (otherwise != null) {
                    resolve(otherwise);
                } else {
                    resolve(Promise.<R>forError(sourceResult.error));
                }
            }
        };
    }

    private static <R, T, P extends Promise<R>> Promise<R> continueWith(Promise<T> source, final Functions.F1<P, T> next,
                                                  final Promise<R> otherwise) {
        return new Chain<R, T>(source, null) {
            @Override
            void step(Result<T> sourceResult) {
                if (sourceResult.isSuccess()) {
                    Promise<R> following;
                    try {
                        following = next.apply(sourceResult.value);
                    } catch (RuntimeException e) {
                        resolve(Promise.<R>forError(e));
                        return;
                    }
                    resolve(following != null ? following : Promise.<R>forValue(null));
                } else if (otherwise != null) {
                    resolve(otherwise);
                } else {
                    resolve(Promise.<R>forError(sourceResult.error));
                }
            }
        };
    }

    /**
     * A promise computed from the results of a source promise, which it follows while requested
     * or listened to.
     */
    private abstract static class Chain<R, T> extends Promise<R> {
        private final Promise<T> source;
        private final Pipeline pipeline;
        private Subscription<T> link;

        Chain(Promise<T> source, Pipeline pipeline) {
            super(null);
            this.source = source;
            this.pipeline = pipeline;
        }

        abstract void step(Result<T> sourceResult);

        @Override
        protected void doRequest(final Pipeline.Priority priority) {
            Callback<T> callback = new Callback<T>() {
                @Override
                public void onResult(final Result<T> sourceResult) {
                    synchronized (Chain.this) {
                        if (link == null || link.callback != this) {
                            return;
                        }
                    }
                    if (pipeline == null) {
                        step(sourceResult);
                    } else {
                        pipeline.submit(new Pipeline.Task(() -> {
                            step(sourceResult);
                            return null;
                        }, priority));
                    }
                }
            };
            Subscription<T> newLink = new Subscription<>(callback, true, true);
            Subscription<T> oldLink;
            synchronized (this) {
                oldLink = link;
                link = newLink;
            }
            if (oldLink != null) {
                source.removeSubscription(oldLink, false);
            }
            source.add(newLink, priority);
        }

        @Override
        protected void releaseLinks() {
            super.releaseLinks();
            Subscription<T> oldLink;
            synchronized (this) {
                oldLink = link;
                link = null;
            }
            if (oldLink != null) {
                source.removeSubscription(oldLink, true);
            }
        }

        @Override
        public String toString() {
            return super.toString() + " <- " + source;
        }
    }

    /**
     * A promise born with its result ({@link #forValue}, {@link #forError}); when forgotten and
     * requested again it gives the same result.
     */
    private static final class Constant<T> extends Promise<T> {
        final Result<T> constant;

        Constant(Result<T> constant) {
            super(null, constant);
            this.constant = constant;
        }

        @Override
        protected void doRequest(Pipeline.Priority priority) {
            Promise<T> self = this;
            self.finish(constant);
        }
    }

    // -------------------------------------------------------------------------------------- Future

    /**
     * Same as {@link #cancel()}; true if a request was under way.
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean working;
        synchronized (this) {
            working = result == null && requested;
        }
        cancel();
        return working;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled && result == null;
    }

    @Override
    public synchronized boolean isDone() {
        return result != null;
    }

    /**
     * Requests the promise if needed and blocks until it has a result. Not for the main thread.
     */
    @Override
    public T get() throws InterruptedException, ExecutionException {
        request(Pipeline.Priority.MEDIUM);
        Result<T> finished;
        synchronized (this) {
            while (result == null) {
                wait();
            }
            finished = result;
        }
        return finished.get();
    }

    /**
     * As {@link #get()}, giving up after the timeout.
     */
    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        request(Pipeline.Priority.MEDIUM);
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        Result<T> finished;
        synchronized (this) {
            while (result == null) {
                long left = deadline - System.nanoTime();
                if (left <= 0) {
                    throw new TimeoutException("No result in " + timeout + " " + unit + " for " + this);
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
            finished = result;
        }
        return finished.get();
    }

    @Override
    public String toString() {
        String name = tag != null ? tag : getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this));
        Result<T> current;
        synchronized (this) {
            current = result;
        }
        String state = current == null ? (requested ? "working" : "idle") : (current.isSuccess() ? "resolved" : "failed");
        return "Promise[" + name + ", " + state + "]";
    }
}
