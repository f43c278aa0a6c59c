/*
 * Shares an award through the ActivityResultHandler singleton. share puts the configured app host
 * and secret key into a bundle, initialises the handler with it and then starts the share. The
 * handler's finish callback is turned into an SDKCallback result. dispose and onActivityResult are
 * handed on to the same singleton.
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
import com.lanrato.riversdk.facebookshare.ActivityResultHandler;

import java.util.HashMap;

public class FacebookAwardShare extends AbstractShareHandler {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo, Uri imagUri, final SDKCallback callback) {
        Bundle bundle = new Bundle();
        // The key here is "FBSOCIAL_APP_HOST"; the Kakao and Twitter handlers use
        // "SOCIAL_APP_HOST".
        bundle.putString("FBSOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        // The handler is initialised again on every call, before share, with the values of the
        // current config.
        ActivityResultHandler.getInstance().init(bundle);
        ActivityResultHandler.getInstance().share(activity, awardInfo,imagUri, new FinishCallback() {
            @Override
            public void onFinished(int retCode, String error) {
                // The return code passes through unchanged, and the error text is put under "msg"
                // even when it is null.
                HashMap<String, String> extras = new HashMap();
                extras.put("msg", error);
                callback.onResult(retCode, extras);
            }
        });
    }

    @Override
    public void dispose(Context activity) {
        ActivityResultHandler.getInstance().dispose(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forwarding activity results lets the singleton pick up the outcome of any screen it
        // started.
        ActivityResultHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
