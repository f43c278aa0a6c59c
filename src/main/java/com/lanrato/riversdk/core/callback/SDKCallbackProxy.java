/*
 * Wraps an SDKCallback together with an Activity. Every result is passed to the wrapped callback
 * first, and a guide dialog may follow. The dialog's tip comes from
 * SDKErrorGuideInfos.mGuideInfos, looked up first by the result code. If there is none, the lookup
 * uses a number in brackets inside the "msg" entry. Server codes above INTERNAL_EXCEPTION with no
 * tip of their own fall back to the INTERNAL_EXCEPTION tip. The set method swaps the wrapped
 * callback and the activity together.
 */
package com.lanrato.riversdk.core.callback;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos;
import com.lanrato.riversdk.core.constant.ServerResponseCode;
import com.lanrato.riversdk.core.view.DynamicGuideDialog;

import java.util.Map;

public class SDKCallbackProxy extends SDKCallback {
    public static final String TAG = "SDKCallbackProxy";
    protected SDKCallback mSDKCallback;
    protected Activity mActivity;

    public SDKCallbackProxy(SDKCallback sdkCallback, Activity activity){
        this.mSDKCallback = sdkCallback;
        this.mActivity = activity;
    }

    @Override
    public void onResult(int code, Map<String, String> data) {
        mSDKCallback.onResult(code, data);
        // The wrapped callback has already received the result before any dialog is built.
        showGuideDialogIfNeed(mActivity, code, data);

    }

    public void showGuideDialogIfNeed(final Activity activity, final int code, final Map<String, String> data) {
        String tip = getResolveTip(code, data);
        if (!TextUtils.isEmpty(tip)) {
            // When a tip is found, msg is read from data, so data must not be null in that case.
            String msg = data.get("msg");
            String error = "错误码：" + code;
            DynamicGuideDialog dynamicGuideDialog = new DynamicGuideDialog(activity);
            dynamicGuideDialog.setText(error, msg, tip).show();
        }
    }

    public String getResolveTip(int code, Map<String, String> data) {
        // An empty tip means no guide dialog is shown.
        String tip = "";
        if (!TextUtils.isEmpty(SDKErrorGuideInfos.mGuideInfos.get(code))) {
            tip = SDKErrorGuideInfos.mGuideInfos.get(code);
        } else {
            String msg = data.get("msg");
            if (!TextUtils.isEmpty(msg)) {
                // 服务器错误码放在 msg 的 [] 中
                if (msg.contains("[") && msg.contains("]")) {
                    try {
                        // For example, msg "failed [1003]" takes the text between the first "["
                        // and the first "]" and parses it as 1003. Non-numeric text, or a "]" that
                        // comes before the "[", throws an exception that is caught below, so the
                        // tip stays empty.
                        int statusCode = Integer.parseInt(msg.substring(msg.indexOf("[") + 1, msg.indexOf("]")));
                        if (!TextUtils.isEmpty(SDKErrorGuideInfos.mGuideInfos.get(statusCode))) {
                            tip = SDKErrorGuideInfos.mGuideInfos.get(statusCode);
                        } else if (statusCode > ServerResponseCode.INTERNAL_EXCEPTION) {
                            tip = SDKErrorGuideInfos.mGuideInfos.get(ServerResponseCode.INTERNAL_EXCEPTION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return tip;
    }

    public SDKCallback getSDKCallback() {
        return mSDKCallback;
    }

    public void setSDKCallback(SDKCallback sdkCallback) {
        this.mSDKCallback = sdkCallback;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void set(SDKCallback sdkCallback, Activity activity){
        setSDKCallback(sdkCallback);
        setActivity(activity);
    }
}
