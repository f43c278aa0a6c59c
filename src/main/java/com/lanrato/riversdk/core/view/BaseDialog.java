package com.lanrato.riversdk.core.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Base of the SDK's dialogs. Without a theme the dialog has no title bar and a transparent window
 * background, so the content layout draws its own frame. It adds helpers to fill the screen, to
 * dim what is behind, and to tag the dialog for UI tracking.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // This must come before any content is set, which the constructor guarantees.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // Transparent, so only the card drawn by the content shows and not the default dialog
            // frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * With a theme, neither the title bar nor the background is changed; the theme decides both.
     */
    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Makes the window cover the whole screen, without padding and with the status bar hidden.
     */
    public void fullScreen() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        // The decor view's own padding would otherwise leave a margin even at MATCH_PARENT.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Dims what is behind the dialog; 0 leaves it clear, 1 makes it black.
     */
    public void setBackgroundAlpha(float alpha) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Runs from 0 to 1, and has an effect only together with FLAG_DIM_BEHIND, added next.
        params.dimAmount = alpha;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Tags the dialog's window; UI tracking reports it as the click's dialogTag.
     */
    public void setTag(String tag) {
        Window window = getWindow();
        if (window != null) {
            // The decor view is the root of every view in this window, so the tag sits above all
            // of them.
            window.getDecorView().setTag(tag);
        }
    }

    /**
     * The frame of a dialog built in code: a vertical layout with 20dp padding and rounded corners
     * in the given colour, at least minWidthDp wide.
     */
    protected static LinearLayout createCard(Context context, int color, int minWidthDp) {
        // Sizes are in dp and turned into pixels, so the card keeps its size across screen
        // densities.
        int padding = dp(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setMinimumWidth(dp(context, minWidthDp));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(context, 8));
        root.setBackground(background);
        return root;
    }

    protected static int dp(Context context, int value) {
        // The cast truncates: 20dp at density 2.625 is 52.5, which becomes 52 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
