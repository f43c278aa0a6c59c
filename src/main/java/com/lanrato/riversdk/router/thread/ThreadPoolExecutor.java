/*
 * Runs background tasks on one shared pool of five threads and posts UI work to the Android main
 * thread through a Handler. Callers take the single instance from getInstance, then submit or
 * execute, both routed through run. destory shuts the pool down and clears it, so the next task
 * lazily builds a fresh pool.
 */
package com.lanrato.riversdk.router.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolExecutor {

    /**
     * Volatile so a thread skipping the lock never sees a half-built instance under double-checked
     * locking.
     */
    private static volatile ThreadPoolExecutor instance;

    public final static String TAG = "ThreadPoolExecutor";

    public final static int MAX_THREAD_NUM = 5;

    private ExecutorService newFixedThreadPool = null;

    private Handler handler = new Handler(Looper.getMainLooper());

    private ThreadPoolExecutor(){
        newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
    }

    public static ThreadPoolExecutor getInstance() {

        if (null == instance) {
            synchronized (ThreadPoolExecutor.class) {
                // Checked again because another thread may have created the instance while this
                // one waited for the lock.
                if (null == instance) {
                    instance = new ThreadPoolExecutor();
                }
            }
        }
        return instance;
    }

    public void submit(Runnable runnable) {

        run(runnable, false);
    }

    public void execute(Runnable runnable) {

        run(runnable, true);
    }

    private void run(Runnable runnable, boolean isExecute) {

        if (null == runnable) {
            Log.e(TAG, "the runnable is null!");
            return;
        }
        ExecutorService executorService = getExecutorService();
        if (null == executorService) {
            // Falls back to a one-off thread only when the pool could not be created.
            new Thread(runnable).start();
            return;
        }
        if (executorService.isTerminated() || executorService.isShutdown()) {
            Log.e(TAG, "the executor is shutDown!");
            return;
        }

        if(isExecute){
            executorService.execute(runnable);
        }else{
            // The Future is dropped, so an exception thrown by the task is held in it and goes
            // unreported, unlike execute.
            executorService.submit(runnable);
        }

    }


    private ExecutorService getExecutorService() {

        if (null == newFixedThreadPool) {
            try {
                newFixedThreadPool = Executors.newFixedThreadPool(MAX_THREAD_NUM);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "create thread service error:" + e.getMessage());
            }
        }
        return newFixedThreadPool;
    }

    /**
     * 让任务在主线程中执行
     * @param runnable
     */
    public void executeInMainThread(Runnable runnable){

        if(null == handler)
            handler = new Handler(Looper.getMainLooper());

        handler.post(runnable);
    }

    public void destory(){

        if(null != newFixedThreadPool)
            newFixedThreadPool.shutdownNow();

        // Cleared so getExecutorService builds a new pool on the next task.
        newFixedThreadPool = null;

    }
}
