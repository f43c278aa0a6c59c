/*
 * Wraps a third-party auth listener. Each failure outcome is reported to the data monitor twice,
 * once as a plain login failure and once tagged with the "third_auth" step. The same call is then
 * passed on to the wrapped listener. Success is forwarded without tracking.
 */
package com.lanrato.riversdk.login;

import android.os.Bundle;

import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.Map;

public class LoginAuthListener implements AuthListener<Bundle> {

    private UserType userType;
    private AuthListener authListener;

    public LoginAuthListener(UserType type, AuthListener listener) {
        this.userType = type;
        this.authListener = listener;
    }

    @Override
    public void onCancel() {
        // A cancel is tracked with code -1 and the localized "r1_user_cancel" resource string as
        // its message.
        String message = ResourceUtils.getString(RiverSDKApplicationProxy.getContext(), "r1_user_cancel");
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -1, message);
        // 第三方授权失败
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -1, message);
        if (authListener != null) {
            authListener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage, Map<String, String> errorMap) {
        // The tracked codes are fixed per path (10001 here, -2 for onFailure). The wrapped
        // listener still receives the caller's original errorCode.
        RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, errorMessage);
        // 第三方授权失败
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", 10001, errorMessage);
        // Tracking runs even when no listener was given.
        if (authListener != null) {
            authListener.onError(errorCode, errorMessage, errorMap);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        RiverDataMonitor.getInstance().trackLoginFailed(userType, -2, errorMessage);
        // 第三方授权失败
        RiverDataMonitor.getInstance().trackLoginFailed(userType, "third_auth", -2, errorMessage);
        if (authListener != null) {
            authListener.onFailure(errorCode, errorMessage);
        }
    }

    @Override
    public void onSuccess(Bundle bundle) {
        if (authListener != null) {
            authListener.onSuccess(bundle);
        }
    }

}
