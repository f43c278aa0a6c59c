package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Reads the Google advertising id and the user's ad-tracking choice from Google Play services.
 * Both block, so they must not run on the main thread.
 */
public class GoogleAdvertisingApi {

    private static final String TAG = "GoogleAdvertisingApi";

    /** The advertising id, or "" when Play services cannot give it. */
    public static String getPlayAdId(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null || info.getId() == null ? "" : info.getId();
    }

    /** Whether the user allows ad tracking, or null when Play services cannot tell. */
    public static Boolean isPlayTrackingEnabled(Context context) {
        AdvertisingIdClient.Info info = getInfo(context);
        return info == null ? null : !info.isLimitAdTrackingEnabled();
    }

    private static AdvertisingIdClient.Info getInfo(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            LogHelper.w(TAG, "advertising id not available: " + e);
            return null;
        }
    }
}
