package com.lanrato.riversdk.common.utils;

import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * CPU facts from Build, the runtime, /proc/cpuinfo and /sys/devices/system/cpu.
 */
public class CpuUtil {

    private static final String TAG = "CpuUtil";

    /**
     * Matches cpu0, cpu12 and so on, but not cpufreq or cpuidle in the same folder.
     */
    private static final Pattern CPU_DIR = Pattern.compile("cpu\\d+");

    /**
     * The preferred ABI of the device, such as "arm64-v8a".
     */
    public static String getCpuAbi() {
        String[] abis = Build.SUPPORTED_ABIS;
        // SUPPORTED_ABIS is ordered by preference, so its first entry is the ABI the device
        // prefers.
        return abis != null && abis.length > 0 ? abis[0] : "";
    }

    /**
     * The CPU architecture the VM reports, such as "aarch64".
     */
    public static String getCpuArchitecture() {
        String arch = System.getProperty("os.arch");
        return arch == null ? "" : arch;
    }

    /**
     * Number of processors available to the app right now.
     */
    public static int getCpuCoreCount() {
        // This can be lower than getCpuNum when cores are offline or the app is limited to fewer
        // of them.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * Number of CPU cores the kernel knows about (cpu0, cpu1, ... in /sys/devices/system/cpu),
     * counting cores that are switched off; the available processors when that cannot be read.
     */
    public static int getCpuNum() {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return CPU_DIR.matcher(file.getName()).matches();
            }
        });
        // listFiles gives null when the folder cannot be read.
        return cpus == null || cpus.length == 0 ? getCpuCoreCount() : cpus.length;
    }

    /**
     * The "key: value" lines of /proc/cpuinfo. Keys repeated per processor keep their first value.
     */
    public static Map<String, String> getCpuInfo() {
        Map<String, String> info = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Skips blank lines and lines whose key would be empty.
                if (colon <= 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                // Fields such as "processor" repeat for each core, so keeping the first gives the
                // values of processor 0.
                if (!info.containsKey(key)) {
                    info.put(key, line.substring(colon + 1).trim());
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "getCpuInfo error: " + e);
        }
        return info;
    }

    /**
     * The CPU (SoC) name: the "Hardware" line of /proc/cpuinfo, else the SoC model (Android 12+),
     * else Build.HARDWARE.
     */
    public static String getCpuName() {
        // Not every kernel writes a Hardware line, hence the fallbacks.
        String name = getCpuInfo().get("Hardware");
        if (name != null && !name.isEmpty()) {
            return name;
        }
        // Build.SOC_MODEL exists from Android 12 (S) and is Build.UNKNOWN when the device does not
        // set it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !Build.UNKNOWN.equals(Build.SOC_MODEL)) {
            return Build.SOC_MODEL;
        }
        return Build.HARDWARE;
    }
}
