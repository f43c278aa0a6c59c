package com.lanrato.riversdk.net;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONObject;

/**
 * Wraps a login request callback and tracks errors as either register or login failures.
 */
public class NetLoginCallback implements ResultCallback<JSONObject> {

    private UserType userType;
    private ResultCallback<JSONObject> netCallback;
    /**
     * Starts false and can only be set to true, so one instance cannot return to login tracking
     * after execute.
     */
    private boolean isRegistering;

    public NetLoginCallback(UserType type, ResultCallback<JSONObject> callback) {
        this.userType = type;
        this.netCallback = callback;
    }

    @Override
    public void callbackSuccess(JSONObject response) {
        if (this.netCallback != null) {
            this.netCallback.callbackSuccess(response);
        }
    }

    @Override
    public void callbackError(String errorMessage) {
        // A registration error produces one event; a login error produces two, the second tagged
        // "request_login_api".
        if (isRegistering) {
            RiverDataMonitor.getInstance().trackRegisterFailed(10001, errorMessage);
        } else {
            RiverDataMonitor.getInstance().trackLoginFailed(userType, 10001, errorMessage);
            // 请求登录接口失败
            RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api", 10001, errorMessage);
        }
        if (this.netCallback != null) {
            this.netCallback.callbackError(errorMessage);
        }
    }

    /**
     * Marks the request as a registering one, so its errors are tracked as register failures.
     */
    public void execute() {
        this.isRegistering = true;
    }
}
