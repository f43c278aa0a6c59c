/*
 * Checks and requests the overlay (draw over other apps) permission for the package named by
 * rootSourceName. Below API 23, both public entry points hand off to the vendor helper chosen by
 * the first RomUtils check that matches. From API 23 on, checking uses the platform's
 * Settings.canDrawOverlays, and requesting opens the system overlay settings screen, except on one
 * vendor ROM that keeps its own helper. No state is held, so each call runs the ROM detection
 * again.
 */
package com.lanrato.riversdk.common.permissions.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanrato.riversdk.common.permissions.floatwindow.rom.HuaweiUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.MeizuUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.MiuiUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.OppoUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.QikuUtils;
import com.lanrato.riversdk.common.permissions.floatwindow.rom.RomUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowPermissionsUtils {
    private static final String TAG = "FWPermissionsUtils";

    /**
     * The ROM checks run in a fixed order, so a device that matches several is handled by the
     * first. A pre-23 device that matches none falls through to the common check, which reports it
     * as permitted.
     */
    public static boolean checkPermission(final Context context, final String rootSourceName) throws Exception{
        //只需要在Android 6.0以下的机型需要设置
        if (Build.VERSION.SDK_INT < 23) {
            if (RomUtils.checkIsMiuiRom()) {
                return MiuiUtils.checkFloatWindowPermission(context, rootSourceName);
            } else if (RomUtils.checkIsMeizuRom()) {
                return MeizuUtils.checkFloatWindowPermission(context, rootSourceName);
            } else if (RomUtils.checkIsHuaweiRom()) {
                return HuaweiUtils.checkFloatWindowPermission(context, rootSourceName);
            } else if (RomUtils.checkIs360Rom()) {
                return QikuUtils.checkFloatWindowPermission(context, rootSourceName);
            } else if (RomUtils.checkIsOppoRom()) {
                return OppoUtils.checkFloatWindowPermission(context, rootSourceName);
            }
        }
        return commonROMPermissionCheck(context, rootSourceName);
    }


    /**
     * The result starts as true, so it stays true below API 23 and whenever the reflective call
     * throws. The exception is logged, not rethrown.
     */
    private static boolean commonROMPermissionCheck(final Context context, final String rootSourceName) {
        Boolean result = true;
        if (RomUtils.checkIsMeizuRom()) {
            result = MeizuUtils.checkFloatWindowPermission(context, rootSourceName);
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    Class clazz = Settings.class;
                    // canDrawOverlays is static, so it is invoked with a null receiver. Its
                    // Boolean return replaces the default.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, context);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }
        return result;
    }

    /**
     * Unlike checkPermission, a pre-23 device that matches no ROM check gets no request at all.
     */
    public static void applyPermission(final Context context, final String rootSourceName) throws Exception {
        //只需要在Android 6.0以下的机型需要设置
        if (Build.VERSION.SDK_INT < 23) {
            if (RomUtils.checkIsMiuiRom()) {
                MiuiUtils.applyMiuiPermission(context, rootSourceName);
            } else if (RomUtils.checkIsMeizuRom()) {
                MeizuUtils.applyPermission(context, rootSourceName);
            } else if (RomUtils.checkIsHuaweiRom()) {
                HuaweiUtils.applyPermission(context, rootSourceName);
            } else if (RomUtils.checkIs360Rom()) {
                QikuUtils.applyPermission(context, rootSourceName);
            } else if (RomUtils.checkIsOppoRom()) {
                OppoUtils.applyOppoPermission(context, rootSourceName);
            }
        } else {
            commonROMPermissionApply(context, rootSourceName);
        }
    }

    /**
     * Reflection exceptions from the internal helper propagate to the caller.
     */
    private static void commonROMPermissionApply(final Context context, final String rootSourceName) throws NoSuchFieldException, IllegalAccessException {
        //只有魅族是个另类
        if (RomUtils.checkIsMeizuRom()) {
            MeizuUtils.applyPermission(context, rootSourceName);
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                commonROMPermissionApplyInternal(context, rootSourceName);
            }
        }
    }

    /**
     * The intent action is read from Settings by reflection. A package URI such as
     * package:com.example.app makes the settings screen open for that single app.
     */
    public static void commonROMPermissionApplyInternal(Context context, String rootSourceName) throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

        Intent intent = new Intent(field.get(null).toString());
        // A context that is not an Activity cannot start an activity without
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + rootSourceName));
        context.startActivity(intent);
    }
}
