/*
 * Links and unlinks a logged-in user's Facebook, Google, Twitter, Line or Naver account to the
 * game account through signed POST requests to the passport host. Both public entry points first
 * call GlobalLoginManager.platformLogout and continue only from its onSuccess. Binding then goes
 * through the inherited auth step, and the server calls are made by the overridden
 * requestServerFor* methods. Unbinding goes through a per-platform URL into requestServerUnbind.
 * Every request reads game settings from SDKInformation and session fields from UserInformation.
 * Results are parsed in handleBindSuccess or handleUnbindSuccess, which persist the bind info
 * through GlobalLoginDao and report a flat string map to the caller's ResultCallback.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.manager.BindManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.login.dao.GlobalLoginDao;
import com.lanrato.riversdk.global.model.GlobalUserInformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Process-wide singleton. It is created lazily by getInstance and keeps no per-call state; every
 * value travels through method parameters and the shared UserInformation, SDKInformation and
 * GlobalUserInformation singletons.
 */
public class GlobalBindManagerImpl extends BindManager {

    public static final String TAG = "GlobalBindManagerImpl";

    /**
     * Marked volatile so that a thread taking the unsynchronized fast path in getInstance never
     * sees a reference to a partly constructed object.
     */
    private static volatile GlobalBindManagerImpl instance = null;

    private GlobalBindManagerImpl(){}

    /**
     * Uses double-checked locking, so the lock is taken only while the instance is still null;
     * later calls return the cached field without synchronizing.
     */
    public static GlobalBindManagerImpl getInstance(){
        if(instance == null){
            synchronized (GlobalBindManagerImpl.class){
                // Checked a second time inside the lock because another thread may have created
                // the instance between the first check and acquiring the monitor.
                if(instance == null){
                    instance = new GlobalBindManagerImpl();
                }
            }
        }
        return instance;
    }

    /**
     * facebook、google、twitter、line、naver 绑定
     * @param activity
     * @param userType
     * @param callback
     */
    public void bindPlatform(final Activity activity, final UserType userType, final ResultCallback<Map<String,String>> callback){
        // Signs the user out of the chosen platform before binding, so the auth step that follows
        // starts without a leftover platform session. Failure and error results of the logout are
        // forwarded unchanged, and the bind is never attempted after them.
        GlobalLoginManager.getInstance().platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int i, Map<String, String> paramsMap) {
                bind(activity,userType,callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode,errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode,errorMessage);
            }
        });
    }

    /**
     * Hands straight off to the inherited auth method. handleTwitterRequestFailed also calls this
     * method to restart a Twitter bind, and that retry skips the platformLogout step.
     */
    private void bind(Activity activity, UserType userType, ResultCallback<Map<String,String>> callback){
        auth(activity,userType,callback);
    }

    /**
     * facebook、google、twitter、line、naver 解绑
     * @param activity
     * @param userType
     * @param callback
     */
    public void unBindPlatform(final Activity activity, final UserType userType, final ResultCallback<Map<String,String>> callback){
        // Mirrors bindPlatform: the platform is logged out first, and unbind runs only when that
        // logout reports success.
        GlobalLoginManager.getInstance().platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int i, Map<String, String> paramsMap) {
                unbind(activity,userType,callback);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                callback.onFailure(errorCode,errorMsg);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode,errorMessage);
            }
        });
    }

    private void unbind(Activity activity, UserType userType, ResultCallback<Map<String,String>> callback){
        // Selects the server path by platform. Any other UserType falls to the empty default
        // branch, so the callback is never invoked and the caller gets no result at all.
        switch (userType){
            case FACEBOOK_TYPE:
                unBindFacebook(activity,callback);
                break;
            case GOOGLE_TYPE:
                unBindGoogle(activity,callback);
                break;
            case TWITTER_TYPE:
                unBindTwitter(activity,callback);
                break;
            case LINE_TYPE:
                unBindLine(activity,callback);
                break;
            case NAVER_TYPE:
                unBindNaver(activity,callback);
                break;
            default:
                break;
        }
    }

    private void unBindFacebook(Activity activity, ResultCallback<Map<String,String>> callback){
        // The URL is the passport host followed by a relative path. All five unbind helpers differ
        // only in this path segment and the UserType they pass on.
        String facebookUnBindUrl =  GlobalUrlConstant.getPassportHost() + "facebook/sdk_unbind";
        requestServerUnbind(activity, facebookUnBindUrl, UserType.FACEBOOK_TYPE, callback);
    }

    private void unBindGoogle(Activity activity,ResultCallback<Map<String,String>> callback){
        String googleUnBindUrl = GlobalUrlConstant.getPassportHost() + "google/sdk_unbind";
        requestServerUnbind(activity,googleUnBindUrl, UserType.GOOGLE_TYPE, callback);
    }

    private void unBindTwitter(Activity activity,ResultCallback<Map<String,String>> callback){
        String twitterUnBindUrl = GlobalUrlConstant.getPassportHost() + "twitter/sdk_unbind";
        requestServerUnbind(activity,twitterUnBindUrl, UserType.TWITTER_TYPE, callback);
    }

    private void unBindLine(Activity activity,ResultCallback<Map<String,String>> callback){
        String lineUnBindUrl = GlobalUrlConstant.getPassportHost() + "line/sdk_unbind";
        requestServerUnbind(activity,lineUnBindUrl, UserType.LINE_TYPE, callback);
    }

    private void unBindNaver(Activity activity,ResultCallback<Map<String,String>> callback){
        String naverUnBindUrl = GlobalUrlConstant.getPassportHost() + "naver/sdk_unbind";
        requestServerUnbind(activity,naverUnBindUrl, UserType.NAVER_TYPE, callback);
    }

    /**
     * 通知服务器绑定facebook
     * @param activity 绑定活动的Activity
     * @param authenticationToken facebook authenticationToken
     * @param graphDomainToken facebook graphDomainToken
     * @param isAutoLogin 是否自动登录
     * @param callback Facebook授权回调
     */
    @Override
    protected void requestServerForFacebook(final Activity activity, String authenticationToken, String graphDomainToken, final boolean isAutoLogin, final ResultCallback<Map<String,String>> callback) {
        LogHelper.i(TAG,"requestServerFacebookBind");
        // The third-platform marker is set on UserInformation before the request is sent, so it
        // stays changed even if the request fails or is rejected.
        UserInformation.getInstance().setThirdPlatform("fb");
        //必要参数
        String type = "1";//1表示绑定
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String commonKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String appId = SDKInformation.getInstance().getSdkConfigMap().getStringData("FACEBOOK_APP_ID");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // The signature is the MD5 of fields joined with no separator, in this fixed order, ending
        // with the secret key. For example, uid "7" and loginToken "ab" contribute "7ab" to the
        // middle of the string. Reordering the fields or changing any value changes the digest.
        String str = appId + graphDomainToken + authenticationToken + uid + loginToken + gameCode + timeStamp + commonKey;
        String sign = MD5Util.getMd5(str);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        // The Facebook authentication token is sent under the key accessToken and the graph domain
        // token under businessToken. Both appear in the signed string in the reverse order:
        // graphDomainToken first, then authenticationToken.
        bundle.putString("accessToken", authenticationToken);
        bundle.putString("businessToken", graphDomainToken);
        bundle.putString("appId", appId);
        bundle.putString("loginToken",loginToken);
        bundle.putString("uid",uid);
        bundle.putString("sign", sign);

        bundle.putString("type", type);
        bundle.putString("gameServerId", gameServerId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String facebookBindUrl = GlobalUrlConstant.getPassportHost() + "facebook/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleBindSuccess(activity, paramObject, UserType.FACEBOOK_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                // Transport-level errors are reported through onError with code 10001. onFailure
                // is used only when the server answers with a result other than 1.
                callback.onError(10001, error);
            }
        };
        // The request completes asynchronously. A server response reaches handleBindSuccess, which
        // decides between success and failure from the response body, not from the HTTP outcome.
        DoRequestUtil.getInstance().doPostRequest(activity,facebookBindUrl, requestEntity, true, netCallback);

    }

    /**
     * 通知服务器绑定google
     * @param activity 绑定活动的Activity
     * @param authCode google authCode
     * @param idToken google idToken
     * @param isAutoLogin 是否自动登录
     * @param callback google授权回调
     */
    @Override
    protected void requestServerForGoogle(final Activity activity, String authCode, String idToken, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG,"requestServerGoogleBind");
        UserInformation.getInstance().setThirdPlatform("google");
        //必要参数
        String type = "1";//1表示绑定
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String commonKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // The Google signature has no app id. It starts with authCode and then idToken, while the
        // bundle sends these two values under the keys idToken and code.
        String str = authCode + idToken + uid + loginToken + gameCode + timeStamp + commonKey;
        String sign = MD5Util.getMd5(str);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("idToken", idToken);
        bundle.putString("code", authCode);

        bundle.putString("sign", sign);
        bundle.putString("type", type);
        bundle.putString("gameServerId", gameServerId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        //业务参数
        bundle.putString("uid",uid);
        bundle.putString("loginToken",loginToken);

        RequestEntity requestEntity = new RequestEntity(bundle);
        // The Google URL is declared final, unlike the other bind URLs. The callback below does
        // not use it.
        final String googleBindUrl = GlobalUrlConstant.getPassportHost() + "google/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleBindSuccess(activity, paramObject, UserType.GOOGLE_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,googleBindUrl, requestEntity, true, netCallback);
    }

    /**
     * 通知服务器绑定twitter
     * @param activity 绑定活动的Activity
     * @param userId twitter userId
     * @param userName userName
     * @param authToken twitter authToken
     * @param authSecret twitter authSecret
     * @param callback twitter授权回调
     */
    @Override
    protected void requestServerForTwitter(final Activity activity, String userId, String userName, String authToken, String authSecret, final boolean isAutoLogin, final ResultCallback<Map<String,String>> callback) {
        LogHelper.i(TAG,"requestServerTwitterBind");
        UserInformation.getInstance().setThirdPlatform("tw");
        //必要参数
        String type = "1";//1表示绑定
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String commonKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // The Twitter signature covers the OAuth token and secret in that order, followed by the
        // same session, game-code, timestamp and key tail used by every other request here.
        String str = authToken + authSecret + uid + loginToken+ gameCode + timeStamp + commonKey;
        String sign = MD5Util.getMd5(str);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("authToken", authToken);
        bundle.putString("authSecret", authSecret);

        bundle.putString("sign", sign);
        bundle.putString("type", type);
        bundle.putString("gameServerId", gameServerId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String twitterBindUrl = GlobalUrlConstant.getPassportHost() + "twitter/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleBindSuccess(activity, paramObject, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,twitterBindUrl, requestEntity, true, netCallback);
    }

    /**
     * 通知服务器绑定line
     * @param activity 绑定活动的Activity
     * @param accessToken Line AccessToken
     * @param callback Line授权回调
     */
    @Override
    protected void requestServerForLine(final Activity activity, String accessToken, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG,"requestServerForLine");
        UserInformation.getInstance().setThirdPlatform("line");
        //必要参数
        String type = "1";//1表示绑定
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String commonKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // Line and Naver build identical signatures: a single access token followed by the shared
        // tail.
        String str = accessToken + uid + loginToken+ gameCode + timeStamp + commonKey;
        String sign = MD5Util.getMd5(str);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("accessToken", accessToken);

        bundle.putString("sign", sign);
        bundle.putString("type", type);
        bundle.putString("gameServerId", gameServerId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String lineBindUrl = GlobalUrlConstant.getPassportHost() + "line/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleBindSuccess(activity, paramObject, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,lineBindUrl, requestEntity, true, netCallback);
    }

    /**
     * 通知服务器绑定naver
     * @param activity 绑定活动的Activity
     * @param accessToken Naver AccessToken
     * @param callback naver授权回调
     */
    @Override
    protected void requestServerForNaver(final Activity activity, String accessToken, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG,"requestServerForNaver");
        UserInformation.getInstance().setThirdPlatform("naver");
        //必要参数
        String type = "1";//1表示绑定
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String commonKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();

        // Same signature layout and bundle keys as the Line request; only the URL path and the
        // third-platform marker differ.
        String str = accessToken + uid + loginToken+ gameCode + timeStamp + commonKey;
        String sign = MD5Util.getMd5(str);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("uid", uid);
        bundle.putString("loginToken", loginToken);
        bundle.putString("accessToken", accessToken);

        bundle.putString("sign", sign);
        bundle.putString("type", type);
        bundle.putString("gameServerId", gameServerId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);

        RequestEntity requestEntity = new RequestEntity(bundle);
        String naverBindUrl = GlobalUrlConstant.getPassportHost() + "naver/sdk_bind";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                handleBindSuccess(activity, paramObject, UserType.TWITTER_TYPE, callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001, error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,naverBindUrl, requestEntity, true, netCallback);
    }


    /**
     * Shared by all five unbind helpers. The request has no type field and no platform token, and
     * the signature covers only uid, loginToken, gameCode, timestamp and secret key, in that
     * order. The target platform is identified only by the URL path and the userType passed to
     * handleUnbindSuccess.
     */
    private void requestServerUnbind(final Activity activity, String url, final UserType userType, final ResultCallback<Map<String,String>> callback){
        LogHelper.i(TAG,"requestServerUnbind");
        //必要参数
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");
        String gameServerId = UserInformation.getInstance().getServerId();
        String timeStamp = CommonUtils.getSystemTimeMillis();
        String commonKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String uid = UserInformation.getInstance().getUserId();
        String loginToken = UserInformation.getInstance().getLoginToken();

        String str = uid + loginToken + gameCode + timeStamp + commonKey;
        String sign = MD5Util.getMd5(str);
        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);

        bundle.putString("uid", uid);
        bundle.putString("sign", sign);
        bundle.putString("loginToken", loginToken);

        bundle.putString("gameServerId",gameServerId);
        bundle.putString("gameId",gameId);
        bundle.putString("gameCode",gameCode);

        RequestEntity requestEntity = new RequestEntity(bundle);
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // The application context, not the activity, is passed on, because
                // handleUnbindSuccess only needs a Context for the DAO update.
                handleUnbindSuccess(activity.getApplicationContext(),paramObject,userType,callback);
            }

            @Override
            public void callbackError(String error) {
                callback.onError(10001,error);
            }
        };
        DoRequestUtil.getInstance().doPostRequest(activity,url, requestEntity, true, netCallback);
    }

    /**
     * 第三方平台绑定成功后的处理
     */
    private void handleBindSuccess(Activity activity, JSONObject paramObject, UserType userType, final ResultCallback<Map<String,String>> callback){
        // org.json's optInt returns 0 when "result" is missing or not numeric, so a malformed body
        // is treated as a failure, never as a success. optJSONObject likewise yields null for an
        // absent or non-object "data".
        int code = paramObject.optInt("result");
        String msg = paramObject.optString("msg");
        JSONObject data = paramObject.optJSONObject("data");
        if(code == 1) {
            // The DAO update runs before createBindInfoParams, which reads every flag and name
            // from GlobalUserInformation, so the map is built only after the stored bind info has
            // been written.
            GlobalLoginDao.getInstance().updateUserBindInfo(activity.getApplicationContext(), userType,data);
            //第三方平台绑定成功后，将需要返回给客户回调的内容带该方法中
            Map<String,String> paramsMap = createBindInfoParams(userType,msg,data);
            // The success code passed to the caller is always 1. The map holds the bind flags and
            // names for all five platforms, not just the one that was bound.
            callback.onSuccess(1,paramsMap);
        }else{
            //第三方平台绑定失败后，将需要返回给客户回调的内容带该方法中
            bindFailedCallback(activity, userType, msg,data, callback);
        }
    }

    private void bindFailedCallback(Activity activity, UserType userType, String msg, JSONObject data, ResultCallback<Map<String,String>> callback){
        // Only Twitter failures get a second chance. Every other platform reports onFailure with
        // code 0 and the server's msg.
        if(userType == UserType.TWITTER_TYPE){
            handleTwitterRequestFailed(activity,data, msg,callback);
        }else{
            callback.onFailure(0,msg);
        }
    }

    /**
     * twitter授权失败的处理
     */
    private void handleTwitterRequestFailed(Activity activity, JSONObject data, String msg,final ResultCallback<Map<String,String>> callback){
        // With no data object there is no ERROR_CODE to inspect, so the failure is reported
        // directly with the server's msg.
        if(data != null){
            String errorCode = data.optString("ERROR_CODE");
            // When the server's ERROR_CODE is "89", the stored Twitter authorization is deleted
            // (with no callback) and bind is called again, so the caller's callback receives the
            // outcome of the new attempt instead of this failure. Nothing here counts attempts: if
            // a later response carries the same code again, the same path runs again.
            if("89".equals(errorCode)){
                delAuth(activity,UserType.TWITTER_TYPE,null);
                bind(activity,UserType.TWITTER_TYPE,callback);
            }else{
                callback.onFailure(0,msg);
            }
        }else{
            callback.onFailure(0,msg);
        }
    }

    /**
     * 第三方平台解绑成功后的处理
     */
    private void handleUnbindSuccess(Context context, JSONObject paramObject, UserType userType, final ResultCallback<Map<String,String>> callback){
        int code = paramObject.optInt("result");
        String msg = paramObject.optString("msg");
        JSONObject data = paramObject.optJSONObject("data");
        // Only result 1 counts as success. Any other value, including the 0 produced for a missing
        // field, goes to onFailure with code 0.
        if(code == 1) {
            GlobalLoginDao.getInstance().updateUserBindInfo(context, userType,data);
            Map<String,String> paramsMap = createBindInfoParams(userType,msg,data);

            boolean isBindGoolge = "1".equals(GlobalUserInformation.getInstance().isBindGooglePlay());
            boolean isBindFb = "1".equals(GlobalUserInformation.getInstance().isBindFacebook());
            boolean isBindTw = "1".equals(GlobalUserInformation.getInstance().isBindTwitter());

            // When the platform just unbound is the one the current session is logged in with,
            // ISLOGOUT is set to "1" and the current user type drops to ANYNOMOUS_TYPE. Otherwise
            // ISLOGOUT is "0" and the session type is left as it is. For example, unbinding Google
            // while logged in through Facebook yields ISLOGOUT "0".
            if(userType == UserInformation.getInstance().getCurUserType()){
                paramsMap.put("ISLOGOUT", "1");
                UserInformation.getInstance().setCurUserType(UserType.ANYNOMOUS_TYPE);
            }else {
                paramsMap.put("ISLOGOUT","0");
            }

            callback.onSuccess(1,paramsMap);
        }else{
            callback.onFailure(0,msg);
        }
    }

    /**
     * 创建用户的绑定信息map数据
     * @param msg
     * @return
     */
    private Map<String,String> createBindInfoParams(UserType userType, String msg, JSONObject data){
        // When data is null the map stays empty, so even msg is left out. A success whose response
        // has no data object therefore reaches the caller with an empty map, and
        // handleUnbindSuccess then adds only ISLOGOUT.
        Map<String,String> map = new HashMap<>();
        if(data != null){
            map.put("msg",msg);

            //根据用户当前操作获取用户最新的绑定信息
            map.put("IS_BIND_GP",GlobalUserInformation.getInstance().isBindGooglePlay());
            map.put("GP_NAME",GlobalUserInformation.getInstance().getGpName());

            map.put("IS_BIND_FB",GlobalUserInformation.getInstance().isBindFacebook());
            map.put("FB_NAME",GlobalUserInformation.getInstance().getFbName());

            map.put("IS_BIND_TW",GlobalUserInformation.getInstance().isBindTwitter());
            map.put("TW_NAME",GlobalUserInformation.getInstance().getTwName());

            map.put("IS_BIND_LINE",GlobalUserInformation.getInstance().isBindLine());
            map.put("LINE_NAME",GlobalUserInformation.getInstance().getLineName());

            map.put("IS_BIND_NAVER",GlobalUserInformation.getInstance().isBindNaver());
            map.put("NAVER_NAME",GlobalUserInformation.getInstance().getNaverName());
        }

        return map;
    }
}
