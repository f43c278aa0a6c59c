package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The SDK's loading indicator: a spinning progress bar in a frameless dialog, shown while a
 * request or page loads. The back key closes it; a touch outside does not. Its colour is set once
 * for all instances with {@link #setThemeColor(int)}.
 */
public class SDKProgressDialog extends BaseDialog {

    private static final String TAG = "SDKProgressDialog";

    /**
     * 0 means not set: the platform's default spinner colour is kept.
     */
    private static volatile int sThemeColor = 0;

    private final Context mContext;

    public SDKProgressDialog(Context context) {
        super(context);
        mContext = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        if (sThemeColor != 0) {
            progressBar.setIndeterminateTintList(ColorStateList.valueOf(sThemeColor));
        }
        setContentView(progressBar);
    }

    /**
     * Sets the spinner colour (an ARGB colour value) of the dialogs created after this call.
     */
    public static void setThemeColor(int color) {
        sThemeColor = color;
    }

    /**
     * Shows the dialog unless it is already showing or its activity is finishing or destroyed.
     * Must be called on the main thread.
     */
    public void showDialog() {
        if (isShowing()) {
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogHelper.w(TAG, "showDialog skipped: activity is finishing or destroyed");
                return;
            }
        }
        try {
            show();
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }
}
