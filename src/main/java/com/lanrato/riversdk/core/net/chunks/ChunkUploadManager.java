package com.lanrato.riversdk.core.net.chunks;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's chunked uploads one after another on a single background thread, so two
 * uploads never read the same file or share a handler at the same time.
 */
public final class ChunkUploadManager {

    private static final String TAG = "ChunkUploadManager";

    private static volatile Context appContext;
    /**
     * Created on first execute and never shut down. One thread means queued runnables run strictly
     * in submission order.
     */
    private static volatile ExecutorService executor;

    private ChunkUploadManager() {
    }

    /**
     * Called once at SDK start with the application context the uploads use.
     */
    public static void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        // A null context leaves the context from an earlier init in place.
        if (context != null) {
            // Only the application context is kept, so this static field never holds an Activity
            // passed in.
            appContext = context.getApplicationContext();
        }
    }

    /**
     * The context given to init, else the SDK application's.
     */
    public static Context getContext() {
        Context context = appContext;
        return context != null ? context : RiverSDKApplicationProxy.getContext();
    }

    /**
     * Queues the runnable behind the uploads already waiting.
     */
    public static void execute(Runnable runnable) {
        // A null runnable is dropped without creating the executor.
        if (runnable == null) {
            return;
        }
        // Double-checked creation. The field is volatile, so a thread that skips the lock still
        // sees a fully built executor.
        if (executor == null) {
            synchronized (ChunkUploadManager.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor(TaskExecutor.THREAD_FACTORY);
                }
            }
        }
        executor.execute(runnable);
    }
}
