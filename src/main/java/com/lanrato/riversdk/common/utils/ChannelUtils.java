package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The channel the app package was built for, as set in the manifest meta-data
 * "RiverSDK.PublishPlatform".
 */
public class ChannelUtils {

    private static final String TAG = "ChannelUtils";

    private static final String CHANNEL_KEY = "RiverSDK.PublishPlatform";

    /**
     * The value of the "RiverSDK.PublishPlatform" meta-data as text, or "" when it is not set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // Bundle.get keeps the type the manifest gave, so a numeric value such as 1001 reads
            // back as an Integer, and String.valueOf turns it into "1001".
            Object channel = metaData == null ? null : metaData.get(CHANNEL_KEY);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "getChannel error: " + e);
            return "";
        }
    }
}
