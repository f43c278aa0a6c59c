package com.lanrato.riversdk.common.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Opens an app, or its page in the Google Play Store.
 */
public class StoreUtils {

    private static final String TAG = "StoreUtils";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    /**
     * Opens the Play Store page of the app with this package name; the web page of the Play
     * Store when the Play Store app cannot open it.
     */
    public static void openStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(PLAY_STORE_PACKAGE);
        // Needed because the context may be the application context or a service, which cannot
        // start an activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "Play Store app not available, opening the web page");
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException e2) {
                LogHelper.e(TAG, "openStore failed: " + e2);
            }
        }
    }

    /**
     * Starts the app with this package name at its launcher screen; nothing happens when it is
     * not installed or has no launcher screen.
     */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            LogHelper.w(TAG, "openApp: no launch intent for " + packageName);
            return;
        }
        // Same reason as in openStore: the context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "openApp failed: " + e);
        }
    }
}
