/*
 * Default CommonDialog2 implementation: each method constructs the matching dialog from the core
 * view packages, configures it from its arguments and shows it at once. No reference is kept, so
 * every call opens a fresh dialog. Listener and link callbacks are wrapped so that a null callback
 * only makes the click do nothing.
 */
package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.LinkOpener;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.core.review.view.GameReviewDialog;
import com.lanrato.riversdk.core.review.view.GameReviewEmptyDialog;
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog;

public class DefaultCommonDialog implements CommonDialog2 {

    @Override
    public void showReviewEmpty(Activity a, String message) {
        new GameReviewEmptyDialog(a, message).show();
    }

    @Override
    public void showReviewResult(Activity a, String message) {
       new GameReviewResultDialog(a, message).show();
    }

    @Override
    public void showTip(Activity a, String msg) {

    }

    @Override
    public void showCustomDialog(Activity a, com.lanrato.riversdk.core.customdialog.model.DialogParams params, final LinkOpener cb) {
        // Link clicks inside the custom dialog go to the LinkOpener. openInBrowser true calls
        // openBrowser and false calls openWebview, both with the same two true flags. With a null
        // cb the click is ignored.
        CustomDialog dialog = new CustomDialog(a, params).setOpenLinkAction(new CustomDialog.OpenLinkAction() {
            @Override
            public void openLink(Activity a, String url, boolean openInBrowser) {
                if (openInBrowser) {
                    if (null != cb) {
                        cb.openBrowser(a, url, true, true);
                    }
                } else {
                    if (null != cb) {
                        cb.openWebview(a, url, true, true, null);
                    }
                }
            }
        });
        dialog.setTag("prompt_user_dialog");
        dialog.show();
    }

    @Override
    public void showConfirm(final Activity activity
            , String title, String message, String confirmButtonText
            , final DialogManager.ConfirmListener listener) {
        new com.lanrato.riversdk.core.view.CommonAlertDialog(activity)
                .setTitle(title)
                .setContent(message)
                .setPositiveButton(confirmButtonText,
                        view -> onConfirmClicked(listener, view)).show();
    }

    /**
     * Positive-button handler for showConfirm. The clicked view is not used, and a null listener
     * means the click triggers no callback.
     */
    private static void onConfirmClicked(DialogManager.ConfirmListener listener, View view) {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @Override
    public void showPurchaseErrorTip(Activity activity, PurchaseErrorTipDialog.DialogParams2 params) {
        // Hands the prepared params to the dialog's static showDialog instead of building the
        // dialog here, unlike the Context overload below.
        PurchaseErrorTipDialog.showDialog(activity, params);
    }

    @Override
    public void showPurchaseErrorTip(Context context, int themeColor
            , PurchaseErrorTipDialog.Type type, String messageInTip, String positiveBtnText) {
        new PurchaseErrorTipDialog(context, themeColor, type)
                .setText(messageInTip)
                .setButtonText(positiveBtnText)
                .show();
    }

    @Override
    public void showGameReview(Activity a, DialogParams params) {
        new GameReviewDialog(a, params).show();
    }

    @Override
    public void showResupply(Activity a, int content
            , int confirmText, int cancelText, DialogCallback callback) {
        // The content id goes to setContent, and the two button-text ints go with the callback to
        // setClickListener. setCanceled(false) is chained first on the new dialog.
        new ResupplyDialog(a)
                .setCanceled(false)
                .setContent(content)
                .setClickListener(confirmText, cancelText, callback)
                .show();
    }
}
