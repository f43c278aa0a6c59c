/*
 * Gathers a one-off snapshot of device facts (OpenGL level, WebView version, maker, screen
 * density, storage, CPU, battery capacity, RAM, refresh rate, CPU name) into one map. It then
 * sends that map as a "device_info" event under "custom_sdk_statistics" through the shared
 * RiverDataMonitor instance. The key constants are the names the receiving side sees, so changing
 * a value changes the reported schema. All work runs in one try block, so a failure in any helper
 * drops the whole event after printing the stack trace.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.CpuUtil;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 设备相关信息上报
 */
public class DeviceInfoReporter {

    public static final String TAG = "DeviceInfoReporter";

    /**
     * The strings are the key names sent in the event, not the constant names; for example
     * REFRESH_RATE goes out as "refreshSize".
     */
    public static final String OPEN_GL = "openGL";
    public static final String WEBVIEW_VERSION = "webviewVersion";
    public static final String MANUFACTURER = "manufacturer";
    public static final String DPI = "dpi";
    public static final String AVAILABLE_STORAGE = "availableStorage";
    public static final String TOTAL_STORAGE = "totalStorage";
    public static final String CPU_ABI = "cpuAbi";
    public static final String CPU_CORE = "cpuCore";
    public static final String BATTERY_CAPACITY = "batteryCapacity";
    public static final String RAM_SIZE = "ramSize";
    public static final String REFRESH_RATE = "refreshSize";

    /**
     * 上报设备相关信息
     */
    public static void trackDeviceInfo(Context context) {
        try {
            int openGL = DeviceUtil.getOpenGLVersion(context);
            String webviewVersion = DeviceUtil.getWebViewVersion(context);
            String manufacturer = DeviceUtil.getManufacturer();
            int dpi = DisPlayUtil.getScreenDensityDpi();

            // Storage sizes go through FileUtils.formatSize, so the event carries formatted text
            // rather than raw byte counts.
            String availableStorage = FileUtils.formatSize(FileUtils.getAvailableStorage());
            String totalStorage = FileUtils.formatSize(FileUtils.getTotalStorage());
            String cpuAbi = CpuUtil.getCpuAbi();
            int cpuCore = CpuUtil.getCpuCoreCount();
            double batteryCapacity = DeviceUtil.getBatteryCapacity(context);
            String ramSize = DeviceUtil.getRamSize(context);

            Map<String, Object> reportParams = new HashMap<>();
            reportParams.put(OPEN_GL, openGL);
            reportParams.put(WEBVIEW_VERSION, webviewVersion);
            reportParams.put(MANUFACTURER, manufacturer);
            reportParams.put(DPI, dpi);
            reportParams.put(AVAILABLE_STORAGE, availableStorage);
            reportParams.put(TOTAL_STORAGE, totalStorage);
            reportParams.put(CPU_ABI, cpuAbi);
            reportParams.put(CPU_CORE, cpuCore);
            reportParams.put(BATTERY_CAPACITY, batteryCapacity);
            reportParams.put(RAM_SIZE, ramSize);
            // Refresh rate needs an Activity; when getCurrentActivity returns null the refreshSize
            // key is left out instead of being sent empty.
            if (RiverSDKApplicationProxy.getCurrentActivity() != null) {
                reportParams.put(REFRESH_RATE, DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity()));
            }

            // Scans the parsed CPU info for the "Hardware" entry and copies its value as cpuName,
            // stopping at the first match; if that key is absent, cpuName is not added at all.
            Map<String, String> cpuInfoList = CpuUtil.getCpuInfo();
            Set<String> keys = cpuInfoList.keySet();
            for (String key : keys) {
                if ("Hardware".equals(key)) {
                    reportParams.put(CPU_NAME, cpuInfoList.get(key));
                    break;
                }
            }
            // Reached only after every value above was gathered without throwing; an exception
            // before this line means no event is tracked.
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "device_info", reportParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Declared after the method, but as a static final String constant it is usable in the method
     * above.
     */
    public static final String CPU_NAME = "cpuName";
}
