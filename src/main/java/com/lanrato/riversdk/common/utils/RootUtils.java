package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Checks for a rooted device and for an app running inside a sandbox (a "dual app" or virtual
 * app container that runs the game from inside another app's data).
 */
public class RootUtils {

    private static final String TAG = "RootUtils";

    /**
     * Only existence is checked, so any one of these files, the Superuser APK at the end included,
     * makes checkRoot true; nothing is run or read.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/su/bin/su", "/system/app/Superuser.apk"
    };

    /**
     * Data directories of an app installed normally: /data/data/pkg, /data/user/N/pkg, or the
     * same on adopted storage.
     */
    private static final Pattern NORMAL_DATA_DIR = Pattern.compile(
            "^(/data/data|/data/user(_de)?/\\d+|/mnt/expand/[^/]+/user(_de)?/\\d+)/[^/]+$");

    /**
     * True when the system is built with test keys or an su binary is present.
     */
    public static boolean checkRoot() {
        String tags = Build.TAGS;
        // Build.TAGS may be null, hence the guard; a substring match also catches a tag list such
        // as "release-keys,test-keys".
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the app's data directory is not where Android puts an installed app's data, which
     * happens when a container app runs the game from inside its own data. False when no
     * application context is available yet.
     */
    public static boolean isSandboxEnabled() {
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return false;
        }
        String dataDir = context.getApplicationInfo().dataDir;
        if (dataDir == null) {
            return false;
        }
        String packageName = context.getPackageName();
        // Both halves are needed: the pattern alone accepts any last segment, and endsWith alone
        // accepts nested paths. For package com.example.game, "/data/user/0/com.example.game" is
        // normal, while "/data/data/com.host/virtual/data/user/0/com.example.game" ends right but
        // fails the pattern.
        boolean normal = dataDir.endsWith("/" + packageName) && NORMAL_DATA_DIR.matcher(dataDir).matches();
        if (!normal) {
            LogHelper.w(TAG, "app data dir is outside the normal location: " + dataDir);
        }
        return !normal;
    }
}
