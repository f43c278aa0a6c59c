/*
 * Keeps one eagerly created, stateless instance for all callers. The message and button text go to
 * a CommonAlertDialog unchanged. The link is captured by the click listener and opened in the SDK
 * web view only when it is set.
 */
package com.lanrato.riversdk.business;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.view.CommonAlertDialog;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;

/**
 * Shows the server's login error: the message with one button, which opens the given link (when
 * there is one) and closes the dialog.
 */
public class LoginDialogHelper {
    private static final String TAG = "LoginDialogHelper";
    private static final LoginDialogHelper INSTANCE = new LoginDialogHelper();

    public static LoginDialogHelper getInstance() {
        return INSTANCE;
    }

    public void showLoginErrorDialog(final Activity activity, String msg, String btnText, final String link) {
        // The dialog needs a live activity window. A null or finishing activity is only logged,
        // and the error is not shown.
        if (activity == null || activity.isFinishing()) {
            LogHelper.w(TAG, "showLoginErrorDialog: no activity to show on");
            return;
        }
        new CommonAlertDialog(activity)
                .setContent(msg)
                .setPositiveButton(btnText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null or empty link gives the listener nothing to open.
                        if (!TextUtils.isEmpty(link)) {
                            GlobalWebViewUtil.openUrl(activity, link);
                        }
                    }
                })
                .show();
    }
}
