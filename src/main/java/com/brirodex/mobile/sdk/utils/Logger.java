/*
 * Prefixes each message with the caller's class and method name, then sends it either to one
 * process-wide OnLogger listener or to android.util.Log under a fixed tag. The minimum priority
 * and the listener are static, so every Logger instance shares them. setLoggerLevel therefore
 * filters all instances at once, and release detaches the listener so that output returns to
 * android.util.Log. The level check runs before any message string is built.
 */
package com.brirodex.mobile.sdk.utils;

import android.util.Log;

public class Logger {
    private final static String EMPTY = "";
    private final static String TAG = "UN-SDK";
    private final static String Brackets = "()";
    private final static String arrow = " -> ";
    private final static String colon = " : ";
    /**
     * When set, this listener receives every log call in place of android.util.Log.
     */
    private static OnLogger listener = null;
    private final String className;

    /**
     * Defaults to VERBOSE, the lowest standard Android priority, so nothing is filtered until
     * setLoggerLevel raises it.
     */
    private static int priorityLevel = Log.VERBOSE;

    public Logger(String className) {
        this.className = className;
    }

    public Logger(Class<?> cls) {
        // The simple name drops the package, so two classes with the same simple name produce
        // identical prefixes.
        this.className = cls.getSimpleName();
    }

    public static int getLoggerLevel() {
        return Logger.priorityLevel;
    }

    private void log(int priority, String functionName, String message) {
        log(priority, functionName, message, null);
    }


    /**
     * With class Worker, functionName "run" and message "done", the text becomes "Worker -> run()
     * : done". A null functionName leaves the message bare.
     */
    private void log(final int priority, String functionName, String message, Throwable e) {
        if (!shouldCreateLog(priority)) {
            return;
        }

        if (functionName != null) {
            message = className + arrow + functionName + Brackets + colon + message;
        }

        // A listener takes over completely, throwable included, and nothing reaches
        // android.util.Log.
        if (listener != null) {
            listener.log(priority, TAG, message, e);

            return;
        }

        // The message is printed here first. When a throwable is present, the switch below logs
        // the message again with the stack trace, so the text appears twice.
        Log.println(priority, TAG, message);
        if (e == null) {
            return;
        }

        switch (priority) {
            case Log.VERBOSE:
                Log.v(TAG, message, e);
                break;
            case Log.DEBUG:
                Log.d(TAG, message, e);
                break;
            case Log.INFO:
                Log.i(TAG, message, e);
                break;
            case Log.WARN:
                Log.w(TAG, message, e);
                break;
            case Log.ERROR:
                Log.e(TAG, message, e);
                break;
            // Other priorities, such as ASSERT, print only the message line and not the throwable.
            default:
                break;
        }
    }

    public static void release() {
        Logger.listener = null;
    }


    public static void setLoggerLevel(final int priorityLevel) {
        Logger.priorityLevel = priorityLevel;
    }


    public static void setOnLoggerListener(final OnLogger listener) {
        Logger.listener = listener;
    }


    /**
     * A priority passes when it is at least the current level. For example, with the level at
     * WARN, ERROR passes and DEBUG is dropped.
     */
    public static boolean shouldCreateLog(final int priority) {
        return priority >= priorityLevel;
    }


    public void d(String messageTag, String message) {
        log(Log.DEBUG, messageTag, message);
    }


    public void d(String messageTag, String message, Throwable e) {
        log(Log.DEBUG, messageTag, message, e);
    }


    /**
     * The throwable-only overloads log an empty message, so the output is just the prefix "Worker
     * -> run() : " followed by the stack trace.
     */
    public void d(String messageTag, Throwable e) {
        log(Log.DEBUG, messageTag, EMPTY, e);
    }


    public void e(String messageTag, String message) {
        log(Log.ERROR, messageTag, message);
    }


    public void e(String messageTag, String message, Throwable e) {
        log(Log.ERROR, messageTag, message, e);
    }


    public void e(String messageTag, Throwable e) {
        log(Log.ERROR, messageTag, EMPTY, e);
    }


    public void i(String messageTag, String message) {
        log(Log.INFO, messageTag, message);
    }


    public void i(String messageTag, String message, Throwable e) {
        log(Log.INFO, messageTag, message, e);
    }


    public void i(String messageTag, Throwable e) {
        log(Log.INFO, messageTag, EMPTY, e);
    }


    public void v(String messageTag, String message) {
        log(Log.VERBOSE, messageTag, message);
    }


    public void v(String messageTag, String message, Throwable e) {
        log(Log.VERBOSE, messageTag, message, e);
    }


    public void v(String messageTag, Throwable e) {
        log(Log.VERBOSE, messageTag, EMPTY, e);
    }


    public void w(String messageTag, String message) {
        log(Log.WARN, messageTag, message);
    }


    public void w(String messageTag, String message, Throwable e) {
        log(Log.WARN, messageTag, message, e);
    }


    public void w(String messageTag, Throwable e) {
        log(Log.WARN, messageTag, EMPTY, e);
    }


    /**
     * Receives the already prefixed message, the fixed tag and the throwable, which may be null.
     */
    public interface OnLogger {
        void log(int priority, String tag, String message, Throwable exception);
    }
}
