/*
 * Drives the account side of SDK login: automatic login from stored data, username/password login
 * and registration against the backend, and opening the login screen. autoLogin reads the stored
 * user type and credentials and passes them to the parent's serverCacheLogin or doLoginAction.
 * normalLogin and register build a signed request and post it, and their success callbacks land in
 * handleLoginResult, which saves the account through GlobalLoginDao before reporting through
 * loginSuccessCallback or loginFailedCallback. The paths here that open the UI go through
 * showLoginActivity, which resets the third-party success flag and launches SDKLoginActivity with
 * GlobalLoginContentView.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.net.BusinessRequestUtil;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.login.LoginManager;
import com.lanrato.riversdk.net.NetLoginCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBaseLoginManager3 extends GlobalBaseLoginManager2 {


    @Override
    public void autoLogin(final Activity activity, final RequestCallback<Map<String, String>> callback) {
        // When auto-login is not allowed, the full login screen opens instead and the callback is
        // not invoked.
        boolean canLogin = canAutoLogin(activity);
        if (!canLogin) {
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=" + canLogin);
            presentLoginView(activity);
            return;
        }

        String type = GlobalLoginDao.getInstance().getLoginUserType(activity);
        // Starting at NULL_TYPE means a missing stored type, or one that converts to NULL_TYPE,
        // falls back to NORMAL_TYPE on the next assignment; e.g. an empty stored string yields
        // NORMAL_TYPE, so the stored username and password are loaded below.
        UserType userType = UserType.NULL_TYPE;

        if (StringUtils.isNotEmpty(type)) {
            userType = UserType.toUserType(type);
        }

        //直接传递cache中存储的type值.
        userType = (userType == UserType.NULL_TYPE) ? UserType.NORMAL_TYPE : userType;

        DataBundle dataBundle = new DataBundle();

        // Only account logins carry stored credentials; for other types the bundle stays empty and
        // doLoginAction gets no username or password.
        if (userType == UserType.NORMAL_TYPE) {//填充账号&&密码
            String username = GlobalLoginDao.getInstance().getLoginUsername(activity);
            String password = GlobalLoginDao.getInstance().getLoginPassword(activity);
            dataBundle.putStringData("LOGIN_USERNAME", username);
            dataBundle.putStringData("LOGIN_PWD", password);
        }

        // When a server-cached login is allowed, only the user type goes to serverCacheLogin and
        // the credential bundle built above is not used.
        boolean canServerCacheLogin = GlobalLoginDao.getInstance().canServerCacheLogin(activity);
        if (canServerCacheLogin) {
            //走静默登陆的逻辑
            serverCacheLogin(activity, userType, callback);
        } else {
            doLoginAction(activity, userType, dataBundle, callback);
        }
    }


    @Override
    public void handleAutoLoginFailed(Activity activity, int errorCode, String msg, SDKCallback callback) {
        LogHelper.w("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = " + errorCode + " errorMsg=" + msg);
        try {
            // msg must be a JSON object here; its text is placed under LOGIN_FAIL_INFO, where
            // GlobalLoginContentView reads NEED_POPUP, msg and the popup button fields to decide
            // on an error dialog.
            JSONObject jsonObject = new JSONObject(msg);
            Bundle bundle = new Bundle();
            bundle.putString(GlobalLoginContentView.LOGIN_FAIL_INFO, jsonObject.toString());
            showLoginActivity(activity, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.toastByData(activity, msg, Gravity.CENTER);
            presentLoginView(activity);
        }
    }


    @Override
    protected void handleLoginErrorCode1(Activity activity, UserType userType, RequestCallback<Map<String, String>> callback) {
        // The login screen reopens first, then the current type is logged out of its platform; the
        // logout outcome is ignored, since all three callback methods are empty.
        presentLoginView(activity);
        platformLogout(activity, userType, new RequestCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onError(int code, String msg) {

            }
        });
    }


    /*====================================账号登陆&账号注册====================================*/

    @Override
    public void normalLogin(final Activity activity, final DataBundle pramsData, final RequestCallback<Map<String, String>> callback) {
        // A null bundle counts as empty fields, so either way the method falls through to the
        // login screen below without calling the callback.
        final String username = pramsData == null ? "" : pramsData.getStringData("LOGIN_USERNAME", "");
        final String pwd = pramsData == null ? "" : pramsData.getStringData("LOGIN_PWD", "");

        LogHelper.i("GlobalBaseLoginManager", "normalLogin activity = " + activity + " username = " + username);
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
            LogHelper.i("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!");
            presentLoginView(activity);
            return;
        }
        // "mac" is recorded as the third platform before the request is sent, so it is set whether
        // or not the login later succeeds.
        UserInfoStore.getInstance().setThirdPlatform("mac");


        final String timestamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // The signature digests username, password, game code, timestamp and secret key joined in
        // exactly this order with no separators; the same timestamp string is also sent as
        // timeStamp, so changing the order or any field changes the sign.
        String sign = DigestUtils.digest(username + pwd + gameCode + timestamp + SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY"));
        Bundle params = new Bundle();
        params.putString("loginName", username);
        params.putString("loginPwd", pwd);
        params.putString("timeStamp", timestamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);

        params.putString("sign", sign);
        RequestEntity requestEntity = RequestEntity.obtain(params);
        String url = DiagnosisConfig.getInstance().getUrl(1, "login/sdk_login");
        ResultCallback<JSONObject> netCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginResult(activity, UserType.NORMAL_TYPE, false, username, pwd, result, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Network failures go to handleCallbackNetError with code 10001 and the request
                // entity, unlike register, which reports the error straight to the callback.
                handleCallbackNetError(activity, UserType.NORMAL_TYPE, username, requestEntity, 10001, errorMsg, callback);
            }
        };

        // The login-start tracking event is recorded right after the post is dispatched, not after
        // its result.
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, url, requestEntity, true, new NetLoginCallback(UserType.NORMAL_TYPE, netCallback));

        //登陆开始埋点
        trackRequestLogin(UserType.NORMAL_TYPE);

    }


    @Override
    public void register(final Activity activity, final DataBundle pramsData, final RequestCallback<Map<String, String>> callback) {

        // Register checks connectivity up front and fails fast through onError with code 10001 and
        // a localized notice; normalLogin has no such check.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"));
            return;
        }


        final String username = pramsData == null ? "" : pramsData.getStringData("LOGIN_USERNAME", "");
        final String pwd = pramsData == null ? "" : pramsData.getStringData("LOGIN_PWD", "");

        LogHelper.i("GlobalBaseLoginManager", "register activity = " + activity + " username = " + username);

        // Unlike normalLogin, empty credentials here only log and return: no login screen opens
        // and the callback is not called.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(pwd)) {
            LogHelper.i("GlobalBaseLoginManager", "register the username or pwd is empty!");
            return;
        }
        UserInfoStore.getInstance().setThirdPlatform("mac");
        final String timestamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String sign = DigestUtils.digest(username + pwd + gameCode + timestamp + SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY"));
        Bundle params = new Bundle();
        params.putString("loginName", username);
        params.putString("loginPwd", pwd);
        params.putString("timeStamp", timestamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);

        params.putString("sign", sign);
        RequestEntity requestEntity = RequestEntity.obtain(params);
        String url = DiagnosisConfig.getInstance().getUrl(1, "register/sdk_register");

        ResultCallback<JSONObject> netCallback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {

                // isRegister is true, so handleLoginResult neither saves nor clears the login
                // cache for this response.
                handleLoginResult(activity, UserType.NORMAL_TYPE, true, username, pwd, result, callback);

            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onError(10001, errorMsg);
            }
        };
        // The wrapper's execute() is called before the post is issued, and the same instance is
        // then passed as the request's callback.
        NetLoginCallback netLoginCallback = new NetLoginCallback(UserType.NORMAL_TYPE, netCallback);
        netLoginCallback.execute();
        BusinessRequestUtil.INSTANCE.doPostRequest(activity, url, requestEntity, true, netLoginCallback);

    }

    @Override
    public void presentLoginView(Activity activity) {
        // Opens the login screen with no failure info.
        showLoginActivity(activity, null);
    }


    public void showLoginActivity(Activity activity, Bundle mBundle) {
        // IS_CLOSE is true only when the AllowCloseLoginView setting is exactly "0"; any other
        // value, null included, gives false.
        startLoginActivity(activity, "0".equals(SDKInformation.getInstance().getRiverSdkSettings(activity).getAllowCloseLoginView()), mBundle);
    }

    private void startLoginActivity(Activity activity, boolean isClose, Bundle mBundle) {

        // Every time the login screen opens, the third-party success flag is reset to false; only
        // a later third-party success in handleLoginResult sets it true again.
        GlobalLoginDao.getInstance().setThirdPlatLoginSuccess(activity, false);

        if (mBundle == null) {
            mBundle = new Bundle();
        }
        // The flag is written into the caller's bundle, so a bundle from handleAutoLoginFailed
        // leaves holding both LOGIN_FAIL_INFO and IS_CLOSE.
        mBundle.putBoolean("IS_CLOSE", isClose);
        // The view class is named by string, and 14136 is the request code under which the
        // activity result comes back.
        SDKLoginActivity.startActivityForResult(activity, "com.lanrato.riversdk.global.login.view.GlobalLoginContentView", mBundle, 14136);
    }


    /*===============================================================================================*/
    /*============================================登陆结果统一入口===================================*/
    /*===============================================================================================*/


    private void handleLoginResult(Activity activity, UserType userType, boolean isRegister, String userName, String pwd, JSONObject result, final RequestCallback<Map<String, String>> callback) {
        // Common exit for login and register responses: result 1 means success, any other value
        // failure. A null result returns here, so the caller's callback never fires for that
        // response.
        LogHelper.i("GlobalBaseLoginManager", " handleCallbackSuccess userType = " + userType + " username = " + userName + " result = " + StringUtils.jsonToString(result));


        if (result == null) return;

        // optInt gives 0 when result is missing, so such a response is handled as a failure.
        int resultCode = result.optInt("result");

        String msg = result.optString("msg");
        JSONObject jObj = result.optJSONObject("data");
        if (resultCode == 1) {//登陆成功|注册成功
            //存储用户登陆信息
            GlobalLoginDao.getInstance().saveLoginData(activity, userType, jObj);
            GlobalLoginDao.getInstance().saveBindInfo(activity, userType, jObj);

            GlobalLoginDao.getInstance().saveLoginAccount(activity, userName, pwd, userType);//存储用户登陆信息

            //有注册行为上报
            if ("1".equals(jObj.optString("FIRST_PLAY"))) {// 首次登陆
                // A FIRST_PLAY value of "1" in data reports a register event, even when the
                // response came from normalLogin.
                RiverDataMonitor.getInstance().trackSDKRegister(userType);
            }

            //添加loginCache
            if (!isRegister) {
                // The raw response is cached only for logins; on failure the cache for this type
                // is cleared below, again only for logins.
                saveLoginCache(activity.getApplicationContext(), userType, userName, result);
            }


            if (LoginManager.isThirdPlatLogin(userType)) {//第三方平台登陆成功:才更新flag

                // The flag is raised only for types LoginManager treats as third-party; for other
                // types it is left as it was.
                GlobalLoginDao.getInstance().setThirdPlatLoginSuccess(activity, true);//flag存储:第三方账号登陆成功
            }

            loginSuccessCallback(activity, userType, msg, jObj, callback);

        } else {//登陆失败|注册失败


            if (!isRegister) {
                clearLoginCache(activity.getApplicationContext(), userType);
            }

            // optInt gives 0 when error_code is absent.
            int inner_error_code = result.optInt("error_code");

            // Only error_code -900209 is passed on as the failure code; any other failure reports
            // the top-level result, e.g. result 0 with error_code -5 reports 0.
            if (inner_error_code == -900209) {
                loginFailedCallback(activity, userType, isRegister, inner_error_code, msg, jObj, callback);
            } else {
                loginFailedCallback(activity, userType, isRegister, resultCode, msg, jObj, callback);
            }
        }
    }
}
