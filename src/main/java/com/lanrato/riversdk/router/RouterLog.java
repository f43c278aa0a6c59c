/*
 * Sends router log messages through LogHelper.router, with each method passing a fixed level
 * number: trace 1, verbose 2, debug 3, info 4, warn 5.
 */
package com.lanrato.riversdk.router;

import com.lanrato.riversdk.common.log.LogHelper;

public class RouterLog {
    public static void logVerbose(String tag, String msg) {
        LogHelper.router(2, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        LogHelper.router(5, tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        LogHelper.router(3, tag, msg);
    }

    public static void logTrace(String tag, String msg) {
        LogHelper.router(1, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        LogHelper.router(4, tag, msg);
    }
}
