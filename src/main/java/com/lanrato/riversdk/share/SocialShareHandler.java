package com.lanrato.riversdk.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHandler.FinishCallback;
import com.lanrato.riversdk.socialshare.SocialShareManager;

import java.util.HashMap;

/**
 * Routes generic social sharing through the SocialShareManager singleton.
 */
public class SocialShareHandler extends AbstractShareHandler {
    @Override
    public void share(Activity activity, ShareConfig config, ShareAwardInfo awardInfo,Uri imagUri,final SDKCallback callback){
        // Init runs before share each time so the manager always holds the current host and key.
        Bundle bundle = new Bundle();
        bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        SocialShareManager.getInstance().init(bundle);
        SocialShareManager.getInstance().share(activity, awardInfo, imagUri,new FinishCallback() {
            @Override
            public void onFinished(int retCode, String error) {
                // The error string goes into extras under "msg"; retCode alone tells success from
                // failure.
                HashMap<String, String> extras = new HashMap();
                extras.put("msg", error);
                callback.onResult(retCode, extras);
            }
        });
    }

    @Override
    public void dispose(Context activity) {
        // Disposes the singleton manager, ending state for all handlers using it.
        SocialShareManager.getInstance().dispose(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Without this forwarding the manager cannot finish the share flow or fire the callback.
        SocialShareManager.getInstance().onActivityResult(activity,requestCode,resultCode,data);
    }
}
