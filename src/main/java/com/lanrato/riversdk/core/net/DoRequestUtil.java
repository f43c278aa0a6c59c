/*
 * Gives one shared entry point for HTTP calls. Each async method fills a pooled NetRequestMessage
 * from NetRequestMessage.obtain with a URL, method code, params, optional context, progress flag,
 * retry count or file details, then passes it to NetRequestManager.submit. The manager queues it
 * and reports the outcome to the ResultCallback later. The getSync and postSync methods instead go
 * through NetRequestManager.executeSync and return an HttpResponse to the calling thread. The
 * doGetRequest, doPostRequest and doRequest methods only forward to get, post or postWithProgress.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * network request
 */
public class DoRequestUtil {

    public static final String TAG = "DoRequestUtil";
    /**
     * Must stay volatile for the double-checked locking in getInstance, so that another thread
     * never sees a reference to an instance that is only partly built.
     */
    private volatile static DoRequestUtil instance;

    private DoRequestUtil() {
    }

    /**
     * Creates the instance lazily on first call. The second null check inside the lock stops two
     * threads that both passed the first check from building two instances.
     */
    public static DoRequestUtil getInstance() {
        if (instance == null) {
            synchronized (DoRequestUtil.class) {
                if (instance == null) {
                    instance = new DoRequestUtil();
                }
            }
        }
        return instance;
    }


    // ==================GET==================//

    /**
     * get请求
     */
    public void get(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doGetRequest context=" + context + " url=" + url + " params=" + params + " callback=" + callback);
        // A message taken from the pool stays marked in use until the manager's proxy callback
        // recycles it after success or final failure. The caller must not touch it after submit.
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setContext(context);
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.GET);
        requestMessage.setRequestParams(params);
        requestMessage.setCallback(callback);
        // Returns at once. submit swaps the given callback for a ProxyNetCallback that wraps it,
        // so retries, caching and recycling happen before the caller's callback runs.
        NetRequestManager.getInstance().submit(requestMessage);
    }

    /**
     * Submits a message built by the caller as it is. The method code is not forced to GET here,
     * so the message's own requestMethod decides, and a message that never had it set keeps the
     * default POST code.
     */
    public void get(NetRequestMessage<JSONObject> requestMessage) {
        LogHelper.d(TAG, "doGetRequest netRequestMessage=" + requestMessage);
        NetRequestManager.getInstance().submit(requestMessage);
    }

    /**
     * Same as get with these arguments; kept so both method names work.
     */
    public void doGetRequest(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        get(context, url, params, callback);
    }

    /**
     * get请求，可显示进度条（同 postWithProgress 的规则）
     */
    public void doGetRequest(Context context, String url, Map<String, String> params, boolean showProgress, ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doGetRequest context=" + context + " url=" + url + " params=" + params
                + " isShowProgress=" + (showProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setContext(context);
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.GET);
        requestMessage.setRequestParams(params);
        // The flag is stored as given. NetRequestMessage.resolveShowProgress keeps it only when
        // the context is a valid Activity, and clears it otherwise.
        requestMessage.setShowProgress(showProgress);
        requestMessage.setCallback(callback);
        NetRequestManager.getInstance().submit(requestMessage);
    }

    /**
     * 同步get请求
     */
    public HttpResponse getSync(String url, Map<String, String> params) throws IOException {
        LogHelper.d(TAG, "doGetRequestSync url=" + url + " params=" + params);
        // No context or callback is set, because the result comes back as the return value. Called
        // on the main thread, executeSync returns an error HttpResponse instead of making the
        // request. In every case the message is recycled before this returns.
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.GET_SYNC);
        requestMessage.setRequestParams(params);
        return NetRequestManager.getInstance().executeSync(requestMessage);
    }

    // ==================POST==================//

    public void post(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context + " url=" + url + " params=" + params + " callback=" + callback);
        // Delegates with showProgress false, so a plain post never asks for a progress indicator.
        postWithProgress(context, url, params, false, callback);
    }

    public void post(String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest url=" + url + " params=" + params + " callback=" + callback);
        // Passes a null context. A SocketTimeoutException then reaches the callback as the raw
        // exception message, not as the localized timeout text that a context would allow.
        postWithProgress(null, url, params, false, callback);
    }

    public void doPostRequest(Context context, String url, Map<String, String> params, ResultCallback<JSONObject> callback) {
        // Alias of post with a context.
        post(context, url, params, callback);
    }

    public void doPostRequest(Context context, String url, Map<String, String> params, boolean showProgress, ResultCallback<JSONObject> callback) {
        // Alias of postWithProgress.
        postWithProgress(context, url, params, showProgress, callback);
    }

    /**
     * Same as doPostRequest with a progress flag: every caller's endpoint takes a POST form.
     */
    public void doRequest(Context context, String url, Map<String, String> params, boolean showProgress, ResultCallback<JSONObject> callback) {
        postWithProgress(context, url, params, showProgress, callback);
    }

    /**
     * Shared body of every async POST variant above. Priority and retry count keep their defaults,
     * so the request runs once and is never cached.
     */
    public void postWithProgress(Context context, String url, Map<String, String> params, boolean showProgress, ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "doPostRequest context=" + context
                + " url=" + url + " params=" + params + " isShowProgress=" + (showProgress ? 1 : 0) + " callback=" + callback);
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setContext(context);
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        requestMessage.setRequestParams(params);
        requestMessage.setShowProgress(showProgress);
        requestMessage.setCallback(callback);
        NetRequestManager.getInstance().submit(requestMessage);

    }

    /**
     * maxRetry sets how often a failed request is queued again before the callback sees the error.
     * For example, maxRetry 2 means up to three attempts. Because 2 is above 1, the message is
     * also kept in the manager's cache after the last failure, and drainCache can send it again
     * later.
     */
    public void postWithRetry(Context context, String uri, Map<String, String> params, int maxRetry,
                              ResultCallback<JSONObject> resultCallback) {
        LogHelper.d(TAG, "doPostRequest context=" + context
                + " url=" + uri + " params=" + params + " retryTimes=" + maxRetry + " callback=" + resultCallback);
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setContext(context);
        requestMessage.setUrl(uri);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST);
        requestMessage.setRequestParams(params);
        // 0, the pooled default, turns off both retry and caching. Negative values act the same,
        // because canRetry requires a value above 0.
        requestMessage.setMaxRetryTimes(maxRetry);
        requestMessage.setCallback(resultCallback);
        NetRequestManager.getInstance().submit(requestMessage);
    }

    /**
     * Same as get(NetRequestMessage): the message is submitted unchanged, and its own
     * requestMethod decides whether this is really a POST.
     */
    public void post(NetRequestMessage<JSONObject> requestMessage) {
        LogHelper.d(TAG, "doPostRequest netRequestMessage=" + requestMessage);
        NetRequestManager.getInstance().submit(requestMessage);
    }


    /**
     * Returns the one OkHttpClient that the manager built with its cookie, DNS, encryption and
     * logging setup. Calls made directly on it skip the manager's queues and retry handling.
     */
    public OkHttpClient getOkHttpClient() {
        LogHelper.d(TAG, "getOkHttpClient");
        return NetRequestManager.getInstance().getClient();
    }

    // ==================POST_SYNC==================//
    public HttpResponse postSync(String url, Map<String, String> params) throws IOException {
        LogHelper.d(TAG, "doPostRequestSync url=" + url + " params=" + params);
        // Works like getSync but uses the POST_SYNC method code: it must run off the main thread,
        // and the message is recycled before the response is returned.
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.POST_SYNC);
        requestMessage.setRequestParams(params);
        return NetRequestManager.getInstance().executeSync(requestMessage);
    }

    // ==================UPLOAD_FILE==================//
    public void uploadFile(Context context, String url, String fileParamsKey, String filePath, Map<String, String> params, boolean showProgress, ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "uploadFile context=" + context
                + " url=" + url
                + " fileParamsKey=" + fileParamsKey
                + " filePath=" + filePath
                + " params=" + params
                + " isShowProgress=" + (showProgress ? 1 : 0)
                + " callback=" + callback);
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setContext(context);
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.UPLOAD_FILE);
        // The params map is cleared in place when the message is recycled, so the caller must not
        // reuse it after the upload finishes.
        requestMessage.setRequestParams(params);
        requestMessage.setShowProgress(showProgress);
        // The form field key for the file goes into the message's fileName slot, and the local
        // path goes into filePath.
        requestMessage.setFileName(fileParamsKey);
        requestMessage.setFilePath(filePath);
        requestMessage.setCallback(callback);
        NetRequestManager.getInstance().submit(requestMessage);
    }

    // ==================DOWNLOAD_FILE==================//
    public void downloadFile(Context context, String url, String fileName, String filePath, boolean showProgress,
                             ResultCallback<File> callback) {
        LogHelper.d(TAG, "downloadFile context=" + context
                + " url=" + url + " fileName=" + fileName +
                " filePath=" + filePath + " isShowProgress=" + (showProgress ? 1 : 0) + " callback=" + callback);
        // No params are set, and the callback is typed for a File rather than a JSONObject.
        // fileName and filePath are passed to the download handler unchanged.
        NetRequestMessage requestMessage = NetRequestMessage.obtain();
        requestMessage.setContext(context);
        requestMessage.setUrl(url);
        requestMessage.setRequestMethod(NetRequestMessage.RequestMethod.DOWNLOAD_FILE);
        requestMessage.setShowProgress(showProgress);
        requestMessage.setFileName(fileName);
        requestMessage.setFilePath(filePath);
        requestMessage.setCallback(callback);
        NetRequestManager.getInstance().submit(requestMessage);
    }


}
