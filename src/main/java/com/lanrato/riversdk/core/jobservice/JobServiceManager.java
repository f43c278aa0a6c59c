package com.lanrato.riversdk.core.jobservice;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Keeps the SDK's background job state for the life of the game: init is called during SDK init
 * with the application context, stop when the game's activity is destroyed. No job service is
 * declared in this build, so no job is scheduled; stop only releases the context.
 */
public class JobServiceManager {
    private static final String TAG = "JobServiceManager";

    private static volatile JobServiceManager instance;

    private Context appContext;

    public static JobServiceManager getInstance() {
        if (instance == null) {
            synchronized (JobServiceManager.class) {
                if (instance == null) {
                    instance = new JobServiceManager();
                }
            }
        }
        return instance;
    }

    private JobServiceManager() {
    }

    /**
     * A null context leaves the manager stopped.
     */
    public synchronized void init(Context context) {
        if (context == null) {
            LogHelper.e(TAG, "init context is null!");
            return;
        }
        appContext = context.getApplicationContext();
        LogHelper.d(TAG, "init");
    }

    public synchronized void stop() {
        if (appContext == null) {
            return;
        }
        appContext = null;
        LogHelper.d(TAG, "stop");
    }
}
