/*
 * Runs an award-bearing Kakao share as a chain of asynchronous steps: server time, an optional
 * image upload, share content, the Kakao share, then the reward request. Each step passes one
 * request Bundle and the caller's FinishCallback to the next. An ending step reports 1 for a
 * granted reward, 0 for most failures, -1 for a cancel, or a code passed through from the server
 * or share layer. init must set the host and secret first, and the singleton keeps the per-call
 * image uri in a field.
 */
package com.lanrato.riversdk.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHandler;
import com.lanrato.riversdk.d0.ShareContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Kakao分享逻辑：带奖励的分享，先取服务器时间，有图片时先把图片上传到Kakao，再取分享内容、分享、领奖。
 * KakaoAwardShare drives it; the SDK api forwards activity results and release to it, as it does
 * for the Facebook one (ActivityResultHandler).
 */
public class SocialLoginManager extends ShareHandler {

    public static final String TAG = "KakaoShare";

    /**
     * Double-checked locking needs volatile so no thread sees a partly built instance.
     */
    private static volatile SocialLoginManager instance = null;

    private String serverHost;
    private String secretKey;

    /**
     * Set per share call; a non-null value makes the flow upload the image to Kakao before
     * fetching share content.
     */
    private Uri imageUri;

    private SocialLoginManager() {
    }

    public static SocialLoginManager getInstance() {
        if (instance == null) {
            synchronized (SocialLoginManager.class) {
                if (instance == null) {
                    instance = new SocialLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before share: the host prefixes every request URL and the secret signs every
     * request. Either being empty throws.
     */
    public void init(Bundle params) {
        // Both values are stored and Kakao is enabled before the emptiness check, so an init that
        // throws has still done both.
        serverHost = params.getString(SOCIAL_APP_HOST_KEY);
        secretKey = params.getString(SECRET_KEY_NAME);
        PlatformInfo.enableKakao();
        if (StringUtils.isEmpty(serverHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Same as dispose.
     */
    public void release(Context context) {
        dispose(context);
    }

    /**
     * Like the Facebook and Twitter managers, the award info is validated only when an image is
     * given.
     */
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, FinishCallback callback) {
        if (imageUri == null) {
            // Cleared on the no-image branch so a uri left from an earlier call does not trigger
            // an upload.
            this.imageUri = null;
            requestServerTimestamp(activity, buildAwardBundle(activity, awardInfo), callback);
        } else {
            validateAwardInfo(awardInfo);
            // Stored on the shared instance and read again when the server time arrives.
            this.imageUri = imageUri;
            requestServerTimestamp(activity, buildAwardBundle(activity, awardInfo), callback);
        }
    }

    private void requestServerTimestamp(final Activity activity, final Bundle requestBundle, final FinishCallback callback) {
        // The path is appended directly, so serverHost must end with '/': host "h/" gives
        // "h/common/time".
        String url = serverHost + "common/time";
        // The success value is treated as seconds, to match device milliseconds divided by 1000
        // below.
        requestServerTime(activity, url, secretKey, requestBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeSeconds) {
                // Server minus device seconds; every later timestamp is corrected by it.
                long difference = serverTimeSeconds - System.currentTimeMillis() / 1000L;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTime:" + serverTimeSeconds + " difference:" + difference);
                // Kept in the bundle so the content and reward requests can correct their own
                // timestamps.
                requestBundle.putLong("difference", difference);
                // Reads the field at callback time, not the value passed to share.
                if (imageUri != null) {
                    uploadImage(activity, imageUri, requestBundle, callback);
                } else {
                    requestShareContent(activity, null, requestBundle, callback);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure and error both end the chain with the request's own code.
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }

    /**
     * The image goes to Kakao's own server; the url it answers with ("RESOURCE_URL") is the image
     * of the shared message.
     */
    private void uploadImage(final Activity activity, final Uri uri, final Bundle requestBundle, final FinishCallback callback) {
        // Resolving the uri can read the content resolver, so it runs off the calling thread.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String path = FileUtils.getPath(activity, uri);
                // The checks and the upload run back on the UI thread once the path is resolved.
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An unresolvable uri ends the chain with code 0.
                        if (TextUtils.isEmpty(path)) {
                            callback.onFinished(0, "image file not found!");
                            return;
                        }
                        // checkFileExists is handed the callback; when it returns false the chain
                        // stops here.
                        if (!checkFileExists(activity, path, callback)) {
                            return;
                        }
                        // The upload's SocialShare is kept in the inherited delegate field until
                        // shareToKakao replaces it.
                        delegate = new SocialShare().setPlatform(PlatformInfo.Platform.KAKAO);
                        delegate.shareFile(activity, path, new com.lanrato.riversdk.callback.RequestCallback<Bundle>() {
                            @Override
                            public void onSuccess(Bundle result) {
                                // The uploaded image's url takes the place of the server thumbnail
                                // in the content step.
                                requestShareContent(activity, result.getString("RESOURCE_URL"), requestBundle, callback);
                            }

                            @Override
                            public void onCancel() {
                                // A cancelled upload reports -1, the same code a cancelled share
                                // uses.
                                callback.onFinished(-1, "cancel");
                            }

                            @Override
                            public void onError(int code, String msg, Map<String, Object> extra) {
                                // Upload errors and failures report 0, not the upload's own code.
                                callback.onFinished(0, msg);
                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                callback.onFinished(0, msg);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * imageUrl is the uploaded image's Kakao url, or null to use the server's "THUMB".
     */
    private void requestShareContent(final Activity activity, final String imageUrl, final Bundle requestBundle, final FinishCallback callback) {
        // The map starts from the bundle's values. timestamp is added before sign, so the
        // signature covers it.
        HashMap<String, String> requestMap = RequestEntity.obtain(requestBundle);
        String url = serverHost + "ingame/get_kakao_content";
        // With server 1000 at device 990 the difference is 10, so a request at device 995 sends
        // 1005.
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L + requestBundle.getLong("difference")));
        requestMap.put("sign", generateSign(requestMap, secretKey));
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestMap, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // The uploaded url, or null, travels on to choose the image.
                handleShareContent(activity, imageUrl, result, requestBundle, callback);
            }

            @Override
            public void callbackError(String msg) {
                // A transport error ends the chain with 0.
                callback.onFinished(0, msg);
            }
        });
    }

    private void handleShareContent(Activity activity, String imageUrl, JSONObject result, Bundle requestBundle, final FinishCallback callback) {
        // checkResponse reports a refused answer through the callback itself.
        boolean success = checkResponse(result, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
        JSONObject data = result.optJSONObject("data");
        // When checkResponse returns false it has already reported, so nothing more is done here.
        if (success && data != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + data.toString());
            ShareContent content = new ShareContent();
            content.title = data.optString("TITLE");
            content.description = data.optString("DESCRIPTION");
            content.contentUrl = data.optString("LINK");
            // An empty uploaded url also falls back to the server's THUMB.
            content.imageUrl = TextUtils.isEmpty(imageUrl) ? data.optString("THUMB") : imageUrl;
            // The server token goes back with the reward request.
            requestBundle.putString("token", data.optString("TOKEN"));
            shareToKakao(activity, content, requestBundle, callback);
        }
    }

    private void shareToKakao(final Activity activity, ShareContent content, final Bundle requestBundle, final FinishCallback callback) {
        // A fresh SocialShare for each share, held in delegate while Kakao is open.
        delegate = new SocialShare();
        delegate.setPlatform(PlatformInfo.Platform.KAKAO).shareContent(activity, content, new com.lanrato.riversdk.callback.RequestCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                // Only a completed share goes on to claim the reward, with the token stored in the
                // bundle.
                requestReward(activity, requestBundle, callback);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestKakaoShare onCancel");
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                LogHelper.w(TAG, "requestKakaoShare onError code = " + code + " msg = " + msg);
                // Unlike the upload step, share errors pass their own code through.
                callback.onFinished(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestKakaoShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }
        });
    }

    private void requestReward(Activity activity, Bundle requestBundle, final FinishCallback callback) {
        HashMap<String, String> requestMap = RequestEntity.obtain(requestBundle);
        // Signed the same way as the content request, so the host, difference and secret from init
        // all apply again.
        String url = serverHost + "ingame/get_kakao_reward";
        // The timestamp is taken again, so time spent in Kakao is counted, still corrected by the
        // same difference.
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000L + requestBundle.getLong("difference")));
        requestMap.put("sign", generateSign(requestMap, secretKey));
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestMap, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Only result 1 is a granted reward; anything else reports 0.
                String msg = result.optString("msg");
                if (result.optInt("result") == 1) {
                    callback.onFinished(1, msg);
                } else {
                    callback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String msg) {
                // A failed reward request reports 0 even though the share itself succeeded.
                callback.onFinished(0, msg);
            }
        });
    }
}
