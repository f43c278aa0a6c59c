/*
 * Handles account-and-password sign-in for the SDK. autoLogin either shows the login screen or
 * replays the stored account through the inherited doLoginAction. normalLogin and register build
 * the same signed form and post it to different passport endpoints. Both send server replies
 * through handleCallbackSuccess, which saves the profile when the result code is 1 and otherwise
 * hands off to the base class's failure handling. Network errors are tracked and reported to the
 * caller with code 10001.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;

import java.util.Map;

import org.json.JSONObject;

/**
 * Login manager for normal account users; it builds on the inherited canAutoLogin, doLoginAction,
 * loginSuccessCallback, loginFailedCallback and platformLogout.
 */
public class NormalLoginManagerImpl extends GlobalBaseLoginManager {
    @Override
    public void autoLogin(final Activity activity, final ResultCallback<Map<String, String>> loginCallback) {
        UserType curUserType = UserType.NULL_TYPE;
        String curUserTypeStr ="";
        // When auto login is not possible, the login screen is shown and loginCallback is not
        // invoked here.
        boolean canAutoLogin = canAutoLogin(activity);

        if(!canAutoLogin){
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=" + canAutoLogin);
            presentLoginView(activity);
        }else {
            // The stored type string is mapped to a UserType. An empty string skips the mapping
            // and leaves NULL_TYPE, and so does an unrecognised value if toUserType returns
            // NULL_TYPE; both then fall back to NORMAL_TYPE below.
            curUserTypeStr = GlobalLoginDao.getInstance().getUserType(activity);
            if(StringVerifyUtil.isNotEmpty(curUserTypeStr)){
                curUserType = UserType. toUserType(curUserTypeStr);
            }
            if (curUserType == UserType.NULL_TYPE){
                curUserType = UserType.NORMAL_TYPE;
            }
            DataBundle bundle = new DataBundle();
            // Only normal users get the last saved account and password in the bundle. Other types
            // pass an empty bundle, so doLoginAction must find their credentials elsewhere.
            if(curUserType == UserType.NORMAL_TYPE){
                String username = GlobalLoginDao.getInstance().getLastLoginAccount(activity);
                String pwd = GlobalLoginDao.getInstance().getLastLoginPwd(activity);
                bundle.putStringData("LOGIN_USERNAME", username);
                bundle.putStringData("LOGIN_PWD", pwd);
            }
            doLoginAction(activity, curUserType,bundle,loginCallback);
        }
    }


    @Override
    public void presentLoginView(Activity activity) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // SDKLoginActivity gets the content view as a class path string, so renaming or moving
        // that view class also means changing this literal.
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.global.login.view.GlobalLoginContentView");
        activity.startActivity(intent);
    }

    @Override
    public void normalLogin(final Activity activity, DataBundle dataBundle, final ResultCallback<Map<String, String>> loginCallback) {
        // A null bundle is treated as empty credentials, which sends the user to the login screen
        // instead of making a request.
        String username = dataBundle == null ? "":dataBundle.getStringData("LOGIN_USERNAME", "");
        String pwd = dataBundle == null ? "":dataBundle.getStringData("LOGIN_PWD", "");

        if(StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd)){
            LogHelper.i("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!");
            presentLoginView(activity);
            return;
        }
        // The third-party platform is recorded as "mac" before the request, so it is set even if
        // the request later fails.
        UserInformation.getInstance().setThirdPlatform("mac");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String authKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        // The sign input joins the parts in a fixed order. For example, username "a", pwd "b",
        // gameCode "g", timeStamp "123" and authKey "k" give MD5("abg123k"). Reordering the parts
        // changes the hash. The secret key goes into the hash only and is never placed in the
        // form.
        String parm = username + pwd + gameCode + timeStamp + authKey;
        String sign = MD5Util.getMd5(parm);
        Bundle formBody = new Bundle();
        formBody.putString("loginName", username);
        formBody.putString("loginPwd", pwd);
        formBody.putString("timeStamp", timeStamp);
        formBody.putString("gameCode", gameCode);
        formBody.putString("gameId", gameId);
        formBody.putString("sign", sign);
        RequestEntity httpRequestEntity = new RequestEntity(formBody);
        String url = GlobalUrlConstant.getPassportHost() + "login/sdk_login";

        // These copies are captured by the anonymous NetCallback below, which runs after this
        // method returns.
        final String fUserName = username;
        final String fPassword = pwd;

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.NORMAL_TYPE, fUserName, fPassword, result, loginCallback);
            }

            @Override
            public void callbackError(String error) {
                // The error is tracked under the login-failed event with the "login" action, and
                // then passed to the caller as code 10001 with the raw error text.
                RiverDataMonitor.getInstance().trackNetErrorEvent(
                        "custom_login_failed", "login", "{\"errorCode\":\"10001\"}", error);
                loginCallback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, netCallback);
    }

    @Override
    public void register(final Activity activity, DataBundle dataBundle,final ResultCallback<Map<String, String>> loginCallback) {
        String username = dataBundle == null ? "":dataBundle.getStringData("LOGIN_USERNAME", "");
        String pwd = dataBundle == null ? "":dataBundle.getStringData("LOGIN_PWD", "");

        // Unlike normalLogin, empty input here only logs and returns. No login view is shown and
        // loginCallback never fires.
        if(StringVerifyUtil.isEmpty(username) || StringVerifyUtil.isEmpty(pwd)){
            LogHelper.i("GlobalBaseLoginManager", "register the username or pwd is empty!");
            return;
        }

        UserInformation.getInstance().setThirdPlatform("mac");
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String authKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String parm = username + pwd + gameCode + timeStamp + authKey;
        String sign = MD5Util.getMd5(parm);
        Bundle formBody  = new Bundle();
        formBody.putString("loginName", username);
        formBody.putString("loginPwd", pwd);
        formBody.putString("timeStamp", timeStamp);
        formBody.putString("gameCode", gameCode);
        formBody.putString("gameId", gameId);
        formBody.putString("sign", sign);
        RequestEntity httpRequestEntity = new RequestEntity(formBody);
        // The form and signature match normalLogin exactly; only the endpoint path differs.
        String url = GlobalUrlConstant.getPassportHost() + "register/sdk_register";

        final String fUserName = username;
        final String fPassword = pwd;

        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleCallbackSuccess(activity, UserType.NORMAL_TYPE, fUserName, fPassword, result, loginCallback);
            }

            @Override
            public void callbackError(String error) {
                // Register failures use the same "custom_login_failed" event name as login
                // failures and are told apart only by the "register" action.
                RiverDataMonitor.getInstance().trackNetErrorEvent(
                        "custom_login_failed", "register", "{\"errorCode\":\"10001\"}", error);
                loginCallback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest( activity, url, httpRequestEntity, true, netCallback);
    }

    /**
     * Shared reply handler for login and register. A null result is only logged, so in that case
     * the caller's callback is never invoked.
     */
    private void handleCallbackSuccess(final Activity activity,
                                       UserType userType,
                                       String userName,
                                       String pwd,
                                       JSONObject result,
                                       ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.i("GlobalBaseLoginManager"," handleCallbackSuccess userType = " + userType + " username = " + userName
                + " result = " + (result == null ? "null" : String.valueOf(result.optInt("result"))));
        if (result != null) {
            int code = result.optInt("result");
            String msg = result.optString("msg");
            JSONObject data = result.optJSONObject("data");

            // A result of 1 counts as success. The profile is written to app storage and then to
            // memory, both before the caller is notified. Any other code, including 0 when the
            // "result" key is missing, takes the failure path with the server's msg and data.
            if (code == 1) {
                GlobalLoginDao.getInstance().updateUserProfileInApps(activity, userType,data);
                GlobalLoginDao.getInstance().updateUserProfileInMemory(activity, userName, pwd, userType);
                loginSuccessCallback(userType, msg, data, loginCallback);
            } else {
                loginFailedCallback(activity, userType, msg, data, loginCallback);
            }
        }
    }
    /**
     * Runs when the base class sees failure code 1. It reopens the login screen and then logs out
     * the platform session. The logout outcome is deliberately ignored, and loginCallback is not
     * called from here.
     */
    @Override
    protected void handleLoginErrorCode1(final Activity activity, final UserType userType, ResultCallback<Map<String, String>> loginCallback) {
        presentLoginView(activity);
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> message) {

            }

            @Override
            public void onFailure(int code, String message) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }
}
