/*
 * Runs a Facebook share that ends in a reward request, through a chain of asynchronous calls that
 * all report to the same FinishCallback. share stores the optional image URI in a field and then
 * fetches the server time. The time callback reads that field to choose between uploading the
 * image with a worker task and posting a plain content request. Both paths pass the server reply
 * to handleShareContent, which opens the Facebook share, and a successful post leads to
 * requestShareReward. The Bundle built at the start is carried through every step and picks up the
 * clock offset and the content token on the way. init must run first, since every URL and sign
 * uses appHost and secretKey.
 */
package com.lanrato.riversdk.facebookshare;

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
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.ShareHandler;
import com.lanrato.riversdk.d0.ShareContent;
import com.lanrato.riversdk.social.SocialShare;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Shares to Facebook and requests the share reward from the server.
 */
public class ActivityResultHandler extends ShareHandler {

    public static final String TAG = "FacebookShare";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ActivityResultHandler instance = null;

    private String appHost;
    private String secretKey;
    private Uri imageUri;
    private AtomicBoolean sharing = new AtomicBoolean(false);

    private ActivityResultHandler() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ActivityResultHandler getInstance() {
        if (instance == null) {
            synchronized (ActivityResultHandler.class) {
                if (instance == null) {
                    instance = new ActivityResultHandler();
                }
            }

        }
        return instance;
    }

    /**
     * Reads the server base URL and signing key from the host's Bundle; either one missing or
     * empty throws here rather than at the first request. appHost is joined directly to relative
     * paths such as common/time, with no separator added.
     */
    public void init(Bundle params) {
        appHost = params.getString("FBSOCIAL_APP_HOST");
        secretKey = params.getString("SECRETKEY");
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Both branches build the same award Bundle and fetch the server time. They differ only in
     * whether awardInfo is validated and in the imageUri field, which the time callback reads
     * later to pick the upload or plain path, so it sees whatever the latest share call stored.
     */
    public void share(Activity activity, ShareAwardInfo awardInfo, Uri imageUri, FinishCallback callback) {
        if (imageUri == null) {
            //no need to upload image file
            this.imageUri = null;
            requestServerTimestamp(activity, buildAwardBundle(activity, awardInfo), callback);
        } else {
            validateAwardInfo(awardInfo);
            this.imageUri = imageUri;
            requestServerTimestamp(activity, buildAwardBundle(activity, awardInfo), callback);
        }
    }

    private void requestServerTimestamp(final Activity activity, final Bundle shareAward, final FinishCallback callback) {
        sharing.set(true);
        // requestServerTime is given the signing key and award Bundle. On success the offset in
        // seconds between server and device clocks is saved in the Bundle as "difference", and
        // every later signed request adds it to the local time.
        final String url = appHost + "common/time";
        requestServerTime(activity, url, secretKey, shareAward, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int code, Long serverTimeSeconds) {
                // Example: the server reports 1000 and the device reads 990, so difference is 10;
                // a request made when the device reads 995 then sends timestamp 1005.
                long currTime = System.currentTimeMillis() / 1000;
                long difference = serverTimeSeconds - currTime;
                LogHelper.i(TAG, "requestServerTimestamp callbackSuccess serverTimeMillis:" + serverTimeSeconds + " difference:" + difference);
                shareAward.putLong("difference", difference);
                if (imageUri != null) {
                    uploadShareImage(activity, imageUri, shareAward, callback);
                } else {
                    requestShareContent(activity, shareAward, callback);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure and error both end the flow with the code and message from the request
                // helper.
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFinished(code, msg);
            }
        });
    }

    private void uploadShareImage(final Activity activity, Uri imageUri, final Bundle params,
                                  final FinishCallback callback) {
        // timestamp is put in before generateSign runs, so it is among the signed fields, and sign
        // is added last. The upload goes to the same get_share_content endpoint as the plain path,
        // with the file sent by ShareImageTask on the TaskExecutor.
        RequestEntity requestEntity = RequestEntity.obtain(params);
        String url = appHost + "ingame/get_share_content";
        long timestamp = System.currentTimeMillis() / 1000 + params.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        String signStr = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", signStr);
        TaskExecutor.getInstance().execute(new ShareImageTask(this, activity, imageUri, url, requestEntity, params, callback));


    }

    private void requestShareContent(final Activity activity, final Bundle params, final FinishCallback callback) {
        // Same signed request as the upload path, without the file; the reply goes to
        // handleShareContent, and a request error ends the flow with code 0.
        HashMap requestEntity = RequestEntity.obtain(params);
        String url = appHost + "ingame/get_share_content";
        long timestamp = System.currentTimeMillis() / 1000 + params.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        String signStr = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", signStr);
        boolean loadingShow = true;
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, loadingShow, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                //get share content success
                handleShareContent(activity, object, params, callback);

            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });
    }

    class ShareImageTask implements Runnable {
        final ActivityResultHandler handler;
        final Activity activity;
        final Uri imgUri;
        final String url;
        final RequestEntity requestEntity;
        final Bundle requestBundle;
        final ShareHandler.FinishCallback callback;

        ShareImageTask(final ActivityResultHandler handler, final Activity activity, final Uri imgUri,
                       final String url, final RequestEntity requestEntity, final Bundle requestBundle,
                       final ShareHandler.FinishCallback callback) {
            this.handler = handler;
            this.activity = activity;
            this.imgUri = imgUri;
            this.url = url;
            this.requestEntity = requestEntity;
            this.requestBundle = requestBundle;
            this.callback = callback;
        }

        @Override
        public void run() {
            String localPath = FileUtils.getPath(activity, imgUri);
            // If the URI cannot be resolved to a path, nothing is uploaded and the callback is
            // called with code 0.
            if (!TextUtils.isEmpty(localPath)) {

                FilePathHelper.processFile(localPath);
                String key = "pic";
                // This local callback shadows the task's callback field only inside this branch;
                // the else branch still reports through the field.
                ImageUploadCallback callback = new ImageUploadCallback(this);
                DoRequestUtil.getInstance().uploadFile(activity, url, key, localPath, requestEntity, true, callback);

            } else {
                callback.onFinished(0, "image path is empty");
            }
        }

        /**
         * Both outcomes report to the enclosing task's FinishCallback. Success continues with the
         * Bundle the task was built with, so the clock offset stored there reaches the share and
         * reward steps.
         */
        class ImageUploadCallback implements ResultCallback<JSONObject> {
            final ShareImageTask task;

            ImageUploadCallback(final ShareImageTask task) {
                this.task = task;
            }

            @Override
            public void callbackError(String msg) {
                callback.onFinished(0, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                task.handler.handleShareContent(activity, paramObject, requestBundle, callback);
            }
        }
    }

    private void handleShareContent(Activity activity, JSONObject paramObject, Bundle params,
                                    final FinishCallback callback) {
        // checkResponse is given a callback that forwards each outcome to the caller. The share
        // goes on only when it returns true and the reply also has a "data" object; otherwise this
        // method reports nothing more.
        boolean success = checkResponse(paramObject, new RequestCallback<String>() {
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
        JSONObject object = paramObject.optJSONObject("data");
        if (success && object != null) {
            LogHelper.i(TAG, "requestServerForShareContent onSocialSuccess object=" + object.toString());
            String title = object.optString("TITLE");
            String contentURL = object.optString("LINK");
            String photoURL = object.optString("THUMB");
            String description = object.optString("DESCRIPTION");
            // The token is kept in the Bundle that requestShareReward later builds its request
            // from.
            params.putString("token", object.optString("TOKEN"));
            shareToFacebook(activity, title, description, photoURL, contentURL, params, callback);
        }
    }

    private void shareToFacebook(final Activity activity, String title, String description,
                                 String photoURL, String contentURL, final Bundle params, final FinishCallback callback) {
        ShareContent content = new ShareContent();
        content.title = title;
        content.description = description;
        content.imageUrl = photoURL;
        content.contentUrl = contentURL;
        // Every share stores a new SocialShare in the inherited delegate field, replacing any
        // earlier one.
        delegate = new SocialShare();
        delegate.setPlatform(PlatformInfo.Platform.FACEBOOK)
                .shareContent(activity, content, new com.lanrato.riversdk.callback.RequestCallback<Bundle>() {

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "requestFBShare onFailed code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                LogHelper.w(TAG, "requestFBShare onError code = " + code + " msg = " + msg);
                callback.onFinished(code, msg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "requestFBShare onCancel");
                // Cancel ends the flow with code -1 and message "cancel", apart from the 0 used
                // for request errors elsewhere in this class.
                callback.onFinished(-1, "cancel");
            }

            @Override
            public void onSuccess(Bundle result) {
                // The post id from the share result goes to the reward request; a null or empty id
                // is left out of that request.
                requestShareReward(activity, result.getString("postId"), params, callback);

            }


        });
    }


    private void requestShareReward(final Activity activity, String postId, Bundle params, final FinishCallback callback) {
        // Signed like the other requests, but postId is added after generateSign runs, so it is
        // not among the signed fields.
        String url = appHost + "ingame/get_share_reward";
        HashMap requestEntity = RequestEntity.obtain(params);
        long timestamp = System.currentTimeMillis() / 1000 + params.getLong("difference");
        requestEntity.put("timestamp", String.valueOf(timestamp));
        String signStr = generateSign(requestEntity, secretKey);
        requestEntity.put("sign", signStr);
        if (!StringUtils.isEmpty(postId)) {
            requestEntity.put("postId", postId);
        }
        boolean loadingShow = true;
        DoRequestUtil.getInstance().postWithProgress(activity, url, requestEntity, loadingShow, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                String message = paramObject.optString("msg");
                // optInt gives 0 when "result" is missing or not a number, so only an explicit 1
                // reports code 1. Any other value, for example 2, is reported as code 0 with the
                // server's msg.
                int result = paramObject.optInt("result");
                if (result == 1) {
                    callback.onFinished(1, message);
                } else {
                    callback.onFinished(0, message);
                }

            }

            @Override
            public void callbackError(String errorMsg) {
                callback.onFinished(0, errorMsg);
            }
        });

    }
}
