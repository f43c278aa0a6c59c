/*
 * Every log call joins its parts into one line and names it from the global tag plus the caller's
 * tag. While the mode is still 0, the line is queued in a bounded list. Otherwise it goes to
 * print, which filters by mode and sends the line to logcat and, through write, to the file. All
 * state is static and shared by every caller, so the last call to init sets the tag, mode and file
 * for the whole process.
 */
package com.lanrato.riversdk.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's log. Mode 1 prints every level, mode 2 only warnings and errors. Lines logged before
 * init are held and printed, under the mode then set, by resumePrint. Once init has a context, each
 * printed line is also written to the SDK's log file (files/riversdk_log/riversdk.log), which the
 * log upload sends to the server.
 */
public class LogHelper {
    public static final int MODE_DEBUG = 1;
    public static final int MODE_RELEASE = 2;

    /**
     * Once 200 lines are held, any further line logged before init is dropped; the held lines are
     * kept.
     */
    private static final int MAX_PENDING = 200;
    private static String sTag = "RiverSDK";
    /**
     * Zero means no init yet, and log then queues lines instead of printing them.
     */
    private static int sMode = 0;
    private static final List<Object[]> sPending = new ArrayList<>();
    private static final String LOG_DIR = "riversdk_log";
    private static volatile File sLogFile;

    public static void init(Context context, String tag, int mode) {
        if (tag != null) {
            sTag = tag;
        }
        sMode = mode;
        if (context != null) {
            // The file is only set when a context is given, so init(String, boolean) keeps
            // whatever file an earlier init set, or none.
            sLogFile = new File(getLogDir(context), "riversdk.log");
        }
    }

    /** The folder of the SDK's log files. */
    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), LOG_DIR);
    }

    public static void init(String tag, boolean debug) {
        init(null, tag, debug ? MODE_DEBUG : MODE_RELEASE);
    }

    /** Prints the lines held from before init. */
    public static void resumePrint(Context context) {
        List<Object[]> pending;
        // The copy and clear happen under the lock so that printing runs outside it and a line
        // queued by another thread meanwhile is neither lost nor printed twice.
        synchronized (sPending) {
            pending = new ArrayList<>(sPending);
            sPending.clear();
        }
        for (Object[] line : pending) {
            print((Integer) line[0], (String) line[1], (String) line[2]);
        }
    }

    public static void v(Object msg) {
        log(Log.VERBOSE, null, msg);
    }

    public static void v(String tag, Object... msg) {
        log(Log.VERBOSE, tag, msg);
    }

    public static void d(Object msg) {
        log(Log.DEBUG, null, msg);
    }

    public static void d(String tag, Object... msg) {
        log(Log.DEBUG, tag, msg);
    }

    public static void i(Object msg) {
        log(Log.INFO, null, msg);
    }

    public static void i(String tag, Object... msg) {
        log(Log.INFO, tag, msg);
    }

    public static void w(Object msg) {
        log(Log.WARN, null, msg);
    }

    public static void w(String tag, Object... msg) {
        log(Log.WARN, tag, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, null, msg);
    }

    public static void e(String tag, Object... msg) {
        log(Log.ERROR, tag, msg);
    }

    public static void exception(String tag, Throwable e) {
        log(Log.ERROR, tag, e);
    }

    /** Router levels: trace 1, verbose 2, debug 3, info 4, warn 5. */
    public static void router(int level, String tag, String msg) {
        // For example, levels 1 and 2 give VERBOSE, 4 gives INFO, and 5 or anything above gives
        // WARN; 0 or a negative level also gives VERBOSE.
        int priority = level <= 2 ? Log.VERBOSE : level == 3 ? Log.DEBUG : level == 4 ? Log.INFO : Log.WARN;
        log(priority, tag, msg);
    }

    public static void net(int priority, String tag, String msg) {
        log(priority, tag, msg);
    }

    private static void log(int priority, String tag, Object... parts) {
        StringBuilder text = new StringBuilder();
        for (Object part : parts) {
            if (text.length() > 0) {
                text.append(' ');
            }
            // A Throwable part becomes its full stack trace and a null part becomes "null", so
            // e(TAG, "a", 3) logs "a 3".
            text.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        // With the default tag, the tag "Net" logs as "RiverSDK-Net".
        String name = tag == null ? sTag : sTag + "-" + tag;
        if (sMode == 0) {
            synchronized (sPending) {
                if (sPending.size() < MAX_PENDING) {
                    sPending.add(new Object[]{priority, name, text.toString()});
                }
            }
            return;
        }
        print(priority, name, text.toString());
    }

    private static void print(int priority, String tag, String msg) {
        // Log priorities rise from VERBOSE to ERROR, so any mode other than 1 lets only WARN and
        // ERROR through.
        if (sMode == MODE_DEBUG || priority >= Log.WARN) {
            Log.println(priority, tag, msg);
            write(priority, tag, msg);
        }
    }

    /**
     * The method is synchronized on the class so lines from several threads are not interleaved in
     * the file. Each call reopens the file in append mode.
     */
    private static synchronized void write(int priority, String tag, String msg) {
        File file = sLogFile;
        if (file == null || (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs())) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            // Each line reads as epoch millis, the numeric priority, then "tag: message"; for
            // example an ERROR line reads "<millis> 6 RiverSDK-AppUtils: ...".
            out.write(System.currentTimeMillis() + " " + priority + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // The log file is a copy for the log upload; logcat still has the line.
        }
    }
}
