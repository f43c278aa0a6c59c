package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.telephony.TelephonyManager;

/**
 * Checks on the environment the app runs in: whether the device is an emulator and whether the
 * app can be debugged.
 */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * True when the Build properties (or the "Android" network operator the stock emulator
     * reports) show an emulator, such as the Android SDK emulator, Genymotion or a generic
     * x86 image.
     */
    public static boolean checkEmulator(Context context) {
        boolean emulator = Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MODEL.startsWith("sdk_gphone")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.contains("sdk")
                || Build.PRODUCT.contains("vbox86p")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        if (!emulator && context != null) {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            emulator = tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
        }
        return emulator;
    }

    /**
     * True when the app is built debuggable or a debugger is attached to it.
     */
    public static boolean isDebugEnabled(Context context) {
        boolean debuggable = context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable || Debug.isDebuggerConnected();
    }
}
