/*
 * Shares links to Facebook Messenger using a SocialShare bound to the FACEBOOK platform. It
 * differs from FacebookShare by using contentType 2 on the link content and com.facebook.orca as
 * the store package. Default shares become link shares. Success returns code 1 with postId and
 * "success", cancel returns -1, and failure returns the platform code, plus a store page on -2.
 * Photo shares only log a warning, and title shares fail with code 0.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.d0.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class MessengerShare extends BaseSocialShare {

    public MessengerShare() {
        // Same platform as FacebookShare; the kind of share is chosen per request through
        // contentType.
        socialAction = new SocialShare().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    @Override
    public void shareDefault(final Activity activity, String title,
                             Uri imgUri, String imgUrl, String shareUrl, final SDKCallback callback) {
        // The title and image arguments are dropped; shareLink sets only the URL.
        shareLink(activity, title, shareUrl, callback);
    }

    @Override
    public void shareLink(final Activity activity, String title,
                          String url, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = url;
        // contentType 2 marks this as the Messenger variant of the FACEBOOK share; FacebookShare
        // sends 1.
        shareContent.contentType = 2;

        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                handleFailedCallback(retCode, retMsg, callback);
                if (retCode == -2) {
                    // -2 opens the Messenger app's store page rather than Facebook's, because
                    // getThirdPackageName is overridden below.
                    startMarketDefault(activity);
                }
            }

            @Override
            public void onCancel() {
                handleCancelCallback(context, callback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> data = new HashMap<>();
                data.put("postId", bundle.getString("postId"));
                data.put("msg", "success");
                callback.onResult(1, data);
            }
        });
    }

    @Override
    public void sharePhoto(Activity activity, String title,
                           Uri imgUri, final SDKCallback callback) {
        // Only logs a warning; no share request is sent.
        LogHelper.w("messenger do not support share photo!");
    }

    @Override
    public void shareTitle(Activity activity, String title,
                           final SDKCallback callback) {
        // No request is made; the callback gets code 0 and the invalid-params message
        // synchronously.
        handleFailedCallback(0,
                ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
    }

    @Override
    String getThirdPackageName() {
        return "com.facebook.orca";
    }
}
