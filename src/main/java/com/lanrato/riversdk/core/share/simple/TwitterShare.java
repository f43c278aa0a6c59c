/*
 * Shares to Twitter through a SocialShare bound to TWITTER. Every public share first loads the
 * consumer key and secret from SDKInformation's Twitter settings into PlatformInfo, together with
 * the debug flag, then sends a ShareContent: title, image URL, link and Uri for default shares,
 * title and URL for links, title and Uri for photos. Callbacks report 1 with a localized success
 * message, -1 on cancel, or the failure code. The store page for com.twitter.android opens on -2
 * for default and photo shares only. A private helper sends text with an image through
 * shareTextWithImage, with the same reporting.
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
import com.lanrato.riversdk.config.ConfigProvider;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.d0.ShareContent;

import java.util.HashMap;
import java.util.Map;

public class TwitterShare extends BaseSocialShare {

    public TwitterShare() {
        socialAction = new SocialShare().setPlatform(PlatformInfo.Platform.TWITTER);
    }

    /**
     * Called at the start of each public share so the keys are set before socialAction runs;
     * settings are fetched again on every call.
     */
    private void applyTwitterKeys(Context context) {
        // Uses the context passed in; if getTwitterSettings returns null, the next line throws
        // before any share request is made.
        TwitterSettings settings = SDKInformation.getInstance().getTwitterSettings(context);
        PlatformInfo.setTwitterConfig(settings.getConsumerKey(),
                settings.getConsumerSecret(), ConfigProvider.isDebugMode());
    }

    @Override
    public void shareDefault(final Activity activity, String title,
                             Uri imgUri, String imgUrl, String shareUrl, final SDKCallback callback) {
        applyTwitterKeys(activity);

        // Empty second argument as in Kakao; imgUrl, shareUrl and imgUri may each be null, since
        // shareTitle passes all three as null.
        ShareContent shareContent = new ShareContent(title, "", imgUrl, shareUrl, imgUri);
        final Context context = activity.getApplicationContext();

        socialAction.shareContent(activity, shareContent, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                handleFailedCallback(retCode, retMsg, callback);
                // The failure is reported first; then -2 also opens the Twitter store page.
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
    public void shareLink(final Activity activity, String title,
                          String url, final SDKCallback callback) {
        // Keys are loaded here too, because shareLink can be called directly rather than through
        // shareDefault.
        applyTwitterKeys(activity);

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
                // Here a -2 failure is only reported; unlike the default and photo shares, no
                // store page is opened.
                handleFailedCallback(retCode, retMsg, callback);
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
        applyTwitterKeys(activity);

        // Photo content carries an empty image URL and a null link, so only the Uri supplies the
        // image.
        ShareContent shareContent = new ShareContent(title, "", "", null, imgUri);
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
    public void shareTitle(Activity activity, String title,
                           final SDKCallback callback) {
        // Title-only becomes a default share with no image or link; shareDefault loads the keys.
        shareDefault(activity, title, null, null, null, callback);
    }

    /**
     * Sends text and an image Uri through shareTextWithImage instead of shareContent, and does not
     * load the Twitter keys itself.
     */
    private void shareTextAndImage(final Activity activity, String text, Uri imgUri,
                                   final SDKCallback callback) {
        final Context context = activity.getApplicationContext();

        socialAction.shareTextWithImage(activity, text, imgUri, new RequestCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extraParams) {
                this.onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int retCode, String retMsg) {
                // As in shareLink, failures are reported without opening the store page.
                handleFailedCallback(retCode, retMsg, callback);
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
        return "com.twitter.android";
    }
}
