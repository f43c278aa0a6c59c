/*
 * Wraps an SDKCallback so that each result is forwarded first. A guide dialog may then follow,
 * when the result carries a "msg" entry and the activity is still valid. The activity is held
 * weakly, so the wrapper does not keep a finished activity alive. A dialog appears only when
 * getErrorMessage finds a hint in ErrorMessages.errorMessageMap.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.constant.ErrorMessages;
import com.lanrato.riversdk.core.view.DynamicGuideDialog;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 对SDKCallback的包装类，转发结果并在有对应错误码提示时弹框
 */
public class ActivityCallbackProxy extends SDKCallback {
    public static final String TAG = "SDKCallbackProxy";
    protected SDKCallback callback;
    protected WeakReference<Activity> activityRef;

    public ActivityCallbackProxy(SDKCallback callback, Activity activity) {
        this.callback = callback;
        this.activityRef = new WeakReference<>(activity);
    }
    //错误码提示转接
    private String getErrorMessage(int errorCode, String errorMsg) {
        String message = "";
        // Lookup order: first the status code itself, then a number between the first "[" and the
        // first "]" of the message. An empty result means no dialog.
        if (!TextUtils.isEmpty(ErrorMessages.errorMessageMap.get(errorCode))) {
            message = ErrorMessages.errorMessageMap.get(errorCode);
        } else if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("[") && errorMsg.contains("]")) {
            try {
                String msgThirdErrorCode = errorMsg.substring(errorMsg.indexOf("[") + 1, errorMsg.indexOf("]"));
                int thirdErrorCode = Integer.parseInt(msgThirdErrorCode);
                if (!TextUtils.isEmpty(ErrorMessages.errorMessageMap.get(thirdErrorCode))) {
                    message = ErrorMessages.errorMessageMap.get(thirdErrorCode);
                } else if (thirdErrorCode > 121000) {
                    message = ErrorMessages.errorMessageMap.get(121000);
                }
            } catch (Exception e) {
                // A non-numeric bracket body, or a "]" that comes before the "[", throws here and
                // leaves message empty.
                e.printStackTrace();
            }
        }
        return message;
    }

    @Override
    public void onResult(int statusCode, Map<String, String> dataMap) {
        //转发结果的数据
        callback.onResult(statusCode, dataMap);
        // Forwarding happens before the activity check, so the wrapped callback gets the result
        // even when the activity is gone.
        Activity activity = activityRef.get();
        if (dataMap != null && dataMap.containsKey("msg") && CommonUtils.isValidActivity(activity)) {
            String msg = dataMap.get("msg");
            showErrorDialog(activity,statusCode,msg);

        }
    }

    public void showErrorDialog(Activity activity,int statusCode,String msg) {
        String message = getErrorMessage(statusCode, msg);
        if (!TextUtils.isEmpty(message)) {
            String text = "错误码：" + statusCode ;
            new DynamicGuideDialog(activity).setText(text, msg, message).show();
        }
    }
}
