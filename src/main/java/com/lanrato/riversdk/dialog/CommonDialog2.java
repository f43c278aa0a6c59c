/*
 * Declares every dialog the SDK can show, so one implementation can be swapped for another.
 * DefaultCommonDialog builds each dialog directly, and DialogManager forwards each call to
 * whichever implementation it holds. Most methods take an Activity, but one purchase-error
 * overload takes a plain Context.
 */
package com.lanrato.riversdk.dialog;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.customdialog.LinkOpener;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

public interface CommonDialog2 {

    void showReviewEmpty(Activity a, String message);

    void showReviewResult(Activity a, String message);

    void showTip(Activity a, String msg);

    void showCustomDialog(Activity a, DialogParams params, LinkOpener cb);

    void showConfirm(Activity activity, String title
            , String message, String confirmButtonText
            , DialogManager.ConfirmListener listener);

    void showPurchaseErrorTip(Activity activity, PurchaseErrorTipDialog.DialogParams2 params);

    /**
     * Takes loose arguments instead of a params object and needs only a Context, so callers
     * without an Activity can still show the tip.
     */
    void showPurchaseErrorTip(Context context, int themeColor
            , PurchaseErrorTipDialog.Type type, String messageInTip, String positiveBtnText);

    void showGameReview(Activity a, com.lanrato.riversdk.core.review.view.DialogParams params);

    void showResupply(Activity a, int content, int confirmText, int cancelText, DialogCallback callback);

}
