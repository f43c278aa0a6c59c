/*
 * Static bridge that gives a Unity game device services: vibration, free external-storage bytes,
 * the locale language and the installed size of a package. init must run first, because every
 * other method reads the context or vibrator it stores. The package size comes back
 * asynchronously. A reflective call to the package manager's getPackageSizeInfo registers an
 * observer, and the total, or -1 on failure, is sent to the Unity object TestButton through its
 * getPkgSizeBack method.
 */
package com.game.android.androidcustomframe;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.lang.reflect.Method;

public class AndroidCustomManager {
    private static Context context;
    private static Vibrator vibrator;
	/**
        * 初始化，获得上下文
     */
    public static void init(Context context) {
        AndroidCustomManager.context = context;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    }
    /**
     * 震动方法
     */
    public static void Vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
    }
    /**
     * The pattern and repeat index go straight to Vibrator; under the Android API, -1 plays the
     * pattern once and a valid index repeats from that entry.
     */
    public static void Vibrate(long[] pattern, int repeat){
        vibrator.vibrate(pattern, repeat);
    }
    /**
     * 获取外部存储可用空间
     */
    public static long getSDAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are block size times available blocks, e.g. 4096 × 1,000,000 = 4,096,000,000.
        return blockSize * availableBlocks;
    }
    /**
     * 获取语言
     */
    public static String getLanguage() {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
    /**
     * 获取安装包的大小
     */
    public static void getPkgSize(String packageName) {
        pkgSizeValue(context, packageName, new StringBuilder());
    }
    private static void pkgSizeValue(Context context, String pName, StringBuilder pSizeValue) {
        PackageManager pm = context.getPackageManager();
        Class<?>[] paramTypes = new Class<?>[2];
        paramTypes[0] = String.class;
        paramTypes[1] = IPackageStatsObserver.class;

        try {
            // getPackageSizeInfo is looked up by name with the parameter types (String,
            // IPackageStatsObserver); if the lookup or the invoke throws, the catch sends -1 to
            // Unity instead of a size.
            Method getPkgSize = PackageManager.class.getMethod("getPackageSizeInfo", paramTypes);
            Object[] methodArgs = new Object[2];
            methodArgs[0] = pName;
            methodArgs[1] = new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) {
                    // Adds the code, data and cache sizes and the external code, data, cache,
                    // media and obb sizes into one byte count, which is sent as a decimal string.
                    long size = 0L;
                    size += pStats.cacheSize;
                    size += pStats.dataSize;
                    size += pStats.codeSize;
                    size += pStats.externalCacheSize;
                    size += pStats.externalCodeSize;
                    size += pStats.externalDataSize;
                    size += pStats.externalMediaSize;
                    size += pStats.externalObbSize;
                    UnityPlayer.UnitySendMessage("TestButton", "getPkgSizeBack", String.valueOf(size));
                }
            };
            getPkgSize.invoke(pm, methodArgs);
        } catch (Exception e) {
            UnityPlayer.UnitySendMessage("TestButton", "getPkgSizeBack", "-1");
            e.printStackTrace();
        }
    }
}
