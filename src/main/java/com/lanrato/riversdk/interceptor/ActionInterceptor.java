/*
 * Asks a server whether a triggered action may go ahead. It gathers the logged-in user, the game
 * configuration and the trigger's event fields into a signed request and posts it to the URL given
 * at construction. The reply becomes either onContinue or onInterrupt on the TriggerCallback.
 * intercept is the entry point and rejects a null trigger before any request is built.
 * requestServerCheck builds and sends the request, and the answer arrives later through the
 * anonymous ResultCallback.
 */
package com.lanrato.riversdk.interceptor;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.action.Action;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.tca.model.Trigger;
import com.lanrato.riversdk.trigger.TriggerCallback;

import org.json.JSONObject;

/**
 * ActionInterceptor的作用是在处理Action之前，请求服务端进行条件判断
 *
 */
public class ActionInterceptor implements Interceptor2 {

    private static final String TAG = "ActionInterceptor";
    /**
     * Endpoint that every server check posts to; fixed for the life of the interceptor.
     */
    private final String url;

    public ActionInterceptor(String url) {
        this.url = url;
    }

    private void requestServerCheck(Context context, Trigger trigger, Action action, TriggerCallback callback) {

        String loginName = UserInfoStore.getInstance().getLoginAccount();
        String uid = UserInfoStore.getInstance().getUserId();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        Bundle requestBundle = new Bundle();
        requestBundle.putString("gameId", gameId);
        requestBundle.putString("gameCode", gameCode);
        requestBundle.putString("timeStamp", timeStamp);
        requestBundle.putString("loginName", loginName);
        requestBundle.putString("uid", uid);
        requestBundle.putString("eventName", trigger.getEventName());
        requestBundle.putString("eventValue", trigger.getEventValue());
        requestBundle.putString("tcaActionId", String.valueOf(trigger.getTcaActionId()));

        // The signature covers event name, event value, action id, timestamp and secret key,
        // concatenated in that order with no separators. The secret key itself is never put into
        // the bundle; only the resulting digest travels as sign.
        StringBuilder needSignatureText = new StringBuilder();
        needSignatureText.append(trigger.getEventName()).append(trigger.getEventValue()).append(trigger.getTcaActionId()).append(timeStamp).append(secretKey);
        String sign = DigestUtils.digest(needSignatureText.toString());
        requestBundle.putString("sign", sign);

        //合并Action提供的扩展请求参数
        Bundle requestParams = action.getRequestParams(null);
        // Bundle.putAll replaces existing mappings, so an extra parameter from the action with the
        // same name as a base field, such as uid or sign, overrides it.
        if (requestParams != null && !requestParams.isEmpty()) {
            requestBundle.putAll(requestParams);
        }

        RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        ResultCallback<JSONObject> resultCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerCheckTca error :" + msg);
                // Transport or network errors are reported as an interruption that carries the
                // error message.
                if (callback != null) {
                    callback.onInterrupt(trigger, msg);
                }
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                LogHelper.w(TAG, "requestServerCheckTca callbackSuccess result:" + StringUtils.stringify(data));
                if (data != null) {
                    // optInt yields 0 when result is absent or not numeric, so a reply without
                    // that field counts as an interrupt; only exactly 1 continues.
                    int result = data.optInt("result");
                    String msg = data.optString("msg");
                    if (result == 1) {
                        LogHelper.i(TAG, "requestServerCheckTca onContinue!");
                        //response data，包含需要携带的参数
                        JSONObject responseData = data.optJSONObject("data");
                        if (callback != null) {
                            callback.onContinue(trigger, responseData);
                        }
                    } else {
                        LogHelper.i(TAG, "requestServerCheckTca onInterrupt msg = " + msg);
                        if (callback != null) {
                            callback.onInterrupt(trigger, msg);
                        }
                    }
                }
            }
        };

        DoRequestUtil.getInstance().post(context, this.url, requestEntity, resultCallback);
    }

    @Override
    public void intercept(Context context, Trigger trigger, Action action, TriggerCallback callback) {
        if (trigger == null) {
            if (callback != null) {
                // The null trigger is handed back as-is, so the callback still receives the
                // interruption reason.
                callback.onInterrupt(trigger,"trigger is null!!");
            }
            return;
        }

        requestServerCheck(context, trigger, action, callback);
    }
}
