/*
 * Builds a bundle from the share config under "SOCIAL_APP_HOST" and "SECRETKEY" and initialises
 * the SocialLoginManager singleton with it before every share. It then starts the share, passing a
 * finish callback that reports the return code and message to the SDKCallback. dispose and
 * onActivityResult are forwarded to the same singleton, which the next share initialises again.
 */
package com.lanrato.riversdk.awardshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHandler.FinishCallback;
import com.lanrato.riversdk.share.AbstractShareHandler;
import com.lanrato.riversdk.share.ShareConfig;
import com.lanrato.riversdk.social.SocialLoginManager;

import java.util.HashMap;

/**
 * Routes Kakao award sharing through the SocialLoginManager singleton.
 */
public class KakaoAwardShare extends AbstractShareHandler {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo,Uri imagUri,final SDKCallback callback){
        Bundle bundle = new Bundle();
        bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        // init comes before share on every call, so the manager sees the current config's host and
        // secret key.
        SocialLoginManager.getInstance().init(bundle);
        SocialLoginManager.getInstance().share(activity, awardInfo, imagUri,new FinishCallback() {
            @Override
            public void onFinished(int retCode, String error) {
                // The message is stored under "msg" as given, null included; retCode is passed on
                // unchanged.
                HashMap<String, String> extras = new HashMap();
                extras.put("msg", error);
                callback.onResult(retCode, extras);
            }
        });
    }

    @Override
    public void dispose(Context activity) {
        SocialLoginManager.getInstance().dispose(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Results from activities the manager started reach it only through this forward.
        SocialLoginManager.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }
}
