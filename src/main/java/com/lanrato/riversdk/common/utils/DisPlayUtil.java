package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.Locale;

/**
 * Screen facts from DisplayMetrics, Display, Configuration and the window: sizes, density,
 * orientation, layout direction, refresh rate and the system bars.
 */
public class DisPlayUtil {

    private static final String TAG = "DisPlayUtil";

    /**
     * Converts a size in dp to pixels for this screen, rounded.
     */
    public static int toDp(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Height in pixels of the area the app draws in (DisplayMetrics.heightPixels).
     */
    public static int getDeviceHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width in pixels of the area the app draws in (DisplayMetrics.widthPixels).
     */
    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The full size of the screen in pixels, {width, height} in the current orientation,
     * including the system bars.
     */
    @SuppressWarnings("deprecation")
    public static int[] getRealScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = wm.getMaximumWindowMetrics().getBounds();
            return new int[]{bounds.width(), bounds.height()};
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * The full screen resolution as "width x height" in pixels, such as "1080x2400".
     */
    public static String getScreenResolution(Context context) {
        int[] size = getRealScreenSize(context);
        return size[0] + "x" + size[1];
    }

    /**
     * The screen density in dots per inch, such as 440.
     */
    public static int getScreenDensityDpi() {
        return Resources.getSystem().getDisplayMetrics().densityDpi;
    }

    /**
     * The screen diagonal in inches with one decimal, such as "6.4", from the full pixel size and
     * the physical pixels per inch.
     */
    public static String getScreenPhysicSize(Context context) {
        int[] size = getRealScreenSize(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = size[0] / (double) metrics.xdpi;
        double height = size[1] / (double) metrics.ydpi;
        return String.format(Locale.US, "%.1f", Math.sqrt(width * width + height * height));
    }

    /**
     * The refresh rate of the activity's display in frames per second, such as 60.0 or 120.0.
     */
    @SuppressWarnings("deprecation")
    public static float getScreenRefreshRate(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        return display == null ? 0f : display.getRefreshRate();
    }

    /**
     * True when the current configuration is portrait.
     */
    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * True when the current configuration is landscape.
     */
    public static boolean isScreenLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * True when the layout direction is left to right, false for right-to-left languages.
     */
    public static boolean isLTR(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Height in pixels of the status bar, from the system dimension "status_bar_height"; 0 when
     * the system does not define it.
     */
    public static int getStatusHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    /**
     * Height in pixels of the navigation bar, from the system dimension "navigation_bar_height";
     * 0 when the system does not define it.
     */
    public static int getNavBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * True when the activity's window currently shows the status bar.
     */
    @SuppressWarnings("deprecation")
    public static boolean isStatusBarVisible(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                return insets.isVisible(WindowInsets.Type.statusBars());
            }
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    /**
     * True when the device has an on-screen navigation bar rather than hardware keys.
     */
    public static boolean isSupportNavBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey()
                && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * True when the activity's window currently shows the navigation bar.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNavBarVisible(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets insets = decorView.getRootWindowInsets();
            if (insets != null) {
                return insets.isVisible(WindowInsets.Type.navigationBars());
            }
        }
        return (decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0;
    }

    private static int getSystemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
