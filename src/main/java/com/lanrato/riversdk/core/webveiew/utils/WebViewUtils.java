package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;

import com.lanrato.riversdk.core.util.WindowUtils;

/**
 * Window handling of the web page activity.
 */
public class WebViewUtils {

    /**
     * Gives a just-created web page activity the window style of the SDK's full-screen pages.
     */
    public static void onActivityCreated(Activity activity) {
        if (activity != null) {
            WindowUtils.applyWindowStyle(activity.getWindow());
        }
    }
}
