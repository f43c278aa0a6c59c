package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Window setup for the SDK's own screens shown over the game: full screen with the system bars
 * hidden (they come back briefly on a swipe), drawing into the display cutout, optionally with a
 * see-through background.
 */
public class WindowUtils {
    private static final String TAG = "WindowUtils";

    /**
     * Makes the window fill the screen, hides the status and navigation bars and lets the content
     * reach into the display cutout.
     */
    public static void setupWindow(Window window) {
        if (window == null) {
            return;
        }
        // MATCH_PARENT both ways, so the window is not sized to its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Cutout modes exist only from Android 9; older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Changes to the attributes take effect only once they are set back on the window.
            window.setAttributes(attributes);
        }
        // The LAYOUT_ flags lay content out as if the bars were gone, so nothing jumps when they
        // show. STICKY lets a swipe show them briefly without clearing the hide flags.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The window style of the SDK's full-screen pages; the same as {@link #setupWindow(Window)}.
     */
    public static void applyWindowStyle(Window window) {
        setupWindow(window);
    }

    /**
     * Gives the window a transparent background without dimming, so the game shows through
     * wherever the content draws nothing.
     */
    public static void applyTransparent(Window window) {
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A transparent background alone would still darken the game while the window dims behind
        // it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Sets the activity's window up full screen and pads the content view by the display cutout,
     * so no part of the page is hidden behind a notch.
     */
    public static void adjustWindow(Activity activity, View contentView) {
        if (activity == null) {
            return;
        }
        setupWindow(activity.getWindow());
        // DisplayCutout exists only from Android 9, so older versions get no padding.
        if (contentView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        contentView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                DisplayCutout cutout = insets.getDisplayCutout();
                if (cutout != null) {
                    // Only the cutout is padded; the system bars are hidden, so their insets are
                    // ignored.
                    v.setPadding(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                            cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
                } else {
                    // Reset to zero so padding from an earlier cutout does not stay, e.g. after
                    // rotation.
                    v.setPadding(0, 0, 0, 0);
                }
                // The insets are returned unconsumed, so the children still receive them.
                return insets;
            }
        });
        // This asks for a fresh inset pass, so the listener runs for the current window and not
        // only on the next change.
        contentView.requestApplyInsets();
    }
}
