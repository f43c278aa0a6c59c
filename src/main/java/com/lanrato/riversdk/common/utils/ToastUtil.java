package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Shows short toasts from a message or from a string resource found by name. Toasts asked for
 * off the main thread are shown on it. Unless a gravity is given the toast is centred on the
 * screen; toastByDataDefaultGravity keeps the system's position.
 */
public class ToastUtil {

    private static final String TAG = "ToastUtil";

    /** Marks "leave the system's position". */
    private static final int NO_GRAVITY = -1;

    public static void toastByData(Context context, String msg) {
        toastByData(context, msg, Gravity.CENTER);
    }

    /** gravity is an android.view.Gravity value, e.g. Gravity.CENTER (17). */
    public static void toastByData(Context context, String msg, int gravity) {
        // Passing -1 here has the same effect as toastByDataDefaultGravity, since -1 is the marker
        // for keeping the system's position.
        show(context, msg, gravity);
    }

    public static void toastByDataDefaultGravity(Context context, String msg) {
        show(context, msg, NO_GRAVITY);
    }

    /** Shows the string resource of that name; nothing when it does not exist. */
    public static void toastByResName(Context context, String resName) {
        toastByResName(context, resName, Gravity.CENTER);
    }

    public static void toastByResName(Context context, String resName, int gravity) {
        if (context == null) {
            LogHelper.w(TAG, "toastByResName: the context is null! resName=" + resName);
            return;
        }
        show(context, ResourceUtils.getString(context, resName), gravity);
    }

    private static void show(Context context, final String msg, final int gravity) {
        // Only null and "" are skipped; a message of spaces still shows an empty-looking toast.
        if (context == null || StringUtils.isEmpty(msg)) {
            LogHelper.w(TAG, "no toast: context=" + context + " msg=" + msg);
            return;
        }
        // The application context keeps a queued toast from holding an Activity that may be gone
        // before it shows; getApplicationContext can be null for a context not yet attached, hence
        // the fallback.
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // Toast needs a thread with a Looper; when already on the main thread it is shown at once.
        TaskExecutor.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
                if (gravity != NO_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
