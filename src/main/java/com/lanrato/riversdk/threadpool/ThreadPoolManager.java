/*
 * Runs background work on a shared thread pool through one lazily created instance. Both submit
 * and execute go through dispatch. dispatch drops a null task, creates a fixed pool on first use,
 * and falls back to a bare Thread if no pool exists. A caller may install its own ExecutorService
 * with setExecutor. shutdown stops the pool and clears it, so the next dispatch builds a new one.
 */
package com.lanrato.riversdk.threadpool;

import com.lanrato.riversdk.router.RouterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 某些API需要进行网络访问之类的操作，为避免网络操作长时间阻塞主线程，可以使用该类将该任务加入线程池进行管理
 */

public class ThreadPoolManager {

    /**
     * With two threads, a third task waits in the fixed pool's unbounded queue until a thread
     * frees up.
     */
    public static final int POOL_SIZE = 2;

    public static final String TAG = "ThreadPoolExecutor";

    /**
     * Null means not yet created or shut down, and ensureExecutor fills it on the next dispatch.
     */
    private ExecutorService executor = null;

    private static volatile ThreadPoolManager instance;

    private ThreadPoolManager(){

    }

    public static ThreadPoolManager getInstance(){

        if (instance == null){
            synchronized (ThreadPoolManager.class){
                if (instance == null){
                    instance = new ThreadPoolManager();
                }
            }
        }

        return instance;
    }

    /**
     * 设置线程池。默认的线程池大小是{@code POOL_SIZE}。
     *
     * @param executor 线程池
     */
    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * submit方法是会将任务进行包装,使其变成有返回值的任务futureTask
     * <p>
     * 然后调用execute方法，不管submit还是execute，最终执行的是execute。
     *
     * @param run    need to run on the child thread
     */
    public void submit(Runnable run) {
        // The Future that submit returns is discarded, so an exception thrown by the task is held
        // there instead of reaching the worker thread's uncaught-exception handler.
        dispatch(run, false);
    }

    /**
     * 按需创建线程池，创建失败时返回null
     * @return
     */
    private ExecutorService ensureExecutor(){
        if (executor == null){
            try {
                executor = Executors.newFixedThreadPool(POOL_SIZE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return executor;
    }

    /**
     * 不需要返回值
     * <p>
     * execute方法，submit方法最终调用的也是execute，
     * <p>
     * submit是个有返回值Future接口的方法，而execute是没有返回值的方法。
     * <p>
     * execute只能接收Runnable对象作为参数，而submit可以接收Runnable和Callable对象作为参数。
     *
     * @param run
     */
    public void execute(Runnable run) {
        // Unlike submit, an exception thrown by the task propagates on the worker thread.
        dispatch(run, true);
    }

    private void dispatch(Runnable run, boolean rightNow) {

        if (run == null) {
            RouterLog.logWarn(TAG, "the runnable is null!");
            return;
        }

        ExecutorService executor = ensureExecutor();

        if (executor == null) {
            // Used only when pool creation failed, so the task still runs, just without pooling.
            new Thread(run).start();
            return;
        }

        // This path is reached only when an executor installed with setExecutor was shut down
        // elsewhere, because shutdown() clears the field and a new pool gets built. The task is
        // then dropped.
        if (executor.isTerminated() || executor.isShutdown()) {
            RouterLog.logWarn(TAG, "the executor is shutDown!");
            return;
        }

        if (rightNow) {
            executor.execute(run);
        } else {
            executor.submit(run);
        }
    }

    /**
     * 立即关闭执行器。正在执行的任务会停止。
     */
    public void shutdown(){
        if (executor != null){
        	// shutdownNow interrupts running tasks and discards queued ones that never started.
        	executor.shutdownNow();
        }
        // Clearing the field lets the next submit or execute lazily create a fresh pool.
        executor = null;
    }
}
