/*
 * Shares to KakaoTalk through a SocialShare bound to KAKAO, enabling Kakao in PlatformInfo when
 * constructed. Default, link and title shares each send one ShareContent directly. Photo shares
 * take two steps: a KakaoPhotoTask run by TaskExecutor turns the Uri into a file path and shares
 * the file. Its KakaoPhotoCallback then passes the returned URL to shareImageUrl, whose content
 * share delivers the caller's result. Success is code 1 with a localized message and cancel is -1;
 * a -2 failure also opens the store page for com.kakao.talk.
 */
package com.lanrato.riversdk.core.share.simple;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.social.SocialShare;
import com.lanrato.riversdk.callback.RequestCallback;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.d0.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class KakaoShare extends BaseSocialShare {

    public KakaoShare() {
        socialAction = new SocialShare().setPlatform(PlatformInfo.Platform.KAKAO);
        // Enabling Kakao in the constructor means it is done before any share call on this
        // instance reaches socialAction.
        PlatformInfo.enableKakao();
    }

    @Override
    public void shareDefault(final Activity activity, String title,
                             Uri imgUri, String imgUrl, String shareUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // Unlike Facebook and Line, Kakao's default share keeps both the image URL and the image
        // Uri; the second argument is an empty string.
        ShareContent shareContent = new ShareContent(title, "", imgUrl, shareUrl, imgUri);

        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                // The failure code is passed through unchanged; -2 additionally opens the
                // KakaoTalk store page.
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
                // No postId is read from the bundle; the success message is looked up by resource
                // name.
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }
        });
    }

    @Override
    public void shareLink(final Activity activity, final String title,
                          final String url, final SDKCallback callback) {
        // Link shares set only title and contentUrl, leaving the other fields as ShareContent's
        // no-argument constructor sets them.
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.contentUrl = url;

        final Context context = activity.getApplicationContext();
        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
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
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }
        });
    }

    @Override
    public void sharePhoto(final Activity activity,
                           String title, final Uri imgUri, final SDKCallback callback) {
        Context applicationContext = activity.getApplicationContext();
        // Returns at once; the Uri-to-path work and both share requests happen later through
        // KakaoPhotoTask and KakaoPhotoCallback, and the title travels with the task to the final
        // share.
        TaskExecutor.getInstance().execute(
                new KakaoPhotoTask(this, activity, imgUri, callback, applicationContext, title)
        );
    }

    @Override
    public void shareTitle(Activity activity,
                           String title, final SDKCallback callback) {
        // Title-only becomes a default share with null image URL, image Uri and link, so unlike
        // Facebook and Line a request is sent.
        shareDefault(activity, title, null, null, null, callback);
    }

    /**
     * Package-private second step of a photo share, called from KakaoPhotoCallback with the URL
     * returned for the file.
     */
    final void shareImageUrl(final Activity activity, String title, String imgUrl, final SDKCallback callback) {
        final Context context = activity.getApplicationContext();
        // Four-argument ShareContent form: no image Uri and an empty link.
        ShareContent shareContent = new ShareContent(title, "", imgUrl, "");

        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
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
                data.put("msg", ResourceUtils.getString(context, "r1_social_share_success"));
                callback.onResult(1, data);
            }
        });
    }

    @Override
    String getThirdPackageName() {
        return "com.kakao.talk";
    }
}
