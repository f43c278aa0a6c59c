/*
 * Initialises the TwitterShareManager singleton with the config's host and secret key and the
 * calling activity before every share. It then starts the share with a callback that turns the
 * result code and message into an SDKCallback result under "msg". dispose and onActivityResult are
 * forwarded to the same singleton, so the activity hosting the share must route its results here.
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
import com.lanrato.riversdk.twittershare.TwitterShareManager;

import java.util.HashMap;

/**
 * Same pattern as KakaoAwardShare but backed by TwitterShareManager, whose init also takes the
 * activity.
 */
public class TwitterAwardShare extends AbstractShareHandler {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri imagUri,final SDKCallback callback) {
        // Uses the "SOCIAL_APP_HOST" key, matching KakaoAwardShare rather than the Facebook
        // one.
        Bundle bundle = new Bundle();
        bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        // This call runs on every share, so the manager always gets the current activity and the
        // current config values.
        TwitterShareManager.getInstance().init(activity, bundle);
        TwitterShareManager.getInstance().share(activity, awardInfo, imagUri, new FinishCallback() {
            @Override
            public void onFinished(int resultCode, String msg) {
                HashMap<String, String> extras = new HashMap();
                // A null msg is still put into the map, and resultCode reaches the SDK callback
                // unchanged.
                extras.put("msg", msg);
                callback.onResult(resultCode, extras);
            }
        });
    }

    @Override
    public void dispose(Context activity) {
        // The context is passed on as given, so this can be called with any Context, not only an
        // Activity.
        TwitterShareManager.getInstance().dispose(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Request and result codes are forwarded untouched, so the manager does its own matching.
        TwitterShareManager.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }
}
