package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Tells whether the app may post notifications and opens the system screen where the player can
 * switch them on.
 */
public class NotificationSettingsHelper {

    private static final String TAG = "NotificationSettingsHelper";

    /**
     * True when notifications of this app are switched on. Before Android 7.0 there is no public
     * way to ask, and notifications are on unless blocked by hand, so the answer is true there.
     */
    public static boolean isNotificationEnabled(Context context) {
        // Before API 24 there is no public way to ask, so the answer is true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager the state cannot be read, so it is reported as off rather than on.
        if (manager == null) {
            LogHelper.w(TAG, "isNotificationEnabled: no NotificationManager");
            return false;
        }
        return manager.areNotificationsEnabled();
    }

    /**
     * Opens the app's notification settings (Android 8.0+), or its app-details screen on older
     * versions or when that screen cannot be started.
     */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            LogHelper.e(TAG, "openNotificationSettings: activity is null");
            return;
        }
        String packageName = activity.getPackageName();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // The action alone names no app; this extra picks whose notification page opens.
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
            try {
                activity.startActivity(intent);
                // Returning here means the app-details screen opens only when this screen fails.
                return;
            } catch (Exception e) {
                LogHelper.w(TAG, "openNotificationSettings: notification settings unavailable: " + e);
            }
        }
        // Reached below Android 8.0 and when the screen above could not be started.
        Intent detailsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        try {
            activity.startActivity(detailsIntent);
        } catch (Exception e) {
            // This failure is only logged, so the player sees no screen at all.
            LogHelper.exception(TAG, e);
        }
    }
}
