package com.lanrato.riversdk.cleanup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.router2.RouterFacade;

/**
 * Tears down the SDK's shared runtime state when the game's activity is destroyed.
 */
public class CleanupManager {

    public static final String TAG = "CleanupManager";

    private static volatile CleanupManager instance;

    private CleanupManager() {
    }

    public static CleanupManager getInstance() {
        // Double-checked locking. The volatile field makes the instance visible to other threads
        // only once it is fully built.
        if (instance == null) {
            synchronized (CleanupManager.class) {
                if (instance == null) {
                    instance = new CleanupManager();
                }
            }
        }
        return instance;
    }

    /**
     * Destroys the router, which drops every registered route; the application's router init task
     * registers them again.
     */
    public void cleanup() {
        LogHelper.d(TAG, "cleanup");
        // Until the init task registers the routes again, no route is registered.
        RouterFacade.getInstance().destroy();
    }
}
