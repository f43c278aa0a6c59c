package com.lanrato.riversdk.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device facts read from the Android APIs (Build, Settings, Locale, TelephonyManager,
 * BatteryManager, ActivityManager, SensorManager, MediaDrm, WebView) for login ids, event
 * reports and the device environment report.
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * Widevine DRM scheme, whose device unique id is the DRM id.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);

    /**
     * The device's model as shown to users, such as "Pixel 7" (Build.MODEL).
     */
    public static String getDeviceIdentifier() {
        return Build.MODEL;
    }

    /**
     * Version name of the host app, or "" when no application context is available yet.
     */
    public static String getAppVersion() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "getAppVersion error: " + e);
            return "";
        }
    }

    /**
     * Settings.Secure.ANDROID_ID, or "" when it is not available.
     */
    public static String getAndroidId(Context context) {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogHelper.e(TAG, "getAndroidId error: " + e);
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * The device id used for login ids: the ANDROID_ID, the same value SDKInformation digests as
     * its encrypted device id.
     */
    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /**
     * Type of the active network, as NetworkUtil.getNetworkType gives it ("WIFI", "4G", "NONE", ...).
     */
    public static String getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    /**
     * Android version, such as "14" (Build.VERSION.RELEASE).
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Brand the device is sold under, such as "samsung" (Build.BRAND).
     */
    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    /**
     * Maker of the device, such as "Xiaomi" (Build.MANUFACTURER).
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * "tablet" when the screen is in the large or xlarge size class, otherwise "phone".
     */
    public static String getPhoneTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "phone";
    }

    /**
     * Name of the SIM's operator, falling back to the registered network's operator; "" when
     * there is none.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        if (tm == null) {
            return "";
        }
        String name = tm.getSimOperatorName();
        if (TextUtils.isEmpty(name)) {
            name = tm.getNetworkOperatorName();
        }
        return name == null ? "" : name;
    }

    /**
     * The SIM operator's code, MCC+MNC such as "46001"; "" when there is no SIM.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = getTelephonyManager(context);
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    /**
     * ID of the default time zone, such as "Asia/Tokyo".
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The default locale, such as "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    /**
     * Language of the default locale, such as "en".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Country of the default locale, such as "US".
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Battery charge in percent, such as "85"; "" when it cannot be read.
     */
    public static String getBatteryLevel(Context context) {
        if (context == null) {
            return "";
        }
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm == null) {
            return "";
        }
        int level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        return level > 0 ? String.valueOf(level) : "";
    }

    /**
     * Estimated full battery capacity in mAh, from the current charge counter and charge percent;
     * 0 when the battery does not report them.
     */
    public static double getBatteryCapacity(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm == null) {
            return 0;
        }
        int chargeMicroAh = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
        int percent = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        if (chargeMicroAh <= 0 || percent <= 0) {
            return 0;
        }
        return chargeMicroAh / 1000.0 * 100.0 / percent;
    }

    /**
     * Total RAM of the device, formatted such as "7.6 GB".
     */
    public static String getMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return FileUtils.formatSize(info.totalMem);
    }

    /**
     * Total RAM of the device, formatted such as "7.6 GB" (same value as getMemorySize).
     */
    public static String getRamSize(Context context) {
        return getMemorySize(context);
    }

    /**
     * The OpenGL ES version the device supports, as packed by the system: major version in the
     * upper 16 bits, minor in the lower (0x30002 is 3.2).
     */
    public static int getOpenGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        return info == null ? 0 : info.reqGlEsVersion;
    }

    /**
     * The OpenGL ES version the device supports, such as "3.2".
     */
    public static String getOpenGlVersion(Context context) {
        int version = getOpenGLVersion(context);
        return (version >> 16) + "." + (version & 0xffff);
    }

    /**
     * Names of all sensors on the device, joined with ",".
     */
    public static String getSensorInfo(Context context) {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(sensor.getName());
        }
        return sb.toString();
    }

    /**
     * Version name of the WebView implementation in use, or "" when it cannot be found.
     */
    public static String getWebViewVersion(Context context) {
        PackageInfo info = getWebViewPackage(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * Package and version of the WebView implementation in use, such as
     * "com.google.android.webview 120.0.6099.144"; "" when it cannot be found.
     */
    public static String getWebViewInfo(Context context) {
        PackageInfo info = getWebViewPackage(context);
        return info == null ? "" : info.packageName + " " + info.versionName;
    }

    private static PackageInfo getWebViewPackage(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return WebView.getCurrentWebViewPackage();
            }
            return context.getPackageManager().getPackageInfo("com.google.android.webview", 0);
        } catch (Exception e) {
            LogHelper.w(TAG, "getWebViewPackage error: " + e);
            return null;
        }
    }

    /**
     * The default WebView user agent, or the system http.agent when no WebView is available.
     */
    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            LogHelper.w(TAG, "getUserAgent error: " + e);
            String agent = System.getProperty("http.agent");
            return agent == null ? "" : agent;
        }
    }

    /**
     * State of Google Play services on the device: "enabled", "disabled" or "not_installed".
     */
    public static String getGmsState(Context context) {
        try {
            boolean enabled = context.getPackageManager()
                    .getApplicationInfo(PLAY_SERVICES_PACKAGE, 0).enabled;
            return enabled ? "enabled" : "disabled";
        } catch (PackageManager.NameNotFoundException e) {
            return "not_installed";
        }
    }

    /**
     * Version name of the installed Google Play services, or "" when it is not installed.
     */
    public static String getGmsVersion(Context context) {
        if (context == null) {
            return "";
        }
        return AppUtils.getPlayServicesVersion(context);
    }

    /**
     * The Widevine DRM device unique id as lower-case hex, or "" when the device has no Widevine.
     */
    @SuppressWarnings("deprecation")
    public static String getDrmId() {
        MediaDrm drm = null;
        try {
            drm = new MediaDrm(WIDEVINE_UUID);
            byte[] id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
            StringBuilder sb = new StringBuilder(id.length * 2);
            for (byte b : id) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogHelper.w(TAG, "getDrmId error: " + e);
            return "";
        } finally {
            if (drm != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    drm.close();
                } else {
                    drm.release();
                }
            }
        }
    }

    /**
     * True when USB debugging (adb) is switched on in the developer options.
     */
    public static boolean isAdbEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
    }

    /**
     * True when USB debugging (adb) is switched on (same as isAdbEnabled).
     */
    public static boolean getUsbDebugState(Context context) {
        return isAdbEnabled(context);
    }

    /**
     * True when the device is plugged into a USB port (read from the sticky battery broadcast).
     */
    public static boolean getUsbConnectState(Context context) {
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) {
            return false;
        }
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) == BatteryManager.BATTERY_PLUGGED_USB;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        if (context == null) {
            return null;
        }
        return (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }
}
