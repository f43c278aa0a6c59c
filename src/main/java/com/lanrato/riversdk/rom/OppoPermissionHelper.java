/*
 * Checks and requests the overlay permission on ColorOS devices. The check is the shared AppOps
 * lookup. The request opens the safe-center floating-window list, or the app's details page if
 * that list cannot start.
 */
package com.lanrato.riversdk.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * ColorOS 的悬浮窗权限：检查 AppOps，跳转到安全中心的悬浮窗管理页
 */
public class OppoPermissionHelper {

    public static boolean checkPermission(Context context, String packageName) {
        return RomChecker.checkOverlayOp(context, packageName);
    }

    public static void requestPermission(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.coloros.safecenter",
                "com.coloros.safecenter.sysfloatwindow.FloatWindowListActivity"));
        intent.putExtra("packageName", packageName);
        RomChecker.startFirstAvailable(context, packageName, intent);
    }
}
