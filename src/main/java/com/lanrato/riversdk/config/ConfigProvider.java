/*
 * Keeps a process-wide debug switch; when it is on, init posts a debug tip dialog on the given
 * activity 400 ms later through the shared task executor.
 */
package com.lanrato.riversdk.config;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.view.DebugTipDialog;

public class ConfigProvider {

    private static volatile boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * The flag is checked only here, so setDebugMode(true) must come before this call for the
     * dialog to appear.
     */
    public static void init(final Activity activity) {
        if(debugMode){
            TaskExecutor.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new DebugTipDialog(activity).show();
                }
            }, 400L);
        }
    }
}
