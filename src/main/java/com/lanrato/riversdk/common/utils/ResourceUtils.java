package com.lanrato.riversdk.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Finds the app's resources by name (layout, id, string, drawable, colour, style, ...) in the
 * app's own package, so SDK code can use them without a compiled R class. An id of 0 means the
 * resource does not exist.
 */
public class ResourceUtils {

    private static final String TAG = "ResourceUtils";

    /** The id of the resource of this type and name in the app's package, or 0. */
    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || StringUtils.isEmpty(name)) {
            LogHelper.w(TAG, "getIdentifier: no context or name, type=" + type + " name=" + name);
            return 0;
        }
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            LogHelper.w(TAG, "resource not found: " + type + "/" + name);
        }
        return id;
    }

    /** A view id (type "id"). */
    public static int getResourceId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getIntegerId(Context context, String name) {
        return getIdentifier(context, name, "integer");
    }

    public static int getArrayId(Context context, String name) {
        return getIdentifier(context, name, "array");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    /**
     * The string of that name, formatted with args when any are given; "" when there is no such
     * string.
     */
    public static String getString(Context context, String name, Object... args) {
        int id = getStringId(context, name);
        if (id == 0) {
            return "";
        }
        if (args == null || args.length == 0) {
            return context.getResources().getString(id);
        }
        return context.getResources().getString(id, args);
    }

    /** The colour value (ARGB) of the colour of that name; 0 (transparent) when there is none. */
    @SuppressWarnings("deprecation")
    public static int getColor(Context context, String name) {
        int id = getColorId(context, name);
        if (id == 0) {
            return 0;
        }
        return context.getResources().getColor(id);
    }

    /**
     * Keeps the SDK's text at its designed size: resets a font scale changed in the system
     * settings back to 1 and returns the same Resources.
     */
    @SuppressWarnings("deprecation")
    public static Resources forbidFontChange(Application application, Resources resources) {
        if (resources == null) {
            return null;
        }
        Configuration config = resources.getConfiguration();
        if (config.fontScale != 1.0f) {
            config.fontScale = 1.0f;
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }
}
