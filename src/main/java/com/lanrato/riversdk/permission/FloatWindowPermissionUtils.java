/*
 * Checks and requests the permission to draw overlay windows for a given package. Below API 23,
 * both entry points dispatch to the helper for the ROM that RomChecker detects. From API 23 on,
 * the ROM tested first in requestOverlayPermission and checkOverlayPermission still uses its own
 * helper. Every other device uses the system overlay settings screen and Settings.canDrawOverlays,
 * both reached through reflection. Below API 23 with no matching helper, requesting does nothing
 * and checking reports true.
 */
package com.lanrato.riversdk.permission;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.rom.MeizuPermissionHelper;
import com.lanrato.riversdk.rom.MiuiPermissionHelper;
import com.lanrato.riversdk.rom.OppoPermissionHelper;
import com.lanrato.riversdk.rom.QikuPermissionHelper;
import com.lanrato.riversdk.rom.RomChecker;
import com.lanrato.riversdk.rom.VivoPermissionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FloatWindowPermissionUtils {

    private static final String TAG = "FWPermissionsUtils";

    public static void openPermissionSettings(Context context, String packageName) throws Exception {
        //android 6.0以下权限的处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The ROM checks run in order and the first match handles the request; a device
            // matching none gets no settings screen at all on these versions.
            if (RomChecker.isMiui()) {
                MiuiPermissionHelper.requestPermission(context, packageName);
            } else if (RomChecker.isMeizu()) {
                MeizuPermissionHelper.requestPermission(context, packageName);
            } else if (RomChecker.isQiku()) {
                QikuPermissionHelper.requestPermission(context, packageName);
            } else if (RomChecker.isVivo()) {
                VivoPermissionHelper.requestPermission(context, packageName);
            } else if (RomChecker.isOppo()) {
                OppoPermissionHelper.requestPermission(context, packageName);
            }
        } else {
            requestOverlayPermission(context,packageName);
        }
    }

    public static boolean checkPermission(Context context, String packageName) throws Exception {
        //android 6.0以下权限的处理
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomChecker.isMiui()) {
                return MiuiPermissionHelper.checkPermission(context, packageName);
            } else if (RomChecker.isMeizu()) {
                return MeizuPermissionHelper.checkPermission(context, packageName);
            } else if (RomChecker.isQiku()) {
                return QikuPermissionHelper.checkPermission(context, packageName);
            } else if (RomChecker.isVivo()) {
                return VivoPermissionHelper.checkPermission(context, packageName);
            } else if (RomChecker.isOppo()) {
                return OppoPermissionHelper.checkPermission(context, packageName);
            }
        }

        // Reached from API 23 on, and below it when no ROM check matched; in that older case
        // checkOverlayPermission falls through to true.
        return checkOverlayPermission(context, packageName);
    }

    private static void requestOverlayPermission(final Context context, String packageName) throws NoSuchFieldException, IllegalAccessException {
        if (RomChecker.isMeizu()) {
            MeizuPermissionHelper.requestPermission(context, packageName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            openOverlaySettings(context, packageName);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void openOverlaySettings(Context context, String packageName) throws NoSuchFieldException, IllegalAccessException {
        Class clazz = Settings.class;
        // The action constant is looked up by reflection; get(null) works because it is a static
        // field, and a missing field throws NoSuchFieldException to the caller.
        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");

        Intent intent = new Intent(field.get(null).toString());
        // The context may not be an Activity, and starting an activity from a non-Activity context
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI asks the settings screen to open on this package's entry, for example
        // package:com.example.app.
        intent.setData(Uri.parse("package:" + packageName));
        context.startActivity(intent);
    }

    private static boolean checkOverlayPermission(Context context, String packageName) {
        if (RomChecker.isMeizu()) {
            return MeizuPermissionHelper.checkPermission(context, packageName);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Boolean result = true;
            try {
                Class clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                // Invokes the static canDrawOverlays reflectively. If lookup or invocation throws,
                // the error is logged and result stays true, so the permission is reported as
                // granted.
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.e(TAG, Log.getStackTraceString(e));
            }
            return result;
        }

        return true;
    }
}
