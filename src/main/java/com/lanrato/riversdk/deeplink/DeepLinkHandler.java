/*
 * Records how the app was opened from an inbound intent. The raw data URL is stored first. A
 * deep-link flag then comes from the first matching source: an App Links target URL gives 1, a
 * data URL containing "google" gives 2, and one containing "line" gives 3.
 */
package com.lanrato.riversdk.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import bolts.AppLinks;

import com.lanrato.riversdk.core.model.UserInfoStore;

public class DeepLinkHandler {

    public static void handle(Context context, Intent intent) {
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, intent);
        // 记录DeepLink的URL
        if (intent != null) {
            Uri intentUrl = intent.getData();
            if (intentUrl != null) {
                UserInfoStore.getInstance().setDeepLinkURL(context, intentUrl.toString());
            }
        }

        // The checks run in this order, so a URL containing both "google" and "line" gets flag 2.
        // When nothing matches, no flag is written at all.
        if (targetUrl != null) {
            UserInfoStore.getInstance().setDeepLinkFlag(context, 1);
        } else if (isGoogleLink(intent)) {
            UserInfoStore.getInstance().setDeepLinkFlag(context, 2);
        } else if (isLineLink(intent)) {
            UserInfoStore.getInstance().setDeepLinkFlag(context, 3);
        }
    }

    private static boolean isLineLink(Intent intent) {
        Uri intentUrl = intent.getData();
        if (intentUrl == null) {
            return false;
        }
        if (intentUrl.toString().contains("line")) {
            return true;
        }
        return false;
    }

    private static boolean isGoogleLink(Intent intent) {
        Uri intentUrl = intent.getData();
        if (intentUrl == null) {
            return false;
        }
        if (intentUrl.toString().contains("google")) {
            return true;
        }
        return false;
    }
}
