/*
 * Checks the overlay permission through RomChecker's AppOps check. For requests it builds two
 * explicit intents to the security center's permission editor, one per activity name, with the
 * package in "extra_pkgname", and hands both to RomChecker.startFirstAvailable.
 */
package com.lanrato.riversdk.rom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * MIUI 的悬浮窗权限：检查 AppOps，跳转到 MIUI 安全中心的应用权限编辑页
 */
public class MiuiPermissionHelper {

    public static boolean checkPermission(Context context, String packageName) {
        return RomChecker.checkOverlayOp(context, packageName);
    }

    public static void requestPermission(Context context, String packageName) {
        // MIUI 6 及以上
        Intent editor = new Intent("miui.intent.action.APP_PERM_EDITOR");
        editor.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"));
        editor.putExtra("extra_pkgname", packageName);
        // MIUI 5
        Intent legacyEditor = new Intent("miui.intent.action.APP_PERM_EDITOR");
        legacyEditor.setComponent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        legacyEditor.putExtra("extra_pkgname", packageName);
        // Argument order is the try order: the newer editor first, the older activity name as the
        // fallback.
        RomChecker.startFirstAvailable(context, packageName, editor, legacyEditor);
    }
}
