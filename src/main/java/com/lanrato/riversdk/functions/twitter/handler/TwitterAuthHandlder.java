/*
 * Adapts TwitterManager to the AuthHandler contract. It maps an authType integer to login, logout
 * or an unsupported profile request, and turns SimpleCallback results into AuthListener calls.
 * Each auth call first initializes the manager from the platform config, which the manager ignores
 * after its first successful init. Activity results have to be passed through onActivityResult so
 * the OAuth flow can finish.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.callback3.SimpleCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.functions.twitter.TwitterManager;

public class TwitterAuthHandlder extends AuthHandler {

    public static final String TAG = "TwitterAuthHandlder";
    /**
     * Holds the same process-wide manager as TwitterSocialHandler, so init state and the
     * registered receiver are shared by both handlers.
     */
    private TwitterManager manager = TwitterManager.getInstance();

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
        LogHelper.i(TAG, "init config = " + StringUtils.toLogString(config));
        if(null != config){
            PlatformInfo.AppPlatformConfig appConfig = (PlatformInfo.AppPlatformConfig)config;
            manager.init(context,appConfig.getAppKey(),appConfig.getAppSecret(),appConfig.isDebug());
            if(null != listener){
                listener.onSuccess(1);
            }
        }
    }

    @Override
    public void dispose(Context context) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(null != this.manager){
            this.manager.onActivityResult4(requestCode,resultCode,data);
        }
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int authType, AuthListener<Bundle> listener) {
        auth(activity, config, authType, new Bundle(), listener);
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int authType, Bundle extData, AuthListener<Bundle> listener) {
        LogHelper.d(TAG, "auth type = " + authType + " config = " + StringUtils.toLogString(config));
        if(manager == null){
            return;
        }
        // Passes a null listener, so this init reports nothing.
        init(activity.getApplicationContext(),config,null);
        // 0 登录, 1 登出, 2 获取用户信息
        switch (authType){
            case 0:
                login(activity,listener);
                break;
            case 1:
                logout(listener);
                break;
            case 2:
                if(null != listener){
                    // -3 marks the unsupported profile request. Unknown types return without any
                    // callback.
                    listener.onFailure(-3,"TWITTER NOT SUPPORT GET_PROFILE!!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Without a listener no login runs at all. Manager failures arrive as code -1.
     */
    private void login(Activity activity,final AuthListener<Bundle> listener){
        if(null != listener){
            manager.login(activity, new SimpleCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle extData) {
                    listener.onSuccess(extData);
                }

                @Override
                public void onFailed(String error) {
                    listener.onFailure(-1,error);
                }
            });
        }
    }

    /**
     * Succeeds at once with an empty bundle and needs no activity.
     */
    private void logout(AuthListener<Bundle> listener){
        this.manager.logout();
        if(null != listener){
            listener.onSuccess(new Bundle());
        }
    }

    @Override
    public String getName() {
        return "TwitterAuth";
    }
}
