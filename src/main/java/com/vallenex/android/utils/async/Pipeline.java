package com.vallenex.android.utils.async;

import com.vallenex.android.utils.ItvLog;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named pool of background threads fed from a priority queue: {@link Task}s of a higher
 * {@link Priority} run first, tasks of equal priority in the order they were submitted. A pipeline
 * with one thread runs its tasks one after the other.
 */
public class Pipeline {
    private static final String TAG = "Pipeline";

    /**
     * Order in which queued tasks are taken: CRITICAL before MEDIUM.
     */
    public enum Priority {
        CRITICAL,
        MEDIUM
    }

    private static final AtomicLong SEQUENCE = new AtomicLong();

    /**
     * A unit of work for a pipeline. The callable's return value is ignored; an exception it
     * throws is logged.
     */
    public static class Task implements Runnable, Comparable<Task> {
        private final Callable<?> callable;
        private final Priority priority;
        private final long sequence = SEQUENCE.getAndIncrement();

        public Task(Callable<?> callable, Priority priority) {
            this.callable = callable;
            this.priority = priority == null ? Priority.MEDIUM : priority;
        }

        public Priority getPriority() {
            return priority;
        }

        @Override
        public void run() {
            try {
                callable.call();
            } catch (Exception e) {
                ItvLog.w(TAG, "Task failed", e);
            }
        }

        @Override
        public int compareTo(Task other) {
            int byPriority = priority.compareTo(other.priority);
            return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
        }
    }

    private final String name;
    private final ThreadPoolExecutor executor;

    /**
     * @param name    used for the thread names and logs
     * @param threads how many tasks may run at the same time
     */
    public Pipeline(final String name, int threads) {
        this.name = name;
        final AtomicInteger threadCount = new AtomicInteger();
        this.executor = new ThreadPoolExecutor(threads, threads, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        Thread thread = new Thread(runnable, name + "-" + threadCount.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        this.executor.allowCoreThreadTimeOut(true);
    }

    public String getName() {
        return name;
    }

    public void submit(Task task) {
        executor.execute(task);
    }

    /**
     * Takes a task out of the queue if it has not started yet.
     *
     * @return true if the task was still waiting and will not run
     */
    boolean remove(Task task) {
        return executor.remove(task);
    }

    /**
     * A promise whose work runs on this pipeline: nothing happens until the promise is requested
     * (subscribed, poked or waited on); then the callable runs as a task at the requested priority
     * and the promise it returns is adopted. A null return resolves with a null value; an
     * exception fails the promise.
     */
    public <T> Promise<T> makePromise(Callable<Promise<T>> callable) {
        return new PipelinePromise<>(this, callable);
    }

    @Override
    public String toString() {
        return "Pipeline[" + name + "]";
    }

    private static final class PipelinePromise<T> extends Promise<T> {
        private final Pipeline pipeline;
        private final Callable<Promise<T>> callable;
        /** The task waiting in the queue, if any. */
        private Task queued;
        /** True while the callable runs. */
        private boolean running;

        PipelinePromise(Pipeline pipeline, Callable<Promise<T>> callable) {
            super(null);
            this.pipeline = pipeline;
            this.callable = callable;
        }

        @Override
        protected void doRequest(Pipeline.Priority priority) {
            final Task task = new Task(new Callable<Void>() {
                @Override
                public Void call() {
                    synchronized (PipelinePromise.this) {
                        if (queued == null) {
                            // cancelled before it could be taken out of the queue
                            return null;
                        }
                        queued = null;
                        running = true;
                    }
                    Promise<T> promise;
                    try {
                        promise = callable.call();
                    } catch (Exception e) {
                        promise = Promise.forError(e);
                    }
                    synchronized (PipelinePromise.this) {
                        running = false;
                    }
                    resolve(promise != null ? promise : Promise.<T>forValue(null));
                    return null;
                }
            }, priority);
            synchronized (this) {
                queued = task;
            }
            pipeline.submit(task);
        }

        /**
         * A task still waiting in the queue is taken out; a callable already running is left to
         * finish and still resolves the promise.
         */
        @Override
        public void cancel() {
            Task task;
            synchronized (this) {
                if (running) {
                    return;
                }
                task = queued;
                queued = null;
            }
            if (task != null) {
                pipeline.remove(task);
            }
            super.cancel();
        }

        @Override
        public String toString() {
            return super.toString() + " on " + pipeline.getName();
        }
    }
}
