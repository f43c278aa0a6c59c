/*
 * Wraps one OkHttpClient, built once in the constructor from an OkHttpParams, and uses it for GET,
 * POST and upload request builders, for downloads that report progress, and for cancelling calls
 * by tag. The timeout applies to connect, read and write alike, and every call reports to
 * NetEventListener. The WebView-synced cookie jar is attached only when the cookie flag is set.
 * The client is never rebuilt, so params changed after construction do not reach it.
 */
package com.lanrato.riversdk.net.okhttp.plus;

import com.lanrato.riversdk.net.okhttp.plus.body.BodyWrapper;
import com.lanrato.riversdk.net.okhttp.plus.builder.GetRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.PostRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.builder.UploadRequestBuilder;
import com.lanrato.riversdk.net.okhttp.plus.listener.DownloadListener;
import com.lanrato.riversdk.net.okhttp.plus.listener.NetEventListener;
import com.lanrato.riversdk.net.okhttp.plus.model.OkHttpParams;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 功能描述：OkHttpProxy
 */
public class OkHttpProxy {

    private OkHttpParams mParams;
    private OkHttpClient mHttpClient;

    public OkHttpProxy() {
        this(new OkHttpParams());
    }

    public OkHttpProxy(OkHttpParams params) {
        this.mParams = params;
        buildOKHttpClient();
    }

    /**
     * Every Builder writes into one static OkHttpParams. A setting made through any Builder
     * therefore carries into every later build(), and all proxies built this way hold that same
     * params object.
     */
    public static final class Builder {

        // 所有Builder共享同一份参数
        private static OkHttpParams mParams = new OkHttpParams();

        public Builder setTimeout(int timeout) {
            mParams.setTimeout(timeout);
            return this;
        }

        public Builder setCookie(boolean setCookie) {
            mParams.setCookieFlag(setCookie);
            return this;
        }

        public Builder setDebug(boolean isDebug) {
            mParams.setDebug(isDebug);
            return this;
        }

        public OkHttpProxy build() {
            return new OkHttpProxy(mParams);
        }
    }

    /**
     * The timeout is read as seconds, so the default of 30 gives 30 s each for connect, read and
     * write. The client is stored in mHttpClient, which the builder methods, download and cancel
     * all use.
     */
    private OkHttpClient buildOKHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(mParams.getTimeout(), TimeUnit.SECONDS)
                .readTimeout(mParams.getTimeout(), TimeUnit.SECONDS)
                .writeTimeout(mParams.getTimeout(), TimeUnit.SECONDS)
                .eventListenerFactory(NetEventListener.FACTORY);

        if (mParams.isSetCookie()) {
            mHttpClient = builder
                    .cookieJar(SyncWebviewCookieJar.get())
                    .build();
        } else {
            mHttpClient = builder
                    .build();
        }
        return mHttpClient;
    }

    /**
     * @return GetRequestBuilder
     */
    public GetRequestBuilder get() {
        return new GetRequestBuilder(mHttpClient);
    }

    /**
     * @return PostRequestBuilder
     */
    public PostRequestBuilder post() {
        return new PostRequestBuilder(mHttpClient);
    }

    /**
     * 下载文件
     *
     * @param url              ----请求url
     * @param downloadListener ----回调接口
     * @return Call
     */
    public Call download(String url, final DownloadListener downloadListener) {
        Request request = new Request.Builder().url(url).build();
        // 注意使用自己 的 ResponseBody
        Call call = BodyWrapper.addProgressResponseListener(mHttpClient, downloadListener)
                .newCall(request);
        // The call comes from the client returned by BodyWrapper.addProgressResponseListener for
        // this listener. That same listener is its callback, so the download runs asynchronously,
        // and the returned Call lets the caller cancel it.
        call.enqueue(downloadListener);
        return call;
    }

    /**
     * @return UploadRequestBuilder
     */
    public UploadRequestBuilder upload() {
        return new UploadRequestBuilder(mHttpClient);
    }

    /**
     * Checks both the queued and the running list, since a call leaves the queue once the
     * dispatcher starts it. tag must not be null, because tag.equals is called on it directly.
     */
    public void cancel(Object tag) {
        Dispatcher dispatcher = mHttpClient.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

}
