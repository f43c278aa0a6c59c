/*
 * Checks and requests the overlay permission on 360 devices through the shared RomChecker helpers.
 * The request tries the system settings overlay screen first and the 360 security app second. If
 * neither starts, the app's details settings page opens.
 */
package com.lanrato.riversdk.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 360 系统的悬浮窗权限：检查 AppOps，跳转到系统设置的悬浮窗页或 360 手机卫士
 */
public class QikuPermissionHelper {

    public static boolean checkPermission(Context context, String packageName) {
        return RomChecker.checkOverlayOp(context, packageName);
    }

    public static void requestPermission(Context context, String packageName) {
        Intent settings = new Intent();
        settings.setComponent(new ComponentName("com.android.settings",
                "com.android.settings.Settings$OverlaySettingsActivity"));
        Intent safe = new Intent();
        safe.setComponent(new ComponentName("com.qihoo360.mobilesafe",
                "com.qihoo360.mobilesafe.ui.index.AppEnterActivity"));
        RomChecker.startFirstAvailable(context, packageName, settings, safe);
    }
}
