/*
 * Detects vendor ROMs from system properties and Build fields, and holds the two helpers every
 * vendor permission class calls. Properties are read by reflection, and a failed read yields ""
 * and so counts as not that vendor. The permission check asks AppOps about the overlay op for this
 * process's uid. The launcher tries each given intent in order before falling back to the app
 * details page.
 */
package com.lanrato.riversdk.rom;

import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 识别厂商定制系统（MIUI、Flyme、360、vivo、ColorOS），并提供各厂商悬浮窗权限工具共用的检查与跳转。
 */
public class RomChecker {

    private static final String TAG = "RomChecker";

    /** AppOpsManager.OP_SYSTEM_ALERT_WINDOW */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isMeizu() {
        String display = getSystemProperty("ro.build.display.id");
        if (TextUtils.isEmpty(display)) {
            // When the display-id property is empty or unreadable, Build.DISPLAY is searched
            // instead, so a Flyme build string is still found.
            display = Build.DISPLAY;
        }
        return containsIgnoreCase(display, "flyme") || containsIgnoreCase(Build.MANUFACTURER, "meizu");
    }

    public static boolean isQiku() {
        return containsIgnoreCase(Build.MANUFACTURER, "qiku") || containsIgnoreCase(Build.MANUFACTURER, "360");
    }

    public static boolean isVivo() {
        return containsIgnoreCase(Build.MANUFACTURER, "vivo")
                || !TextUtils.isEmpty(getSystemProperty("ro.vivo.os.version"));
    }

    public static boolean isOppo() {
        return containsIgnoreCase(Build.MANUFACTURER, "oppo")
                || !TextUtils.isEmpty(getSystemProperty("ro.build.version.opporom"));
    }

    private static boolean containsIgnoreCase(String value, String part) {
        // Lower-cases with Locale.ROOT so the match does not depend on the device language. part
        // must already be lower case, as every caller passes it; "Meizu" becomes "meizu" and
        // matches.
        return value != null && value.toLowerCase(Locale.ROOT).contains(part);
    }

    /**
     * 读取系统属性，读取失败时返回空串
     */
    static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection. Any
            // failure, including a missing class, is logged and gives "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            LogHelper.w(TAG, "getSystemProperty " + key + " error:" + e.getMessage());
            return "";
        }
    }

    /**
     * 通过 AppOpsManager 检查悬浮窗权限（Android 4.4 起）；更早的系统视为已授权，检查失败视为未授权。
     */
    static boolean checkOverlayOp(Context context, String packageName) {
        if (Build.VERSION.SDK_INT < 19) {
            return true;
        }
        try {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // The int-op overload of checkOp is looked up by reflection. A failed lookup, call or
            // unboxing ends in the catch and counts as not granted.
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Process.myUid(), packageName);
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            LogHelper.e(TAG, "checkOverlayOp error:" + e.getMessage());
            return false;
        }
    }

    /**
     * 依次尝试打开给定的权限页面，都打不开时打开应用详情设置页
     */
    static void startFirstAvailable(Context context, String packageName, Intent... intents) {
        for (Intent intent : intents) {
            // Each intent is changed to carry NEW_TASK, since context need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException | SecurityException e) {
                LogHelper.w(TAG, "startActivity failed:" + intent + " " + e.getMessage());
            }
        }
        // Reached when no intent started, including when none was given. "package:<name>" opens
        // that app's details page, and a failure here is only logged.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        details.setData(Uri.parse("package:" + packageName));
        details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(details);
        } catch (Exception e) {
            LogHelper.e(TAG, "open application details error:" + e.getMessage());
        }
    }
}
