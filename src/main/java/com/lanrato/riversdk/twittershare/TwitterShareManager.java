/*
 * Runs a Twitter share for a singleton that init must configure first with the server host and
 * signing key. Each share fetches the server time and stores the clock difference in the request
 * bundle. It then uploads the chosen image, or requests text-only content, from the same endpoint.
 * The server response supplies title, link, thumbnail and token. The post goes out through
 * SocialShare, and the returned postId is sent to the reward endpoint. Every outcome ends in a
 * single finishCallback.onFinished call, with codes taken from the server or the share SDK, 0 for
 * local or network errors and -1 for cancel.
 */
package com.lanrato.riversdk.twittershare;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FilePathHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.config.ConfigProvider;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHandler;
import com.lanrato.riversdk.d0.ShareContent;
import com.lanrato.riversdk.social.SocialShare;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Twitter分享逻辑
 */
public class TwitterShareManager extends ShareHandler {
    private static volatile TwitterShareManager instance = null;

    public static final String TAG = "TwitterShare";
    private String serverHost;
    private String secretKey;

    private Uri imageUri;

    private TwitterShareManager() {
    }

    public static TwitterShareManager getInstance() {
        // Double-checked locking. The volatile field makes the instance built inside the lock
        // visible to threads that skip it.
        if (instance == null) {
            synchronized (TwitterShareManager.class) {
                if (instance == null) {
                    instance = new TwitterShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化方法
     *
     * @param twitterParams
     */
    public void init(Activity activity, Bundle twitterParams) {
        serverHost = twitterParams.getString("SOCIAL_APP_HOST");
        secretKey = twitterParams.getString("SECRETKEY");

        TwitterSettings twitterSettings = SDKInformation.getInstance().getTwitterSettings(activity);
        // The Twitter consumer config is set before the parameter check, so it is applied even
        // when init then throws.
        PlatformInfo.setTwitterConfig(twitterSettings.getConsumerKey(), twitterSettings.getConsumerSecret(), ConfigProvider.isDebugMode());

        if (StringUtils.isEmpty(serverHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * 分享方法
     *
     * @param activity
     * @param shareAwardInfo
     * @param finishCallback
     */
    public void share(Activity activity, ShareAwardInfo shareAwardInfo, Uri imageUri, FinishCallback finishCallback) {
        // With no image the award info is not validated, and the shared imageUri field is cleared.
        // The time callback reads that field, not the argument, to choose between upload and text
        // sharing.
        if (imageUri == null) {
            this.imageUri = null;
            requestServerTime(activity, buildAwardBundle(activity, shareAwardInfo), finishCallback);
        } else {
            //参数校验
            validateAwardInfo(shareAwardInfo);
            this.imageUri = imageUri;
            requestServerTime(activity, buildAwardBundle(activity, shareAwardInfo), finishCallback);
        }
    }

    private void requestServerTime(final Activity activity, final Bundle requestBundle, final FinishCallback finishCallback) {
        // serverHost is concatenated directly with the path, so it must already end with the
        // separator the path needs.
        String url = serverHost + "common/time";
        // 请求服务器时间
        fetchServerTime(activity, url, secretKey, requestBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeSeconds) {
                long currentTimeSecond = System.currentTimeMillis() / 1000L;
                // The difference is in seconds. For example, a server time of 1000 with a local
                // time of 990 stores 10, and later requests send local seconds plus 10 as their
                // timestamp.
                long difference = serverTimeSeconds - currentTimeSecond;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeSeconds + " difference:" + difference);
                requestBundle.putLong("difference", difference);
                if (imageUri != null) {
                    //需要先上传图片
                    uploadImage(activity, imageUri, requestBundle, finishCallback);
                } else {
                    //分享文字
                    requestShareContent(activity, requestBundle, finishCallback);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure and error of the time request both end the share here, so neither upload
                // nor content request is attempted.
                finishCallback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String errorMessage) {
                finishCallback.onFinished(code, errorMessage);
            }

        });

    }


    private void uploadImage(final Activity activity, final Uri uri, final Bundle requestBundle, final FinishCallback finishCallback) {
        final RequestEntity requestEntity = RequestEntity.obtain(requestBundle);
        final String url = serverHost + "ingame/get_twitter_content";
        // timestamp is put before generateSign runs, so it is in the map being signed. The entity
        // is built on the calling thread, before the file work moves to the executor.
        requestEntity.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000l + requestBundle.getLong("difference")));
        requestEntity.put("sign", generateSign(requestEntity, secretKey));
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //将用户选择的URI转换为文件路径
                String uriFilePath = FileUtils.getFilePath(activity, uri);
                // If no file path can be resolved nothing is uploaded and finishCallback reports
                // the failure with code 0.
                if (!TextUtils.isEmpty(uriFilePath)) {
                    FilePathHelper.checkPath(uriFilePath);
                    // The image is sent as the multipart field "pic" to the same
                    // get_twitter_content endpoint used for text-only shares, so both paths
                    // continue in prepareShare.
                    DoRequestUtil.getInstance().uploadFile(activity, url, "pic", uriFilePath, requestEntity, true, new ResultCallback<JSONObject>() {
                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            prepareShare(activity, paramObject, requestBundle, finishCallback);
                        }

                        @Override
                        public void callbackError(String paramString) {
                            // Upload errors carry no server code, so 0 is reported with the error
                            // text.
                            finishCallback.onFinished(0, paramString);
                        }
                    });
                } else {
                    finishCallback.onFinished(0, "image file path not found");
                }
            }
        });
    }

    private void requestShareContent(final Activity activity, final Bundle requestBundle, final FinishCallback finishCallback) {
        HashMap<String, String> requestMap = RequestEntity.obtain(requestBundle);
        String url = serverHost + "ingame/get_twitter_content";
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000l + requestBundle.getLong("difference")));
        requestMap.put("sign", generateSign(requestMap, secretKey));
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestMap, true, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                prepareShare(activity, paramObject, requestBundle, finishCallback);
            }

            @Override
            public void callbackError(String paramString) {
                finishCallback.onFinished(0, paramString);
            }
        });
    }

    /**
     * Both upload and text paths converge here with the server's JSON response.
     */
    private void prepareShare(final Activity activity, JSONObject dataObject, final Bundle requestBundle, final FinishCallback finishCallback) {
        // Anything checkResponse reports through this callback goes straight to finishCallback.
        // Its boolean result decides whether the share continues.
        boolean isParseSuccess = checkResponse(dataObject, new RequestCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                finishCallback.onFinished(code, data);
            }

            @Override
            public void onFailure(int code, String msg) {
                finishCallback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String errorMessage) {
                finishCallback.onFinished(code, errorMessage);
            }
        });
        JSONObject data = dataObject.optJSONObject("data");
        // When the check fails or the response has no "data" object, the method stops here without
        // posting to Twitter.
        if (isParseSuccess && data != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + data.toString());

            String title = data.optString("TITLE");
            String link = data.optString("LINK");
            String thumb = data.optString("THUMB");
            String desc = data.optString("DESCRIPTION");
            // The TOKEN is kept in requestBundle, the bundle requestReward later builds its
            // request from.
            requestBundle.putString("token", data.optString("TOKEN"));

            postToTwitter(activity, title, desc, thumb, link, requestBundle, finishCallback);
        }
    }

    private void postToTwitter(final Activity activity, String title, String description, String imageUrl, String contentUrl, final Bundle requestBundle, final FinishCallback finishCallback) {
        ShareContent shareContent = new ShareContent();
        shareContent.title = title;
        shareContent.description = description;
        shareContent.imageUrl = imageUrl;
        shareContent.contentUrl = contentUrl;
        // A new SocialShare is assigned to the inherited delegate field on every post.
        delegate = new SocialShare();
        delegate.setPlatform(PlatformInfo.Platform.TWITTER).shareContent(activity, shareContent, new com.lanrato.riversdk.callback.RequestCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle twitter) {
                // postId may be null or empty. requestReward then omits it from the request
                // instead of sending an empty value.
                String postId = twitter.getString("postId");
                requestReward(activity, postId, requestBundle, finishCallback);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestTwitterShare onCancel");
                // A user cancel is reported with code -1, distinct from the 0 used for local and
                // network errors.
                finishCallback.onFinished(-1, "cancel");
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                LogHelper.w(TAG, "requestTwitterShare onError code = " + errorCode + " msg = " + errorMsg);
                finishCallback.onFinished(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int failure, String msg) {
                LogHelper.w(TAG, "requestTwitterShare onFailed code = " + failure + " msg = " + msg);
                finishCallback.onFinished(failure, msg);
            }
        });
    }

    /**
     * twitter分享成功之后的发奖回调
     *
     * @param activity
     * @param postId
     * @param requestBundle
     */
    private void requestReward(final Activity activity, String postId, final Bundle requestBundle, final FinishCallback finishCallback) {
        HashMap<String, String> requestMap;
        String url = serverHost + "ingame/get_twitter_reward";
        requestMap = RequestEntity.obtain(requestBundle);
        // The timestamp is recomputed from the stored difference at reward time, not reused from
        // the content request.
        requestMap.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000l + requestBundle.getLong("difference")));
        requestMap.put("sign", generateSign(requestMap, secretKey));
        // postId is added after generateSign has run on the map, so the map passed to it holds no
        // postId.
        if (!StringUtils.isEmpty(postId)) {
            requestMap.put("postId", postId);
        }
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestMap, true, new ResultCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                String msg = paramObject.optString("msg");
                int result = paramObject.optInt("result");
                // Only result 1 reports success. Any other value, including a missing field (which
                // optInt reads as 0), reports 0 with the server's msg.
                if (result == 1) {
                    finishCallback.onFinished(1, msg);
                } else {
                    finishCallback.onFinished(0, msg);
                }
            }

            @Override
            public void callbackError(String paramString) {
                finishCallback.onFinished(0, paramString);
            }
        });
    }

}
