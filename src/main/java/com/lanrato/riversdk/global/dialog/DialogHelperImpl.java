/*
 * Implements the SDK's dialog entry points: plain confirmations, tips, purchase errors, the game
 * review prompt and resource prompts. Most methods build a fresh CommonDialog through its chained
 * setters, end with show(), and wire its buttons to caller callbacks, store navigation or
 * analytics. Texts left empty fall back to the dialog's default labels. Because CommonDialog never
 * dismisses on confirm or cancel by itself, the handlers here call dismiss() wherever the dialog
 * should close. The custom-dialog flow instead hands its parameters to GlobalCustomDialog and
 * routes link opening to a LinkOpener.
 */
package com.lanrato.riversdk.global.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.FilePathHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StoreUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.customdialog.LinkOpener;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.review.view.GameComplainDialog;
import com.lanrato.riversdk.dialog.CommonDialog2;
import com.lanrato.riversdk.dialog.DialogManager;
import com.lanrato.riversdk.global.customdialog.GlobalCustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗管理
 */
public class DialogHelperImpl implements CommonDialog2 {
    /**
     * Tag passed to LogHelper for every log line in this class.
     */
    public static final String TAG = "a";

    @Override
    public void showConfirm(final Activity activity, String title, String msg, String confirmText, final DialogManager.ConfirmListener listener) {
        // Bold title, a single confirm button and no close icon. notifyConfirm tolerates a null
        // listener.
        new CommonDialog(activity)
                .setShowCloseBtn(false)
                .setTitleBold(true)
                .setTitleContent(title)
                .setMessageContent(msg)
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmContent(confirmText)
                .setConfirmListener(() -> notifyConfirm(listener)).show();
    }

    @Override
    public void showReviewEmpty(final Activity activity, String msg) {
        // The local is declared first so that the method reference dialog::dismiss can capture it
        // before show().
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setShowCloseBtn(true)
                .setMessageContent(msg)
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmListener(dialog::dismiss)
                .show();
    }

    @Override
    public void showReviewResult(Activity activity, String msg) {
        // Same configuration as showReviewEmpty: the confirm button, whose label falls back to the
        // default, simply dismisses.
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setShowCloseBtn(true)
                .setMessageContent(msg)
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmListener(dialog::dismiss)
                .show();
    }

    /**
     * Null-checks the listener so callers may pass null.
     */
    private static void notifyConfirm(DialogManager.ConfirmListener listener) {
        if (listener != null) {
            listener.onConfirm();
        }
    }


    ////////////////////////////////////////////////////////////////////////////
    // 充值相关弹窗
    ///////////////////////////////////////////////////////////////////////////////


    @Override
    public void showPurchaseErrorTip(Activity activity, PurchaseErrorTipDialog.DialogParams2 params) {
        // Returns without showing anything when the activity fails CommonUtils' validity check.
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        final CommonDialog dialog = new CommonDialog(activity);
        // The title falls back to the localized purchase-failure string when params.title is
        // empty. An empty params.buttonText falls back to the default confirm label in show().
        dialog.setShowCloseBtn(true)
                .setTitleBold(true)
                .setTitleColor(ResourceUtils.getColor(activity, "g1_sdk_danger_color"))
                .setTitleContent(TextUtils.isEmpty(params.title) ? ResourceUtils.getString(activity, "r1_purchase_fail") : params.title)
                .setMessageContent(params.content)
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmContent(params.buttonText)
                .setConfirmListener(dialog::dismiss)
                .show();
    }

    @Override
    public void showPurchaseErrorTip(final Context context, int textColorRes, final PurchaseErrorTipDialog.Type type, String msg, String buttonText) {
        // Builds the message area from a separate layout holding a text and an icon, then passes
        // it in as the custom content view, which replaces the dialog's own message area.
        final View customView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_dialog_lack_permission_layout"), null);
        TextView textView = customView.findViewById(ResourceUtils.getResourceId(context, "tv_sdk_dialog_message"));
        ImageView imageView = customView.findViewById(ResourceUtils.getResourceId(context, "iv_sdk_dialog_icon"));
        textView.setText(msg);
        imageView.setImageResource(ResourceUtils.getDrawableId(context, "r1_sdk_open_setting"));
        // Created from a Context rather than an Activity, so unlike the other overload there is no
        // validity check before showing.
        final CommonDialog dialog = new CommonDialog(context);
        dialog.setTag("showLackPermissionDialog");
        // The confirm handler captures the dialog so it can dismiss it after the optional store
        // navigation.
        dialog.setShowCloseBtn(true)
                .setTitleBold(true)
                .setCustomContentView(customView)
                .setTitleColor(ResourceUtils.getColor(context, "g1_sdk_danger_color"))
                .setTitleContent(ResourceUtils.getString(context, "r1_purchase_fail"))
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmContent(buttonText)
                .setConfirmListener(() -> onLackPermissionConfirm(type, context, dialog))
                .show();
    }

    private static void onLackPermissionConfirm(PurchaseErrorTipDialog.Type type, Context context, CommonDialog dialog) {
        // Opens the store app only for the missing-permission type on one manufacturer, matched
        // exactly against Build.MANUFACTURER. Every other case just dismisses.
        if (type == PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM && "Xiaomi".equals(Build.MANUFACTURER)) {
            // Xiaomi,直接跳googleplay
            StoreUtils.openStore(context, "com.android.vending");
        }
        dialog.dismiss();
    }


    ////////////////////////////////////////////////////////////////////////////
    // 评分相关弹窗
    ///////////////////////////////////////////////////////////////////////////////


    @Override
    public void showGameReview(final Activity activity, final com.lanrato.riversdk.core.review.view.DialogParams dialogParams) {
        // The app's own icon is used as the dialog icon, which also triggers the extra top margin
        // on the message in CommonDialog.show().
        final CommonDialog dialog = new CommonDialog(activity);
        // Confirm is the positive choice leading to the store, cancel is the negative choice
        // leading to the complaint dialog or an external link, and the close icon records a close.
        dialog.setShowCloseBtn(true)
                .setIconDrawable(FilePathHelper.getAppIcon(activity, activity.getPackageName()))
                .setMessageContent(dialogParams.getShowInfo().getHow_to_evaluate())
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setCancelContent(dialogParams.getShowInfo().getNeed_bad())
                .setCloseListener(() -> onReviewClose(dialogParams, activity))
                .setCancelListener(() -> onReviewCancel(dialogParams, activity, dialog))
                .setConfirmContent(dialogParams.getShowInfo().getEncourage())
                .setConfirmListener(() -> onReviewConfirm(activity, dialogParams, dialog))
                .show();
        // The display event and the show report run right after show() returns, even if show() hit
        // an exception, because CommonDialog catches it internally.
        trackDialogEvent("display", dialogParams);
        GameReviewManager.getInstance().reportReviewDialogShow(activity, dialogParams.getEventName(),
                dialogParams.getEventValue());
    }

    /**
     * Runs after CommonDialog has already dismissed the dialog through its close icon.
     */
    private void onReviewClose(com.lanrato.riversdk.core.review.view.DialogParams dialogParams, Activity activity) {
        trackDialogEvent("close", dialogParams);
        // 关闭弹框后，删除本地留存的配置信息
        final GameReviewManager gameReviewManager = GameReviewManager.getInstance();
        gameReviewManager.removeLocalConfig(activity);
    }

    private void onReviewCancel(com.lanrato.riversdk.core.review.view.DialogParams dialogParams, final Activity activity, CommonDialog dialog) {
        // "1" selects the in-SDK complaint dialog. Any other value, including null, goes to the
        // external-link branch.
        if ("1".equals(dialogParams.getContent().getBadType())) {
            trackDialogEvent("complain", dialogParams);
            final GameComplainDialog complainDialog = new GameComplainDialog(activity, dialogParams);
            // Restyles the complaint dialog with this module's drawables and colors so it matches
            // the common dialog.
            complainDialog.changeStyle(ResourceUtils.getDrawableId(activity, "g1_sdk_common_dialog_bg"),
                    ResourceUtils.getDrawableId(activity, "g1_sdk_dialog_close"),
                    ResourceUtils.getDrawableId(activity, "g1_sdk_btn_ripple_bg"),
                    ResourceUtils.getDrawableId(activity, "g1_textview_border"),
                    ResourceUtils.getColor(activity, "g1_sdk_text_color_config"),
                    ResourceUtils.getColor(activity, "g1_sdk_main_color"),
                    ResourceUtils.getColor(activity, "g1_sdk_block_bg_light_color_config"),
                    ResourceUtils.getColor(activity, "g1_sdk_danger_color"),
                    ResourceUtils.getColor(activity, "g1_sdk_place_holder_color_config"));
            complainDialog.show();
        } else {
            final String badUrl = dialogParams.getContent().getBadUrl();
            // 不喜欢，跳转到外链
            final GameReviewManager.ReviewDialogListener reviewDialogListener = GameReviewManager.getInstance().getReviewDialogListener();
            // Nothing opens when no review listener is registered or the URL fails the validity
            // check; the prompt is dismissed in every case.
            if (reviewDialogListener != null && StringUtils.isValidUrl(badUrl)) {
                reviewDialogListener.openBrowserWithSession(activity, badUrl);
            }
        }
        // Dismisses this prompt after the complaint dialog is shown, leaving the complaint dialog
        // as the only one on screen.
        dialog.dismiss();
    }

    /**
     * Clears the stored review configuration, the same cleanup done on close, before tracking and
     * opening the store; the cancel path does not clear it.
     */
    private void onReviewConfirm(Activity activity, com.lanrato.riversdk.core.review.view.DialogParams dialogParams, CommonDialog dialog) {
        // 喜欢，跳转到商店
        GameReviewManager.getInstance().removeLocalConfig(activity);
        trackDialogEvent("store", dialogParams);
        openStoreDetail(activity);
        dialog.dismiss();

    }

    ////////////////////////////////////////////////////////////////////////////
    // Common资源弹窗
    ///////////////////////////////////////////////////////////////////////////////

    @Override
    public void showResupply(final Activity activity, int msgContent, int confirmText, int cancelTextRes, final DialogCallback dialogCallback) {
        final CommonDialog dialog = new CommonDialog(activity);
        // A cancelTextRes of -1 means no cancel button: the style becomes ONLY_CONFIRM and
        // getTextByResId returns "". show() then gives that empty text the default label on a
        // button that stays hidden.
        dialog.setShowCloseBtn(true)
                .setMessageContent(getTextByResId(activity, msgContent))
                .setButtonStyle(cancelTextRes == -1 ? DialogParams.ButtonStyle.ONLY_CONFIRM : DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(getTextByResId(activity, confirmText))
                .setConfirmListener(() -> notifyResourceConfirm(dialog, dialogCallback))
                .setCancelContent(getTextByResId(activity, cancelTextRes))
                .setCancelListener(() -> notifyResourceCancel(dialog, dialogCallback))
                .show();
    }

    /**
     * Dismisses before calling back, so the callback runs with the dialog already closing; with a
     * null callback it only dismisses.
     */
    private static void notifyResourceConfirm(CommonDialog dialog, DialogCallback listener) {
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * Same order as the confirm path, but calls onCancel.
     */
    private static void notifyResourceCancel(CommonDialog dialog, DialogCallback listener) {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }


    /**
     * 自定义弹框
     */
    @Override
    public void showCustomDialog(Activity activity, com.lanrato.riversdk.core.customdialog.model.DialogParams dalogParams, final LinkOpener linkListener) {
        // Rendering is left to GlobalCustomDialog; this method only supplies how links are opened.
        GlobalCustomDialog dialog = new GlobalCustomDialog(activity, dalogParams)
                .setOpenLinkAction(new GlobalCustomDialog.OpenLinkAction() {
                    @Override
                    public void openLink(Activity activity, String url, boolean hasBackBtn) {
                        // hasBackBtn selects openBrowser and otherwise openWebview. Both receive
                        // the same url and flags true, true, and nothing happens when linkListener
                        // is null.
                        if (hasBackBtn) {
                            if (linkListener != null) {
                                linkListener.openBrowser(activity, url, true, true);
                            }
                        } else {
                            if (linkListener != null) {
                                linkListener.openWebview(activity, url, true, true, null);
                            }
                        }
                    }
                });
        dialog.setTag("prompt_user_dialog");
        dialog.show();
    }


    ////////////////////////////////////////////////////////////////////////////
    // 辅助工具方法
    ///////////////////////////////////////////////////////////////////////////////

    private void trackDialogEvent(String buttonLabel, com.lanrato.riversdk.core.review.view.DialogParams dialogParams) {
        // Builds one event per button action: "button" holds the action label ("display", "close",
        // "complain" or "store"), and the other two keys hold the review event name and value.
        final Map<String, Object> logMap = new HashMap<>();
        logMap.put("button", buttonLabel);
        logMap.put("eventName", dialogParams.getEventName());
        logMap.put("eventValue", dialogParams.getEventValue());
        // Every review action is sent under the same category and dialog name.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_dialog", logMap);
    }

    /**
     * 跳转到应用商店应用详情页面
     * <p>
     * location of openStoreDetail call : while user click like button
     */
    private void openStoreDetail(Activity activity) {
        // The target depends on the package name. A package containing the store marker gets a
        // deep link built from the configured app id; any other package opens the Play Store
        // details page for itself.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String packageName = activity.getPackageName();
            if (!TextUtils.isEmpty(packageName) && packageName.contains("onestore")) {
                String appId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
                // String.replace substitutes every occurrence, not only a leading one. A null
                // config value throws here and is caught below.
                String storeId = appId.replace("OA", "00");
                LogHelper.d(TAG, "appId:" + appId + " --storeId:" + storeId);
                intent.setData(Uri.parse("onestore://common/product/" + storeId));
            } else {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + "details?id=" + activity.getPackageName()));
            }
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException on devices without a matching store app or browser.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "startMarketDetail error！！！");
        }
    }


    /**
     * -1 is the sentinel for no text and yields ""; a lookup that throws returns null instead.
     * CommonDialog.show() treats both as empty, so the message is hidden or the default button
     * label is used.
     */
    private String getTextByResId(Activity activity, int resId) {
        if (resId == -1) {
            return "";
        }
        String res = null;
        try {
            res = activity.getApplicationContext().getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.w(TAG, "getTextByResId error = " + e.getMessage());
        }
        return res;
    }

    @Override
    public void showTip(Activity activity, String tip) {
        // No close icon, and a confirm button that dismisses: since the dialog ignores back
        // presses and outside taps, that button is the only way to close this tip.
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setShowCloseBtn(false)
                .setMessageContent(tip)
                .setButtonStyle(DialogParams.ButtonStyle.ONLY_CONFIRM)
                .setConfirmListener(dialog::dismiss)
                .show();
    }
}
