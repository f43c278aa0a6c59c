/*
 * Shares to Facebook through a SocialShare bound to the FACEBOOK platform. Link and default shares
 * send a ShareContent with contentType 1, and photo shares pass the image Uri directly. Each
 * request's callback turns the outcome into a code and a string map for the caller's SDKCallback:
 * 1 with postId and "success", -1 on cancel, or the platform's own code on failure. A failure with
 * code -2 also opens the store page for com.facebook.katana. Title-only shares are rejected at
 * once.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.d0.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class FacebookShare extends BaseSocialShare {

    public FacebookShare() {
        socialAction = new SocialShare().setPlatform(PlatformInfo.Platform.FACEBOOK);
    }

    /**
     * Returns the same instance the base class forwards onActivityResult and dispose to.
     */
    public SocialShare getSocialAction() {
        return socialAction;
    }

    @Override
    public void shareDefault(final Activity activity, String title, Uri imgUri, String imgUrl,
                             String shareUrl, final SDKCallback callback) {
        // The image arguments are dropped; only title and shareUrl reach shareLink, which does not
        // put the title on the content.
        shareLink(activity, title, shareUrl, callback);
    }

    @Override
    public void shareLink(final Activity activity, final String title,
                          final String url, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = url;
        // contentType 1 is what separates this request from MessengerShare's otherwise identical
        // one, which uses 2 on the same FACEBOOK platform.
        shareContent.contentType = 1;

        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                // onError keeps only the code and message; extraParams is dropped and the path
                // joins onFailure.
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                handleFailedCallback(retCode, retMsg, callback);
                // After the failure is reported, -2 additionally opens the Facebook app's store
                // page.
                if (retCode == -2) {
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
                // postId is copied as returned; if the bundle lacks it, the map holds null under
                // that key.
                data.put("postId", bundle.getString("postId"));
                data.put("msg", "success");
                callback.onResult(1, data);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity, String title,
                           Uri imgUri, final SDKCallback callback) {
        // The application context is taken up front for the resource lookup in onCancel.
        final Context context = activity.getApplicationContext();

        socialAction.sharePhoto(activity, imgUri, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                handleFailedCallback(retCode, retMsg, callback);
                if (retCode == -2) {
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
    public void shareTitle(Activity activity, String title,
                           final SDKCallback callback) {
        // Title-only sharing is not supported here, so the callback gets code 0 and the
        // invalid-params message synchronously, without any request.
        handleFailedCallback(0,
                ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
    }

    @Override
    String getThirdPackageName() {
        return "com.facebook.katana";
    }
}
