/*
 * Lazily created singleton that exposes push checks. detect wraps FcmExt's detection list in a
 * DetectResultInfo and returns it through the callback synchronously on the calling thread.
 * guideOperate forwards a guide operation to FcmExt, and the permission methods read or open the
 * system notification settings.
 */
package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.firebase.model.DetectResultInfo;
import com.lanrato.riversdk.core.util.NotificationSettingsHelper;

/**
 * 用于 Firebase 推送的检测与通知权限引导
 */
public class PushDetectManager {
    private static final String TAG = "PushDetectManager";

    private static volatile PushDetectManager instance;

    private PushDetectManager() {
    }

    public static PushDetectManager getInstance() {
        if (instance == null) {
            synchronized (PushDetectManager.class) {
                if (instance == null) {
                    instance = new PushDetectManager();
                }
            }
        }
        return instance;
    }

    public void detect(Activity activity, DetectCallback<DetectResultInfo> callback) {
        DetectResultInfo detectResultInfo = new DetectResultInfo();
        detectResultInfo.setDetectEntityList(FcmExt.INSTANCE.fcmDetection(activity));
        LogHelper.d(TAG, "pushDetect detectResultInfo" + detectResultInfo);
        callback.onSuccess(detectResultInfo);
    }

    /**
     * The log line runs after handleGuide returns, so it follows any callback that handleGuide
     * makes synchronously.
     */
    public void guideOperate(Activity activity, String operateType, SDKCallback sdkCallback) {
        FcmExt.INSTANCE.handleGuide(operateType, activity, sdkCallback);
        LogHelper.d(TAG, "pushGuideOperate operateType = " + operateType);
    }

    /**
     * Reports 1 when notifications are enabled and 0 otherwise, with null data in both cases and
     * always synchronously.
     */
    public void checkNoticePermission(Activity activity, SDKCallback sdkCallback) {
        LogHelper.d(TAG, "checkNoticePerm");

        if (NotificationSettingsHelper.isNotificationEnabled(activity.getApplicationContext())) {
            //0-不允许 1-允许
            sdkCallback.onResult(1, null);
            return;
        }
        sdkCallback.onResult(0, null);
    }


    public void openAppSystemSetting(final Activity activity) {
        LogHelper.d(TAG, "openNoticePerm");
        NotificationSettingsHelper.openNotificationSettings(activity);
    }


    public interface DetectCallback<T> {
        void onSuccess(T detectResultInfo);
    }
}
