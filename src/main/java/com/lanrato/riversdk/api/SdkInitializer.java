/*
 * Reads the debug switch and log mode from application meta-data and uses them to set
 * ConfigProvider's debug flag and initialise LogHelper.
 */
package com.lanrato.riversdk.api;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.MetaDataUtils2;
import com.lanrato.riversdk.config.ConfigProvider;

import java.io.File;

public class SdkInitializer {

    protected void initDebug(Context context, String logTag) {
        boolean debugMode = MetaDataUtils2.getBoolean(context, "RiverSDK.DebugMode", false);
        ConfigProvider.setDebugMode(debugMode); // 设置全局调试开关

        int logMode = MetaDataUtils2.getInt(context, "RiverSDK.LogMode", -1);
        // -1 means no LogMode entry: debug gives 1, otherwise 2, but a log.txt in the external
        // cache dir forces 1 on KITKAT and later; release with log.txt thus gives 1.
        if (logMode == -1) {
            logMode = debugMode ? 1 : 2;

            File dir = context.getExternalCacheDir();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && dir != null
                    && new File(dir.getAbsolutePath() + File.separator + "log.txt").exists()) {
                logMode = 1;
            }
        }

        LogHelper.init(context, logTag, logMode);

    }

    public void onCreate(Context context) {

    }

}
