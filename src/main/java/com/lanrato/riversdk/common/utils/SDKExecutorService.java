/*
 * Runs SDK work on one shared thread pool built once in the static initializer, or posts it to the
 * main thread through a Handler on the main Looper. submit and execute both go through run, which
 * drops null tasks and tasks that arrive after the pool is shut down, logging each case. The pool
 * and the handler are static, so every caller of getInstance shares them.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description: 线程池工具类<br>
 */
public class SDKExecutorService {

    public static final String TAG = "SDKExecutorService";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SDKExecutorService instance;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    // 线程池核心线程数为CPU数-1，限定在2到4之间
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    // 线程池需要维持的最多的线程数为2倍CPU + 1
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    // 空闲线程的超时时长
    private static final int KEEP_ALIVE_SECONDS = 2 * 60;

    /**
     * Names threads RiverSDK #1, #2 and so on; the atomic counter keeps the numbers unique when
     * threads are created concurrently.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "RiverSDK #" + mCount.getAndIncrement());
        }
    };
    // 线程缓存队列
    private static final BlockingQueue<Runnable> S_POOL_WORK_QUEUE =
            new LinkedBlockingQueue<>(128);
    private static final ExecutorService THREAD_POOL_EXECUTOR;
    private static final Handler MAIN_HANDLER;

    static {
        // Once the core threads are busy and 128 tasks are queued, extra threads start up to the
        // maximum; beyond that, the default policy of ThreadPoolExecutor rejects the task with
        // RejectedExecutionException.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS,
                S_POOL_WORK_QUEUE,
                THREAD_FACTORY);
        // 设置线程池为超时自动回收
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        // Because core threads also time out, the pool can shrink to zero threads after 120 idle
        // seconds.
        THREAD_POOL_EXECUTOR = threadPoolExecutor;
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
    }

    private SDKExecutorService() {
    }

    // 单例获取线程池服务
    public static SDKExecutorService getInstance() {
        if (instance == null) {
            synchronized (SDKExecutorService.class) {
                if (instance == null) {
                    instance = new SDKExecutorService();
                }
            }
        }
        return instance;
    }

    /**
     * 提交任务到线程池
     *
     * @param runnable
     */
    public void submit(Runnable runnable) {
        run(runnable, false);
    }

    /**
     * 立即执行runnable对象
     *
     * @param runnable
     */
    public void execute(Runnable runnable) {
        run(runnable, true);
    }

    /**
     * 在主线程中执行runnable对象
     *
     * @param runnable
     */
    public void executeInMainThread(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    private void run(Runnable runnable, boolean execute) {
        if (runnable == null) {
            LogHelper.e(TAG, "the runnable is null!");
            return;
        }

        ExecutorService executor = THREAD_POOL_EXECUTOR;
        if (executor == null) {
            // 默认创建一个子线程执行runnable任务
            Thread thread = new Thread(runnable, "RiverSDKExecutor Thread");
            thread.start();
            return;
        }

        // 判断线程池是否正常状态
        if (executor.isTerminated() || executor.isShutdown()) {
            LogHelper.e(TAG, "the executor is shutDown!");
            return;
        }

        // execute lets an exception thrown by the task reach the worker's uncaught exception
        // handler, while submit captures it in a Future that is discarded here.
        if (execute) {
            executor.execute(runnable);
        } else {
            executor.submit(runnable);
        }

    }

}
