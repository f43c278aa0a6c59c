package com.lanrato.riversdk.core.util;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

/**
 * Colours clickable views so they give visible feedback when pressed: the view takes the given
 * colour, and a darker shade of it while pressed. The view's own background shape is kept; only
 * its colour is tinted.
 */
public class ViewFeedbackUtils {

    private static final String TAG = "ViewFeedbackUtils";

    /** Share of the colour kept in the pressed shade. */
    private static final float PRESSED_FACTOR = 0.8f;

    public static final ViewFeedbackUtils INSTANCE = new ViewFeedbackUtils();

    private ViewFeedbackUtils() {
    }

    /**
     * Tints the view's background with the colour (ARGB), darker while pressed. A colour of 0
     * means none was set, and the background is left as it is.
     */
    public void setViewBackColor(View view, int color) {
        // A colour of 0 is also fully transparent black, so that colour cannot be set here.
        if (view == null || color == 0) {
            return;
        }
        if (view.getBackground() == null) {
            // A tint needs a drawable to act on. Plain white is added so the tint colours the
            // whole view.
            view.setBackground(new ColorDrawable(Color.WHITE));
        }
        // Alpha is kept and each channel is cut to 80%, truncated: 0xFF3080C0 gives 0xFF266699.
        int pressedColor = Color.argb(Color.alpha(color),
                (int) (Color.red(color) * PRESSED_FACTOR),
                (int) (Color.green(color) * PRESSED_FACTOR),
                (int) (Color.blue(color) * PRESSED_FACTOR));
        // The first matching state set wins, so pressed must come first; the empty set matches
        // every state.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{pressedColor, color});
        view.setBackgroundTintList(colors);
    }
}
