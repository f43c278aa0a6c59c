/*
 * Starts an image share that carries a reward on Facebook, Kakao or Twitter, chosen by the social
 * type given at construction. Subclasses supply the award host, the secret key and which types
 * support reward sharing. shareImageWithAward runs that support check before it picks a branch.
 * Each branch registers the caller's callback with SDKCallbackInstance under SHARE, initializes
 * that platform's share singleton with a Bundle holding host and key, and then starts the share.
 * The platform's result is forwarded to the callback as the status plus a map with the single key
 * "msg".
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.share.FacebookShare;
import com.lanrato.riversdk.core.kakao.KakaoShare;
import com.lanrato.riversdk.core.twitter.TwitterShare;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareAction {
    /**
     * All three fields are set only in the constructor; the callback is both registered globally
     * and called directly by each branch.
     */
    private Activity activity;
    private SocialType socialType;
    private SDKCallback callback;

    public ShareAction(Activity activity, SocialType socialType, SDKCallback callback) {
        this.activity = activity;
        this.socialType = socialType;
        this.callback = callback;
    }

    /**
     * 带奖励分享图片
     *
     * @param shareAwardInfo 分享参数
     * @param imagePath 图片路径
     */
    public void shareImageWithAward(ShareAwardInfo shareAwardInfo, String imagePath) {
        // A type the subclass rejects and a supported type with no case below both end in the same
        // IllegalArgumentException, so the callback is never called for them.
        if (isSupportShareAward(socialType)) {
            switch (socialType) {
                case FACEBOOK_TYPE:
                    fbShareImageWithAward(shareAwardInfo, imagePath);
                    break;
                case KAKAO_TYPE:
                    kakaoShareImageWithAward(shareAwardInfo, imagePath);
                    break;
                case TWITTER_TYPE:
                    twitterShareImageWithAward(shareAwardInfo, imagePath);
                    break;
                default:
                    throw new IllegalArgumentException("the social type " + socialType + " is not supported to shareImageWithAward");
            }
        } else {
            throw new IllegalArgumentException("the social type " + socialType + " is not supported to shareImageWithAward");
        }

    }

    private void fbShareImageWithAward(ShareAwardInfo shareAwardInfo, String imagePath) {
        // The callback is registered under SHARE before the share starts, as well as being invoked
        // directly from the ShareCallback below.
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle paramsBundle = new Bundle();
        // This branch stores the host under its own literal key, while the Kakao and Twitter
        // branches use ShareHelper.SOCIAL_APP_HOST.
        paramsBundle.putString("FBSOCIAL_APP_HOST", getAwardHost());
        paramsBundle.putString(ShareHelper.SECRETKEY, getSecretKey());
        FacebookShare.getInstance().init(paramsBundle);
        FacebookShare.getInstance().shareWithImage(activity, shareAwardInfo, imagePath, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(int status, String msg) {
                // The result is wrapped, for example status 1 with msg "done" becomes onResult(1,
                // {"msg": "done"}).
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(status, map);
            }
        });
    }

    private void kakaoShareImageWithAward(ShareAwardInfo shareAwardInfo, String imagePath) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString(ShareHelper.SOCIAL_APP_HOST, getAwardHost());
        paramsBundle.putString(ShareHelper.SECRETKEY, getSecretKey());
        KakaoShare.getInstance().init(paramsBundle);
        KakaoShare.getInstance().shareWithImage(activity, shareAwardInfo, imagePath, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(int status, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(status, map);
            }
        });
    }

    private void twitterShareImageWithAward(ShareAwardInfo shareAwardInfo, String imagePath) {
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.SHARE, callback);
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString(ShareHelper.SOCIAL_APP_HOST, getAwardHost());
        paramsBundle.putString(ShareHelper.SECRETKEY, getSecretKey());
        // Unlike the other two platforms, Twitter's init also receives the activity.
        TwitterShare.getInstance().init(activity, paramsBundle);
        TwitterShare.getInstance().shareWithImage(activity, shareAwardInfo, imagePath, new ShareHelper.ShareCallback() {
            @Override
            public void onFinished(int status, String msg) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(status, map);
            }
        });
    }

    /**
     * Called on every reward share to fill the init Bundle, so a changed value takes effect on the
     * next share.
     */
    protected abstract String getAwardHost();

    protected abstract String getSecretKey();

    /**
     * @param socialType
     * @return 是否支持带奖励的分享
     */
    protected abstract boolean isSupportShareAward(SocialType socialType);

}
