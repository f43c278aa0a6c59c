// Stand-in for Facebook's com.facebook.FacebookSdk: initialising reads the app id from the manifest meta-data "com.facebook.sdk.ApplicationId"; nothing is contacted.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {

    private static volatile boolean initialized;
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        if (initialized) {
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get("com.facebook.sdk.ApplicationId");
                applicationId = value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        initialized = true;
    }

    /**
     * The app id read at initialisation, or null before it or when the manifest has none.
     */
    public static String getApplicationId() {
        return applicationId;
    }
}
