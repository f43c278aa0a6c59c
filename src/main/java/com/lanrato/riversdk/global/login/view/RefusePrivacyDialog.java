/*
 * Builds a fresh CommonDialog on each call to show, with a centred notice and two buttons, each of
 * which closes the dialog before reporting to the held callback.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;

/**
 * Notice shown after the privacy terms were refused: confirming keeps the refusal (onConfirm),
 * cancelling goes back to the privacy terms (onCancel). Either button closes the notice.
 */
public class RefusePrivacyDialog {

    private final Activity activity;

    /**
     * May be null; each button's listener checks it before calling, so the notice still closes
     * without one.
     */
    private final DialogCallback callback;

    public RefusePrivacyDialog(Activity activity, DialogCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void show() {
        // A new dialog is made on every call, and nothing here stops two calls from showing two
        // notices.
        final CommonDialog dialog = new CommonDialog(activity);
        // No close button is shown, leaving confirm and cancel as the notice's only buttons.
        dialog.setShowCloseBtn(false)
                .setTitleBold(true)
                .setTitleContent(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_refuse_privacy_tips"))
                .setMessageGravity(DialogParams.TextGravity.CENTER)
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setCancelContent(ResourceUtils.getString(activity, "g1_sdk_dialog_cancel_btn_text"))
                .setConfirmListener(() -> {
                    // Dismissed before the callback runs, so a callback that reopens the privacy
                    // terms does so with this notice already closed.
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onConfirm();
                    }
                })
                .setCancelListener(() -> {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
