package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.customdialog.LinkOpener;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.review.view.DialogParams;

/**
 * Facade that forwards every dialog call to a replaceable CommonDialog2 implementation. It starts
 * with DefaultCommonDialog, and setDialogHelper can swap in another one.
 */
public class DialogManager implements CommonDialog2 {

    private CommonDialog2 dialog;

    private DialogManager() {
        dialog = new DefaultCommonDialog();
    }

    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile DialogManager instance;
    public static DialogManager getInstance() {
        if (instance == null) {
            synchronized (DialogManager.class) {
                if (instance == null) {
                    instance = new DialogManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void showReviewEmpty(Activity a, String message) {
        // Every forwarding method checks for null because setDialogHelper accepts null. With a null
        // delegate, each show call does nothing instead of throwing.
        if (dialog != null) {
            dialog.showReviewEmpty(a, message);
        }
    }

    @Override
    public void showReviewResult(Activity a, String message) {
        if (dialog != null) {
            dialog.showReviewResult(a, message);
        }
    }

    /**
     * Replaces the delegate for all later calls. Passing null turns every show method into a
     * no-op.
     */
    public void setDialogHelper(CommonDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * Same as {@link #showResupply(Activity, int, int, int, DialogCallback)}: a message with a
     * confirm and, unless cancelText is -1, a cancel button, all given as string resource ids.
     */
    public void showDialog(Activity a, int content, int confirmText, int cancelText, DialogCallback callback) {
        showResupply(a, content, confirmText, cancelText, callback);
    }

    /**
     * Same as {@link #showTip(Activity, String)}.
     */
    public void showDialog(Activity a, String msg) {
        showTip(a, msg);
    }

    /**
     * Same as {@link #showPurchaseErrorTip(Activity, PurchaseErrorTipDialog.DialogParams2)}.
     */
    public void show(Activity activity, PurchaseErrorTipDialog.DialogParams2 params) {
        showPurchaseErrorTip(activity, params);
    }

    /**
     * Same as {@link #showReviewEmpty(Activity, String)}: the complaint form was sent empty.
     */
    public void showToast(Activity a, String message) {
        showReviewEmpty(a, message);
    }

    /**
     * Same as {@link #showReviewResult(Activity, String)}: thanks for the complaint.
     */
    public void showThanksToast(Activity a, String message) {
        showReviewResult(a, message);
    }

    @Override
    public void showConfirm(Activity activity, String title
            , String message, String confirmButtonText, ConfirmListener listener) {
        if (dialog != null) {
            dialog.showConfirm(activity, title, message, confirmButtonText, listener);
        }
    }

    @Override
    public void showPurchaseErrorTip(Activity activity, PurchaseErrorTipDialog.DialogParams2 params) {
        if (dialog != null) {
            dialog.showPurchaseErrorTip(activity, params);
        }
    }

    @Override
    public void showPurchaseErrorTip(Context context, int themeColor
            , PurchaseErrorTipDialog.Type type, String messageInTip, String positiveBtnText) {
        if (dialog != null) {
            dialog.showPurchaseErrorTip(context, themeColor, type, messageInTip, positiveBtnText);
        }
    }

    @Override
    public void showGameReview(Activity a, DialogParams params) {
        if (dialog != null) {
            dialog.showGameReview(a, params);
        }
    }

    @Override
    public void showResupply(Activity a, int content, int confirmText, int cancelText, DialogCallback callback) {
        if (dialog != null) {
            dialog.showResupply(a, content, confirmText, cancelText, callback);
        }
    }

    @Override
    public void showCustomDialog(Activity a, com.lanrato.riversdk.core.customdialog.model.DialogParams params, LinkOpener cb) {
        if (null != dialog) {
            dialog.showCustomDialog(a, params, cb);
        }
    }

    @Override
    public void showTip(Activity a, String msg) {
        if (null != dialog) {
            dialog.showTip(a, msg);
        }
    }


    /**
     * Callback for a cancel action. No method shown here takes it.
     */
    public interface CancelListener {
        void onCancel();
    }

    /**
     * Invoked by showConfirm implementations when the positive button is pressed.
     */
    public interface ConfirmListener {
        void onConfirm();
    }
}
