/*
 * Shares a picture to Twitter through a chain of server calls and reports one final code to a
 * ShareCallback. init reads the server host and secret key from a Bundle and registers the Twitter
 * consumer key and secret from string resources; it must run before any share, because every
 * request URL and signature uses those fields. shareWithImage starts the chain: fetch the server
 * time, upload the image with a signed timestamp, share the returned title, link and thumbnail
 * through SocialAction, then send the resulting post id to the reward endpoint. One Bundle travels
 * through every step, carrying the clock offset and the server token.
 */
package com.lanrato.riversdk.core.twitter;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.controler.DebugController;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

/**
 * Twitter分享实现
 */
public class TwitterShare extends ShareHelper {

    public static final String TAG = "TwitterShare";

    /**
     * Base URL that endpoint paths such as "common/time" are appended to with no separator, so it
     * needs its own trailing slash; init throws when it is empty.
     */
    private String mSocialAppHost;
    private String mSecretKey;
    /**
     * Image path from the latest shareWithImage call, held on the singleton and read later in the
     * timestamp success callback rather than passed along, so it reflects the most recent call.
     */
    private String mImagePath;

    private TwitterShare() {
    }

    /**
     * Holder idiom: the JVM initializes Holder, and so creates the one instance, on the first call
     * to getInstance.
     */
    public static TwitterShare getInstance() {
        return TwitterShare.Holder.INSTANCE;
    }

    private static class Holder {
        private static final TwitterShare INSTANCE = new TwitterShare();
    }

    @Override
    public void init(Activity context, Bundle params) {
        // Both values are required, but the emptiness check runs only after the Twitter keys have
        // been registered, so PlatformInfo is already configured when the exception is thrown.
        mSocialAppHost = params.getString("SOCIAL_APP_HOST");
        mSecretKey = params.getString("SECRETKEY");

        // Consumer key and secret are resolved by resource name at runtime, so they come from
        // whichever string resources the host app defines under these names.
        String platformAppKey = context.getString(ResourceUtils.getStringId(context, "com.twitter.sdk.android.CONSUMER_KEY"));
        String platformAppSecret = context.getString(ResourceUtils.getStringId(context, "com.twitter.sdk.android.CONSUMER_SECRET"));
        PlatformInfo.setTwitter(platformAppKey, platformAppSecret, DebugController.isDebug());
        if (StringVerifyUtil.isEmpty(mSocialAppHost)
                || StringVerifyUtil.isEmpty(mSecretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    @Override
    public void shareWithImage(Activity context, ShareAwardInfo shareAwardInfo, String imagePath, ShareCallback shareCallback) {
        // The chain starts only when hasStoragePermission returns true; shareCallback is handed to
        // that check as well.
        if (hasStoragePermission(context, imagePath, shareCallback)) {
            checkShareParams(shareAwardInfo);
            this.mImagePath = imagePath;
            Bundle params = getShareParams(shareAwardInfo);
            getServerTimestamp(context, params, shareCallback);
        }
    }

    /**
     * First step: gets the server time in seconds and turns it into an offset from the phone
     * clock, which later steps add to local time so that their signed timestamps follow the
     * server's clock.
     */
    private void getServerTimestamp(final Activity context, final Bundle bundle, final ShareCallback callback) {
        String url = mSocialAppHost + "common/time";
        requestServerTimestamp(context, url, mSecretKey, bundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int statusCode, Long serverTimeSeconds) {
                long phoneTimeSeconds = System.currentTimeMillis() / 1000L;
                // Example: server 1000 and phone 990 give a difference of 10, so a request signed
                // later at phone time 995 sends timestamp 1005. A phone clock that runs ahead of
                // the server gives a negative difference.
                long difference = serverTimeSeconds - phoneTimeSeconds;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:"
                        + serverTimeSeconds
                        + " difference:" + difference);
                bundle.putLong("difference", difference);
                requestServerUploadFile(context, mImagePath, bundle, callback);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                callback.onFinished(statusCode, errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                callback.onFinished(code, errorMsg);
            }
        });
    }

    /**
     * 向后台上传图片
     */
    private void requestServerUploadFile(final Activity context, final String imagePath, final Bundle requestParams, final ShareCallback shareCallback) {
        // Second step: signs the request, compresses the image and uploads it as form field "pic".
        // A good reply supplies the share content and token for the Twitter step; anything else
        // ends the chain with code 0.
        RequestEntity httpRequestEntity = new RequestEntity(requestParams);

        String url = mSocialAppHost + "ingame/get_twitter_content";

        // The offset is applied again at send time rather than reusing the server time from step
        // one, so time spent between the steps is counted.
        long phoneTimeSecond = System.currentTimeMillis() / 1000L;
        long difference = requestParams.getLong("difference");
        String timestamp = String.valueOf(phoneTimeSecond + difference);

        httpRequestEntity.put("timestamp", timestamp);
        // The signature is taken after timestamp is added and before sign is put, so timestamp is
        // in the entity when it is signed and sign is not.
        String signature = getSignature(httpRequestEntity, mSecretKey);
        httpRequestEntity.put("sign", signature);

        // Runs on imagePath before the upload, and its return value is not used, so the upload
        // reads from the same path.
        BitmapUtil.imageCompress(imagePath);

        DoRequestUtil.getInstance().uploadFile(context, url, "pic", imagePath, httpRequestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject jsonObj) {
                // A null callback is passed here, so when the check fails or "data" is missing,
                // shareCallback is reported a failure in the else branch below.
                boolean checkResult = paraseResultAndCallback(jsonObj, null);
                JSONObject object = jsonObj.optJSONObject("data");
                if (checkResult && object != null) {
                    LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + object.toString());
                    String title = object.optString("TITLE");
                    String url = object.optString("LINK");
                    String picUrl = object.optString("THUMB");
                    String description = object.optString("DESCRIPTION");
                    String token = object.optString("TOKEN");
                    // Stored in the shared Bundle, which requestServerShared later builds its
                    // request entity from.
                    requestParams.putString("token", token);
                    requestTwitterShare(context, title, description, picUrl, url, requestParams, shareCallback);
                } else {
                    // Ends with code 0 and the server's msg; optString gives an empty string when
                    // msg is absent.
                    shareCallback.onFinished(0, jsonObj.optString("msg"));
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                shareCallback.onFinished(0, errorMsg);
            }
        });
    }

    /**
     * Third step: posts the title, description, thumbnail and link through the Twitter
     * SocialAction. Only onSuccess continues the chain; any other outcome ends it with the
     * listener's code, or -1 on cancel.
     */
    private void requestTwitterShare(final Activity activity, String title, String description, String picUrl, String url, final Bundle params, final ShareCallback callback) {
        ShareContent shareContent = new ShareContent();

        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = picUrl;
        shareContent.contentUrl = url;

        new SocialAction()
                .setPlatform(PlatformInfo.Platform.TWITTER)
                .share(activity, shareContent, new SocialListener<Bundle>() {
                    @Override
                    public void onFailure(int code, String msg) {
                        LogHelper.w(TAG, "requestTwitterShare onFailed code = " + code + " msg = " + msg);
                        callback.onFinished(code, msg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "requestTwitterShare onCancel");
                        callback.onFinished(-1, "cancel");
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> map) {
                        LogHelper.w(TAG, "requestTwitterShare onError code = " + code + " msg = " + msg);
                        callback.onFinished(code, msg);
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        // getString returns null when the result has no postId;
                        // requestServerShared then leaves the field out.
                        requestServerShared(activity, bundle.getString("postId"), params, callback);
                    }
                });
    }

    /**
     * 请求后台验证
     */
    private void requestServerShared(final Activity activity, String postId, final Bundle requestParams, final ShareCallback shareCallback) {
        String url = mSocialAppHost + "ingame/get_twitter_reward";
        // Last step, using the same timestamp and signature scheme as the upload.
        RequestEntity httpRequestEntity = new RequestEntity(requestParams);

        long phoneTimeSecond = System.currentTimeMillis() / 1000L;
        long difference = requestParams.getLong("difference");
        String timestamp = String.valueOf(phoneTimeSecond + difference);

        httpRequestEntity.put("timestamp", timestamp);
        String signature = getSignature(httpRequestEntity, mSecretKey);
        httpRequestEntity.put("sign", signature);
        // postId is added after signing, so it is not among the fields the signature was computed
        // over.
        if (!StringVerifyUtil.isEmpty(postId)) {
            httpRequestEntity.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequest(activity, url, httpRequestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                String msg = result.optString("msg");
                int resultCode = result.optInt("result");
                // Only result 1 counts as success. optInt yields 0 when result is missing or not
                // numeric, so such replies also report 0.
                if (resultCode == 1) {
                    shareCallback.onFinished(1, msg);
                } else {
                    shareCallback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String errorMsg) {
                shareCallback.onFinished(0, errorMsg);
            }
        });
    }
}
