package com.lanrato.riversdk.core.util;

import android.content.Context;

/**
 * Keeps the application context once SDK init has run (InitSDKParamsTask).
 */
public class AppContextHolder {

    private static final String TAG = "AppContextHolder";

    /**
     * volatile is needed for the double-checked creation in getInstance.
     */
    private static volatile AppContextHolder instance;

    /**
     * Null until init is called with a context.
     */
    private Context appContext;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        if (instance == null) {
            synchronized (AppContextHolder.class) {
                if (instance == null) {
                    instance = new AppContextHolder();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the application context of the given context, so no activity is held.
     */
    public void init(Context context) {
        // A null context keeps any earlier one; a later call replaces it.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }
}
