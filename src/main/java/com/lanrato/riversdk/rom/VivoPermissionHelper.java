/*
 * Checks and requests the overlay permission on vivo devices through RomChecker. The request first
 * tries the soft-permission detail action, then the com.iqoo.secure floating-window screen, both
 * carrying the package under the lowercase "packagename" extra. If both fail, the app's details
 * page opens.
 */
package com.lanrato.riversdk.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * vivo 的悬浮窗权限：检查 AppOps，跳转到 i管家的软件权限详情或悬浮窗管理页
 */
public class VivoPermissionHelper {

    public static boolean checkPermission(Context context, String packageName) {
        return RomChecker.checkOverlayOp(context, packageName);
    }

    public static void requestPermission(Context context, String packageName) {
        Intent detail = new Intent("permission.intent.action.softPermissionDetail");
        detail.putExtra("packagename", packageName);
        Intent floatWindow = new Intent();
        floatWindow.setComponent(new ComponentName("com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.FloatWindowManager"));
        floatWindow.putExtra("packagename", packageName);
        RomChecker.startFirstAvailable(context, packageName, detail, floatWindow);
    }
}
