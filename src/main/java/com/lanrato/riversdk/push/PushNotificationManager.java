/*
 * Handles the Firebase push flow for the SDK through one lazily created instance. After login it
 * fetches the Firebase token and passes it on for upload; a successful server upload stores the
 * token in localStore. Tapped pushes are routed through onBundleReceived to a web page or browser.
 * Each sendId from onPushTokenAvailable is queued in pendingSendIds, logged as a push_click event,
 * and reported to the server by onAttach, either right away when a user is logged in or on a later
 * onAttach call. The notification-permission dialog records display, confirm and cancel as
 * push_dialog events.
 */
package com.lanrato.riversdk.push;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.ResultCallback;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManagerBase;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.NotificationSettingsHelper;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;
import com.lanrato.riversdk.business.BusinessCallUtil;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 用于管理Firebase推送消息。包括FireBase Token等的获取和管理。
 */

public class PushNotificationManager extends FirebaseManagerBase {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built object
     * to another thread.
     */
    private volatile static PushNotificationManager instance;

    /**
     * Holds sendIds not yet reported. onPushTokenAvailable adds to it and onAttach drains it, so a
     * duplicate sendId is reported once per time it was added.
     */
    private List<String> pendingSendIds = new ArrayList<>();

    private PushNotificationManager() {
    }

    @Override
    public void onLoginSuccess(Activity activity) {
        // The application context is captured instead of the Activity, so the asynchronous token
        // callback does not keep the Activity alive.
        final Context appContext = activity.getApplicationContext();
        FirebaseWrapper.getInstance().getInstanceId(appContext, new ResultCallback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.d("FirebaseManager", "getInstanceId onSuccess Instance ID token=" + token);
                uploadFirebaseToken(token, appContext);
            }

            @Override
            public void onFailed(int errorCode, String msg) {
                LogHelper.d("FirebaseManager", msg);
            }
        });
    }

    public static PushNotificationManager getInstance() {
        if (instance == null) {
            synchronized (PushNotificationManager.class) {
                if (instance == null) {
                    instance = new PushNotificationManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void onNoticeShown(final Activity activity) {
        // The confirm listener opens the system notification settings, and the cancel listener
        // only dismisses. Each path records its own button event, and "display" is recorded once
        // show() has been called.
        final CommonDialog dialog = new CommonDialog(activity);
        dialog.setTag("pushPermissionDialog");
        dialog
                .setIconResId(ResourceUtils.getDrawableId(activity, "g1_sdk_notice_icon"))
                .setMessageContent(ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content"))
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_open_btn_text"))
                .setCancelContent(ResourceUtils.getString(activity, "r1_user_cancel"))
                .setConfirmListener(() -> onPermissionConfirmed(activity, dialog))
                .setCancelListener(new DialogParams.CancelListener() {
                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                        trackDialogButton("cancel");
                    }
                })
                .show();
        trackDialogButton("display");
    }

    @Override
    protected void onBundleReceived(Activity activity, Bundle bundle) {
        // Bundle.getString returns null for any key the push did not carry, and each branch below
        // has to cope with that.
        String functionType = bundle.getString("FUNCTION_TYPE");
        String functionOpen = bundle.getString("FUNCTION_OPEN");
        String forwardLink = bundle.getString("FORWARD_LINK");
        String jumpUrl = bundle.getString("JUMP_URL");

        // The url defaults to FORWARD_LINK and is replaced only in the JUMP_URL branch.
        Bundle param = new Bundle();
        param.putString("url", forwardLink);

        // The branches are checked in order. Example: with FUNCTION_TYPE absent, JUMP_URL set and
        // FUNCTION_OPEN "browser", the first branch wins and JUMP_URL opens via open. With
        // FUNCTION_TYPE set and FUNCTION_OPEN "browser", FORWARD_LINK goes to launch. Any other
        // FUNCTION_OPEN value opens nothing.
        if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)) {
            param.putString("url", jumpUrl);
            openWebPage(activity, param);
        } else if ("browser".equals(functionOpen)) {
            GlobalWebViewUtil.launch(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, param);
        } else if ("webview".equals(functionOpen)) {
            openWebPage(activity, param);
        }
    }

    @Override
    protected void onUploadToken(final Context context, final String token) {
        // The token is saved locally only after the server accepts it. Errors and failures are
        // just logged, leaving the stored token as it was.
        BusinessCallUtil.uploadFirebaseTokenToServer(context, token, new RequestCallback<String>() {
            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure statusCode = " + statusCode + "errorMsg = " + errMsg);
            }

            @Override
            public void onSuccess(int statusCode, String result) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess statusCode=" + statusCode + " s=" + result);

                if (PushNotificationManager.this.localStore != null) {
                    PushNotificationManager.this.localStore.saveFirebaseToken(context, token);
                }
            }
        });
    }

    public void openWebPage(Activity activity, Bundle args) {
        GlobalWebViewUtil.open(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, args);
    }

    @Override
    protected void onPushTokenAvailable(Context context, String sendId) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=" + context + " sendId=" + sendId);

        // Queues the sendId before the login check, so a tap that arrives while logged out is
        // reported on a later onAttach.
        pendingSendIds.add(sendId);

        Map<String, Object> eventParam = new HashMap<>();
        eventParam.put("sendId", sendId);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", eventParam);

        if (UserInfoStore.getInstance().isLoggedIn()) {
            onAttach(context);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Iterator.remove lets each entry be dropped while the list is being walked without a
        // ConcurrentModificationException. An id is removed as soon as its report is sent, not
        // when the server answers.
        Iterator<String> iter = pendingSendIds.iterator();
        while (iter.hasNext()) {
            String sendId = iter.next();
            syncToken(context, sendId);
            iter.remove();
        }
    }

    /**
     * Reports one sendId to the server through statisticNotificationClick. The callbacks take no
     * action, so the result never changes the queue.
     */
    private void syncToken(Context context, String sendId) {
        BusinessCallUtil.statisticNotificationClick(context, sendId, new RequestCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String result) {

            }

            @Override
            public void onFailure(int statusCode, String errMsg) {

            }

            @Override
            public void onError(int httpStatusCode, String msg) {
            }
        });
    }

    /**
     * 通知权限确认
     *
     * @param activity
     * @param dialog
     */
    private void onPermissionConfirmed(Activity activity, CommonDialog dialog) {
        NotificationSettingsHelper.openNotificationSettings(activity);
        dialog.dismiss();
        trackDialogButton("confirm");
    }

    /**
     * Every dialog event shares the category "custom_sdk_ui" and the name "push_dialog", and only
     * the "button" value tells them apart.
     */
    private void trackDialogButton(String button) {
        Map<String, Object> eventParam = new HashMap<>();
        eventParam.put("button", button);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_dialog", eventParam);
    }
}
