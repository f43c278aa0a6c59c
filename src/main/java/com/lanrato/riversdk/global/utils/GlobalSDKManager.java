/*
 * Runs the privacy-consent flow before the game continues. getSDKInitInfo fetches the server's
 * RULE_STYLE and stores it through GlobalLoginDao. showPrivacyDialogIfNeed later reads that stored
 * rule and the saved agreement flag. It then either calls onAcceptPrivacy at once or shows a
 * native or web consent dialog. Rejecting the consent dialog opens a refusal dialog. From there
 * the user either goes back to the native dialog, or confirms refusal, which records it, calls
 * onRefusePrivacy and ends the process. The singleton's isShowPrivactDialog flag keeps a second
 * consent dialog from opening while one is pending.
 */
package com.lanrato.riversdk.global.utils;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.OnBtnClickListener;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.callback.PrivacyCallback;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;

import org.json.JSONObject;

public class GlobalSDKManager {

    public static final String TAG = GlobalSDKManager.class.getSimpleName();

    // 隐私接口关闭
    public static final int PRIVACY_CLOSE = 0;

    // 隐私接口延时打开
    public static final int PRIVACY_LINK_DELAY = 1;

    // 隐私接口加载打开
    public static final int PRIVACY_LINK_LOAD = 3;

    /**
     * volatile, together with the second null check in getInstance, lets threads that skip the
     * lock see a fully built instance.
     */
    private volatile static GlobalSDKManager instance;

    /**
     * Set when a consent dialog opens and cleared when the user confirms or rejects in it. While
     * it is set, showPrivacyDialogIfNeed returns without calling its callback. It lives only in
     * memory.
     */
    private boolean isShowPrivactDialog;

    public static GlobalSDKManager getInstance() {
        if (instance == null) {
            synchronized (GlobalSDKManager.class) {
                if (instance == null) {
                    instance = new GlobalSDKManager();
                }
            }
        }
        return instance;
    }

    private GlobalSDKManager() {
    }

    /**
     * 获取SDK初始化接口
     */
    public void getSDKInitInfo(final Context context) {
        BusinessCallUtil.requestSDKConfig(context, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int responseCode, JSONObject data) {
                // Only a non-null data object updates the stored rule; a missing RULE_STYLE is
                // read as 0 and stores PRIVACY_CLOSE. Failure and error only log, so the
                // previously stored rule stays.
                if (data != null) {
                    int privacyRule = data.optInt("RULE_STYLE");
                    LogHelper.d(TAG, "getSDKInitInfo privacyRule=" + privacyRule);
                    GlobalLoginDao.getInstance().setShowPrivacyRule(context, privacyRule);
                }
            }

            @Override
            public void onFailure(int responseCode, String dataMsg) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + responseCode + ",errorMsg" + dataMsg);
            }

            @Override
            public void onError(int responseCode, String dataMsg) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + responseCode + ",errorMsg" + dataMsg);
            }
        });
    }

    /**
     * 根据需要显示隐私弹窗
     */
    public void showPrivacyDialogIfNeed(final Activity activity, final PrivacyCallback callback) {
        // With no callback the outcome could not be reported, so no dialog is shown.
        if (callback == null) {
            return;
        }
        int privacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
        // Decision order: rule 0 accepts at once; otherwise a saved agreement accepts; otherwise
        // rule 3 opens the web dialog and 1 or any other value opens the native dialog.
        if (privacyRule == PRIVACY_CLOSE) {
            callback.onAcceptPrivacy();
        } else {
            boolean state = GlobalLoginDao.getInstance().getAgreementState(activity);
            if (!state) {
                // A call made while a consent dialog is open is dropped, and its callback is never
                // invoked.
                if (!isShowPrivactDialog) {
                    if (privacyRule == PRIVACY_LINK_DELAY) {//隐私接口延时打开
                        isShowPrivactDialog = true;
                        showPrivacyDialog(activity, callback);
                    } else if (privacyRule == PRIVACY_LINK_LOAD) {//隐私接口加载打开
                        isShowPrivactDialog = true;
                        showWebPrivacyDialog(activity, callback);
                    } else {
                        isShowPrivactDialog = true;
                        showPrivacyDialog(activity, callback);
                    }
                }
            } else {
                callback.onAcceptPrivacy();
            }
        }
    }

    private void showPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback == null) {
            return;
        }
        LogHelper.d(TAG, "showPrivacyDialog");
        // Confirm clears the flag and saves agreement, so later calls accept without a dialog,
        // then notifies the caller. Cancel clears the flag and shows the refusal dialog without
        // saving anything.
        GlobalPrivacyDialog privacyDialog = new GlobalPrivacyDialog(activity, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                RiverDataMonitor.getInstance().trackEvent("custom_privacy_dialog_clicked", "accept", "{}");
                isShowPrivactDialog = false;
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                callback.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                RiverDataMonitor.getInstance().trackEvent("custom_privacy_dialog_clicked", "reject", "{}");
                isShowPrivactDialog = false;
                showRefusePrivacyDialog(activity, callback);
            }
        });
        privacyDialog.show();
    }

    private void showWebPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback == null) {
            return;
        }
        LogHelper.d(TAG, "showWebPrivacyDialog");
        // Same confirm and cancel handling as the native dialog; only the dialog class differs.
        GlobalWebPrivacyDialog webPrivacyDialog = new GlobalWebPrivacyDialog(activity, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                RiverDataMonitor.getInstance().trackEvent("custom_privacy_dialog_clicked", "accept", "{}");
                isShowPrivactDialog = false;
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), true);
                callback.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                RiverDataMonitor.getInstance().trackEvent("custom_privacy_dialog_clicked", "reject", "{}");
                isShowPrivactDialog = false;
                showRefusePrivacyDialog(activity, callback);
            }
        });
        webPrivacyDialog.show();
    }

    private void showRefusePrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback == null) {
            return;
        }
        LogHelper.d(TAG, "showRefusePrivacyDialog");
        RefusePrivacyDialog refusePrivacyDialog = new RefusePrivacyDialog(activity, new OnBtnClickListener() {
            @Override
            public void onConfirm() {
                RiverDataMonitor.getInstance().trackEvent("custom_privacy_dialog_clicked", "close", "{}");
                // Refusal is saved as false, the caller is told, and then System.exit(0) ends the
                // process. Anything the callback defers to later will therefore not run.
                GlobalLoginDao.getInstance().setAgreementState(activity.getApplicationContext(), false);
                callback.onRefusePrivacy();
                System.exit(0);
            }

            @Override
            public void onCancel() {
                // 重新弹出隐私弹窗
                int privacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(activity);
                if (privacyRule != PRIVACY_LINK_LOAD) {
                    showPrivacyDialog(activity, callback);
                }
            }
        });
        refusePrivacyDialog.show();
    }

}
