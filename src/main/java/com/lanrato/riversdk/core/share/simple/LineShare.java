/*
 * Shares to LINE through a SocialShare bound to LINE, enabling LINE in PlatformInfo when
 * constructed. Default shares fall back to link shares carrying the title and URL. Photo shares
 * pass the image Uri straight to SocialShare.sharePhoto. Each callback reports code 1 with a
 * localized success message, -1 with the cancel message, or the platform's failure code, and opens
 * the store page for jp.naver.line.android on -2. Title-only shares are rejected with code 0.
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

public class LineShare extends BaseSocialShare {

    public LineShare() {
        socialAction = new SocialShare().setPlatform(PlatformInfo.Platform.LINE);
        // Enabling LINE here means it is done before any share call on this instance reaches
        // socialAction.
        PlatformInfo.enableLine();
    }

    @Override
    public void shareDefault(final Activity activity, String title,
                             Uri imgUri, String imgUrl, String shareUrl, final SDKCallback callback) {
        // The image Uri and image URL are ignored; only title and shareUrl are shared.
        shareLink(activity, title, shareUrl, callback);
    }

    @Override
    public void shareLink(final Activity activity, String title,
                          String url, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        ShareContent shareContent = new ShareContent();
        // Unlike Facebook's link share, the title is set here and no contentType is assigned.
        shareContent.title = title;
        shareContent.contentUrl = url;

        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                // extraParams is dropped; errors and failures take the same reporting path.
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
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity, String title,
                           Uri imgUri, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        socialAction.sharePhoto(activity, imgUri, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                // The failure is reported first; then -2 also opens the LINE store page.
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
                // Nothing is read from the returned bundle; only the localized success message
                // goes back.
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }
        });
    }

    @Override
    public void shareTitle(Activity activity, String title,
                           final SDKCallback callback) {
        // No request is made; the invalid-params message goes back with code 0 before this method
        // returns.
        handleFailedCallback(0,
                ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
    }

    @Override
    String getThirdPackageName() {
        return "jp.naver.line.android";
    }
}
