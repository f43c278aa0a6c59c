package com.lanrato.riversdk.common.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * The system locale chosen in the device settings, read from the system resources so that a
 * locale the SDK applies to the app does not change it.
 */
public class DevicesUtil {

    private static final String TAG = "DevicesUtil";

    /**
     * The first locale of the device settings.
     */
    @SuppressWarnings("deprecation")
    public static Locale getSystemLocale() {
        Configuration config = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().get(0);
        }
        return config.locale;
    }

    /**
     * Language of the system locale, such as "zh".
     */
    public static String getSystemLanguage() {
        return getSystemLocale().getLanguage();
    }

    /**
     * Country of the system locale, such as "TW".
     */
    public static String getSystemCountry() {
        return getSystemLocale().getCountry();
    }
}
