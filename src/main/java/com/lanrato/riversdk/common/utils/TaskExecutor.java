package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: posts work to the main (UI) thread, now or after a delay, and runs work in
 * the background on one shared pool. Background tasks run in parallel; a new thread is made when
 * all are busy and idle threads end after a minute.
 */
public class TaskExecutor {

    private static final String TAG = "TaskExecutor";

    /** Makes the SDK's background threads, named "RiverSDK-task-N". */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // getAndIncrement starts at 1, so the first thread is "RiverSDK-task-1"; the pool and
            // the timeout scheduler share this counter.
            Thread thread = new Thread(r, "RiverSDK-task-" + count.getAndIncrement());
            // Background work must never keep the process alive by itself.
            thread.setDaemon(true);
            return thread;
        }
    };

    private static volatile TaskExecutor instance;

    /**
     * Bound to the main looper when created, so getInstance may first be called from any thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor pool;
    /** Cancels tasks given to submit with a timeout once the timeout has passed. */
    private final ScheduledExecutorService timeoutScheduler;

    private TaskExecutor() {
        // Core size 0, no upper bound and a SynchronousQueue: a task is never queued but handed to
        // an idle thread or a new one, so N long tasks at once make N threads. Threads idle for 60
        // s end.
        pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(), THREAD_FACTORY);
        // One thread runs every timeout check, so a slow onTimeout delays the checks due after it.
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1, THREAD_FACTORY);
        scheduler.setRemoveOnCancelPolicy(true);
        timeoutScheduler = scheduler;
    }

    public static TaskExecutor getInstance() {
        if (instance == null) {
            synchronized (TaskExecutor.class) {
                // The second check inside the lock keeps two racing callers from each building a
                // pool; instance is volatile so no caller sees a half-built object.
                if (instance == null) {
                    instance = new TaskExecutor();
                }
            }
        }
        return instance;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    // ---- main thread ----

    /** Queues the runnable on the main thread, even when called from it. */
    public void post(Runnable runnable) {
        if (runnable == null) {
            LogHelper.e(TAG, "post: the runnable is null!");
            return;
        }
        // Always queued, so when called on the main thread the runnable runs after the current
        // work, never inside it.
        mainHandler.post(runnable);
    }

    public void executeOnMain(Runnable runnable) {
        post(runnable);
    }

    public void executeOnMainThread(Runnable runnable) {
        post(runnable);
    }

    public void executeOnUiThread(Runnable runnable) {
        post(runnable);
    }

    /** Runs at once when already on the main thread, else queues it there (as Activity does). */
    public void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            LogHelper.e(TAG, "runOnUiThread: the runnable is null!");
            return;
        }
        if (isMainThread()) {
            // Runs synchronously: an exception from the runnable reaches this caller, and it runs
            // ahead of anything already queued on the main thread.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /** Runs the runnable on the main thread after delayMillis. */
    public void postDelayed(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            LogHelper.e(TAG, "postDelayed: the runnable is null!");
            return;
        }
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public void executeDelayed(Runnable runnable, long delayMillis) {
        postDelayed(runnable, delayMillis);
    }

    // ---- background ----

    /** Runs the runnable on a background thread. */
    public void execute(Runnable runnable) {
        if (runnable == null) {
            LogHelper.e(TAG, "execute: the runnable is null!");
            return;
        }
        // Exceptions from the runnable are not caught here and go to the worker thread's uncaught
        // handler; with submit they are kept in the Future instead.
        pool.execute(runnable);
    }

    public void executeInBackground(Runnable runnable) {
        execute(runnable);
    }

    public void runInBackground(Runnable runnable) {
        execute(runnable);
    }

    public void executeOnWorkThread(Runnable runnable) {
        execute(runnable);
    }

    public void executeParallel(Runnable runnable) {
        execute(runnable);
    }

    public void schedule(Runnable runnable) {
        execute(runnable);
    }

    /**
     * Runs the task in the background. With a timeout (ms, greater than 0) the task is cancelled
     * (interrupted) if it has not finished by then, so get() on the Future ends with a
     * CancellationException; null means no timeout.
     */
    public <T> Future<T> submit(Callable<T> task, Long timeoutMillis) {
        // null, 0 and any negative value all mean no timeout.
        return submit(task, timeoutMillis == null ? 0L : timeoutMillis, null);
    }

    /**
     * As {@link #submit(Callable, Long)}; onTimeout, when not null, runs on the timeout thread
     * after a task was cancelled for taking too long.
     */
    public <T> Future<T> submit(Callable<T> task, long timeoutMillis, final Runnable onTimeout) {
        // The timeout counts from submission; as the pool never queues, that is also about when
        // the task starts.
        final Future<T> future = pool.submit(task);
        if (timeoutMillis > 0) {
            timeoutScheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // cancel returns false when the task finished after isDone was checked, so
                    // onTimeout runs only when this call did the cancelling. cancel(true) only
                    // interrupts: a task that ignores interrupts keeps running though its Future
                    // reports cancelled.
                    if (!future.isDone() && future.cancel(true)) {
                        LogHelper.w(TAG, "task timed out and was cancelled");
                        if (onTimeout != null) {
                            onTimeout.run();
                        }
                    }
                }
            }, timeoutMillis, TimeUnit.MILLISECONDS);
        }
        return future;
    }

    /** The shared background pool. */
    public ExecutorService getExecutor() {
        return pool;
    }

    public ExecutorService getThreadPool() {
        return pool;
    }
}
