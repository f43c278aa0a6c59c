/*
 * Runs submitted tasks on a fixed pool of five threads; tasks beyond five wait in the pool's queue
 * until a thread is free.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    // 标识
    private static final String TAG = "ThreadPoolManager";
    public static final int MAX_THREAD_NUM = 5;


    // 是否关闭
    private boolean mIsShutDown = false;
    private ExecutorService mNewFixedThreadPool = null;

    public ThreadPoolManager() {
        // 线程池 --5个线程
        mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public void runTask(Runnable runnable) {
        if (runnable != null) {
            if (mIsShutDown) {
                // 重新实例化线程池
                mNewFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            }

            // A null runnable is ignored and a pool that is shut down or terminated drops the
            // task, so the caller gets no signal in either case.
            if (mNewFixedThreadPool != null && !mNewFixedThreadPool.isTerminated()
                    && !mNewFixedThreadPool.isShutdown()) {
                // 执行runnable接口
                mNewFixedThreadPool.submit(runnable);
            }
        }
    }
}
