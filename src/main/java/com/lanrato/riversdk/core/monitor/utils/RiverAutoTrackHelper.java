package com.lanrato.riversdk.core.monitor.utils;

import android.content.res.Resources;
import android.view.View;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

/**
 * Reports clicks on the SDK's views: a custom_sdk_ui event named after the page (dialog, view or
 * activity) that holds the clicked view, with the clicked view's id name as "button".
 */
public class RiverAutoTrackHelper {

    public static final String TAG = "RiverAutoTrackHelper";

    public static void trackViewOnClick(Object page, View view) {
        // Without both there is no page name or view name to report, so the click is dropped.
        if (page == null || view == null) {
            return;
        }
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("button", getViewName(view));
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", getPageName(page), props);
    }

    /**
     * The page's class name; for an anonymous class (a click span, a listener) the name of the
     * class it is written in.
     */
    private static String getPageName(Object page) {
        Class<?> clazz = page.getClass();
        // Anonymous classes have an empty simple name, so this climbs out to the first named
        // enclosing class. e.g. an anonymous listener written in LoginDialog reports as
        // LoginDialog.
        while (clazz.getSimpleName().isEmpty() && clazz.getEnclosingClass() != null) {
            clazz = clazz.getEnclosingClass();
        }
        return clazz.getSimpleName();
    }

    /**
     * The view's id name from the resources, or its class name when it has no id or the id is not
     * a resource.
     */
    private static String getViewName(View view) {
        int id = view.getId();
        if (id != View.NO_ID) {
            try {
                // Throws for ids set in code or generated at runtime; that case falls through to
                // the class name.
                return view.getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                // generated ids have no name
            }
        }
        return view.getClass().getSimpleName();
    }
}
