/*
 * Runs a multi-step, server-backed Facebook image share from a singleton: read the host and
 * signing key, fetch the server time, upload the image to get share content, post it to Facebook,
 * then ask the server for the reward. Each step starts the next from its success callback, and
 * every failure ends the chain through ShareCallback.onFinished. One Bundle travels through all
 * steps, collecting the clock offset under "difference" and the server token under "token". init
 * must run before any share, because every URL and signature reads the fields it sets.
 */
package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BitmapUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHelper;
import com.lanrato.riversdk.core.social.actions.SocialAction;
import com.lanrato.riversdk.core.social.listener.SocialListener;
import com.lanrato.riversdk.core.social.model.ShareContent;

import java.util.Map;

import org.json.JSONObject;

public class FacebookShare extends ShareHelper {
    public static final String TAG = "FacebookShare";
    private static volatile FacebookShare instance;
    private String mFBSocialAppHost; // 访问服务器的 host
    private String mSecretKey;       // 服务器签名的 key
    private String mImagePath;       // 图片的本地路径

    private FacebookShare() {
    }

    /**
     * Double-checked locking; the volatile field keeps other threads from seeing a partly built
     * instance.
     */
    public static FacebookShare getInstance() {
        if (instance == null) {
            synchronized (FacebookShare.class) {
                if (instance == null) {
                    instance = new FacebookShare();
                }
            }
        }
        return instance;
    }

    /**
     * Throws IllegalArgumentException when either value is missing or empty, but the values
     * already read stay in the fields. Paths are appended straight to the host with no separator,
     * so the host must already end in a slash.
     */
    public void init(Bundle paramsBundle) {
        this.mFBSocialAppHost = paramsBundle.getString("FBSOCIAL_APP_HOST");
        this.mSecretKey = paramsBundle.getString("SECRETKEY");
        if (StringVerifyUtil.isEmpty(this.mFBSocialAppHost) || StringVerifyUtil.isEmpty(this.mSecretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }


    // 带图片的分享
    public void shareWithImage(final Activity activity, ShareAwardInfo shareAwardInfo, String imagePath,
                               final ShareCallback callback) {
        // When the permission check returns false, nothing else runs here and no server request is
        // made.
        boolean b = hasStoragePermission(activity, imagePath, callback);
        if (!b) {
            return;
        }
        checkShareParams(shareAwardInfo);
        // Kept on the singleton because the upload step is only reached from the time-request
        // callback, which reads it from this field.
        this.mImagePath = imagePath;
        Bundle bundle = getShareParams(shareAwardInfo);
        getServerTimestamp(activity, bundle, callback);
    }

    /**
     * 请求服务器的时间
     *
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    private void getServerTimestamp(final Activity activity, final Bundle paramsBundle, final ShareCallback callback) {
        // The server time is fetched once per share; later steps reuse the stored offset instead
        // of asking again.
        String url = mFBSocialAppHost + "common/time";
        this.requestServerTimestamp(activity, url, mSecretKey, paramsBundle, new ResultCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeSeconds) {
                // Both values are in seconds. For example, server 1000 and local 990 give a
                // difference of +10.
                long currentTimeSeconds = System.currentTimeMillis() / 1000;
                long difference = serverTimeSeconds - currentTimeSeconds;  // 服务器时间 减去 本地时间 差值
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeSeconds + " difference:" + difference);
                // Storing the offset rather than the server time lets each later step compute a
                // fresh server-aligned timestamp at the moment it runs.
                paramsBundle.putLong("difference", difference); // 存储差值
                requestServerUploadFile(activity, mImagePath, paramsBundle, callback); // 上传图片文件
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                callback.onFinished(code, errorMsg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }


    private void requestServerUploadFile(final Activity activity, String path, final Bundle requestBundle, final ShareCallback callback) {
        RequestEntity requestEntity = new RequestEntity(requestBundle);
        String url = mFBSocialAppHost + "ingame/get_share_content";

        // Rebuilds the server time from the local clock plus the stored offset: local 2000 with a
        // difference of +10 sends "2010".
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        long difference = requestBundle.getLong("difference");
        String timestamp = String.valueOf(currentTimeSeconds + difference);
        requestEntity.put("timestamp", timestamp); // 设置时间戳为服务器的时间戳

        // The timestamp is put before signing so the signature is computed over it; sign itself is
        // added afterwards.
        String sign = this.getSignature(requestEntity, this.mSecretKey);
        requestEntity.put("sign", sign); // 设置签名

        BitmapUtil.imageCompress(path);
        DoRequestUtil.getInstance().uploadFile(activity, url, "pic", path, requestEntity, true,
                new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        // If the result check fails or "data" is absent, the share is reported as 0.
                        boolean isSuccess = paraseResultAndCallback(paramObject, null);
                        JSONObject data = paramObject.optJSONObject("data"); // 用于从服务器的返回中 解析分享需要的数据
                        if (isSuccess && data != null) {
                            LogHelper.i(TAG, "requestServerUploadFile onSocialSuccess object=" + data.toString());
                            String title = data.optString("TITLE");
                            String link = data.optString("LINK");
                            String thumb = data.optString("THUMB");
                            String description = data.optString("DESCRIPTION");
                            String token = data.optString("TOKEN");
                            // The token lands in the shared Bundle, so the reward request built
                            // from that Bundle carries it.
                            requestBundle.putString("token", token); // 用于分享成功以后回调服务器
                            // 请求 facebook 图片分享
                            requestFBShare(activity, title, description, thumb, link, requestBundle, callback);
                        } else {
                            // Code 0 marks any failure of the upload step, with either the server
                            // message or the network error text.
                            callback.onFinished(0, paramObject.optString("msg"));
                        }
                    }

                    @Override
                    public void callbackError(String error) {
                        callback.onFinished(0, error);
                    }
                });
    }

    /**
     * 请求 Facebook Share
     *
     * @param activity
     * @param title
     * @param desc
     * @param imageUrl
     * @param contentUrl
     * @param params
     * @param callback
     */
    private void requestFBShare(final Activity activity, String title, String desc, String imageUrl, String contentUrl, final Bundle params, final ShareCallback callback) {
        // Maps the server fields onto the share: THUMB becomes the image URL and LINK the content
        // URL.
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = desc;
        shareContent.imageUrl = imageUrl;
        shareContent.contentUrl = contentUrl;

        new SocialAction().setPlatform(PlatformInfo.Platform.FACEBOOK).share(activity, shareContent, new SocialListener<Bundle>() {
            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // A cancel is reported as code -1 with the literal text "cancel", separate from
                // the 0 used for server failures.
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                LogHelper.w(TAG, "requestFBShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onSuccess(Bundle result) {
                // The Facebook post id is passed on to the reward request, which adds it only when
                // it is non-empty.
                requestServerShared(activity, result.getString("postId"), params, callback);

            }
        });

    }


    /**
     * 请求服务器，增加次数，加币
     *
     * @param activity
     * @param postId   postId
     * @param callback
     */
    private void requestServerShared(Activity activity, String postId, final Bundle params, final ShareCallback callback) {
        String shareUrl = mFBSocialAppHost + "ingame/get_share_reward";
        RequestEntity requestEntity = new RequestEntity(params);
        // Same timestamp rule as the upload: local seconds plus the stored offset, read again at
        // this later moment.
        long currentTimeSeconds = System.currentTimeMillis() / 1000;
        long difference = params.getLong("difference");
        String timestamp = String.valueOf(currentTimeSeconds + difference);
        requestEntity.put("timestamp", timestamp);
        // Sign is computed before postId is put, so postId is not part of what the signature is
        // computed from.
        String sign = this.getSignature(requestEntity, this.mSecretKey);
        requestEntity.put("sign", sign);
        if (!StringVerifyUtil.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }

        DoRequestUtil.getInstance().doPostRequest(activity, shareUrl, requestEntity, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                String msg = paramObject.optString("msg");
                // A missing result field reads as 0, so only an explicit 1 from the server counts
                // as a rewarded share.
                int code = paramObject.optInt("result");
                if (code == 1) { // 这里的 1 是服务器定义的 状态码
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String error) {
                callback.onFinished(0, error);
            }
        });
    }
}
