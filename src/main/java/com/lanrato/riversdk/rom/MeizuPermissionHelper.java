/*
 * Checks the overlay permission through RomChecker's AppOps check, and for requests builds one
 * explicit intent to the Flyme security app's per-app screen, leaving its launch to
 * RomChecker.startFirstAvailable.
 */
package com.lanrato.riversdk.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Flyme 的悬浮窗权限：检查 AppOps，跳转到魅族手机管家的应用权限页
 */
public class MeizuPermissionHelper {

    public static boolean checkPermission(Context context, String packageName) {
        return RomChecker.checkOverlayOp(context, packageName);
    }

    public static void requestPermission(Context context, String packageName) {
        Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
        intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity"));
        // The security app reads the target app from the "packageName" extra.
        intent.putExtra("packageName", packageName);
        RomChecker.startFirstAvailable(context, packageName, intent);
    }
}
