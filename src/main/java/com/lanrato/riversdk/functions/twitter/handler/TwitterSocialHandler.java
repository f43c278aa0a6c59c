/*
 * Adapts TwitterManager to the SocialHandler contract through three share overloads. A full
 * ShareContent goes through shareTweet and its activity-result path, while text plus image and
 * image alone go through shareTextAndImage and the composer broadcast. Each overload logs its
 * input, returns silently when a required argument is null, initializes the manager from config
 * and relays ResultCallback outcomes to the RequestCallback. dispose unregisters the manager's
 * receiver, and onActivityResult must be called for shareTweet and login results to arrive.
 */
package com.lanrato.riversdk.functions.twitter.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.callback3.ResultCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.d0.ShareContent;
import com.lanrato.riversdk.functions.twitter.TwitterManager;

public class TwitterSocialHandler extends SocialHandler {

    public static final String TAG = "TwitterSocialHandler";

    private TwitterManager manager = TwitterManager.getInstance();

    /**
     * Casts as TwitterAuthHandlder does. Once the manager is initialized it ignores these repeat
     * init calls.
     */
    private void configure(Context context, PlatformInfo.PlatformConfig config) {
        PlatformInfo.AppPlatformConfig appConfig = (PlatformInfo.AppPlatformConfig) config;
        manager.init(context,appConfig.getAppKey(),appConfig.getAppSecret(),appConfig.isDebug());
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, final RequestCallback<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.toLogString(config));
        LogHelper.i(TAG,"share content = " + StringUtils.toLogString(content));
        if(null == config || null == content || null == listener){
            return;
        }
        configure(activity.getApplicationContext(),config);
        manager.shareTweet(activity, content.title, content.contentUrl, content.imageUri, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailed(int code,String mag) {
                listener.onFailure(code, mag);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, String message, Uri imgUri, final RequestCallback<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.toLogString(config));
        LogHelper.i(TAG,"share text = " + message);
        LogHelper.i(TAG,"share imgUri = " + StringUtils.toLogString(imgUri));
        if(null == config || null == imgUri || null == listener){
            return;
        }
        configure(activity.getApplicationContext(),config);
        manager.shareTextAndImage(activity, message, imgUri, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailed(int code,String mag) {
                listener.onFailure(code, mag);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public void share(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri, final RequestCallback<Bundle> listener) {
        LogHelper.i(TAG, "share config = " + StringUtils.toLogString(config));
        LogHelper.i(TAG,"share imgUri = " + StringUtils.toLogString(imgUri));
        if(null == config || null == imgUri || null == listener){
            return;
        }
        configure(activity.getApplicationContext(),config);
        manager.shareImage(activity, imgUri, new ResultCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailed(int code,String mag) {
                listener.onFailure(code, mag);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void dispose(Context context) {
        manager.dispose(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(null != this.manager){
            this.manager.onActivityResult4(requestCode,resultCode,data);
        }
    }

}
