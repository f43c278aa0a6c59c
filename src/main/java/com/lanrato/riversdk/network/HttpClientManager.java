/*
 * Builds one configured OkHttpClient and lends it to request builders, progress downloads and
 * tag-based cancellation. Callers fill a RequestParams through the nested HttpClientBuilder, and
 * build() hands that object to the private constructor, which builds the client at once. Settings
 * changed on the builder after build() are not reflected in that manager's client, since the
 * client is built only in the constructor.
 */
package com.lanrato.riversdk.network;

import com.lanrato.riversdk.progress.DownloadCallback;
import com.lanrato.riversdk.net.okhttp.plus.body.ProgressClientFactory;
import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.RequestParams;
import com.lanrato.riversdk.u1.GetRequestBuilder;
import com.lanrato.riversdk.u1.MultipartRequestBuilder;
import com.lanrato.riversdk.u1.PostRequestBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpClientManager {
    /**
     * Used only as the idle keep-alive time of the connection pool; the connect timeout comes from
     * params.
     */
    private static final long CONNECT_TIMEOUT_SECONDS = 60L;
    private OkHttpClient client;
    private RequestParams params;

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // The pool keeps at most 5 idle connections and evicts each one after 60 seconds unused.
        ConnectionPool pool = new ConnectionPool(5, CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        builder.connectionPool(pool);
        // Timeouts are read as whole seconds because they are passed with TimeUnit.SECONDS; in
        // OkHttp a value of 0 means no timeout.
        builder.connectTimeout(params.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(params.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(params.getWriteTimeout(), TimeUnit.SECONDS);

        // Only when cookies are enabled is the shared AppCookieJar installed; otherwise OkHttp
        // keeps its default jar, which stores no cookies.
        if (params.isCookieEnabled()) {
            builder.cookieJar(AppCookieJar.get());
        }
        if (params.getDns() != null) {
            builder.dns(params.getDns());
        }
        if (params.getEventListenerFactory() != null) {
            builder.eventListenerFactory(params.getEventListenerFactory());
        }


        // Application interceptors run once per call, before redirects and retries; a null or
        // empty list is skipped.
        List<Interceptor> interceptorList = params.getInterceptors();
        if (interceptorList != null && !interceptorList.isEmpty()) {
            builder.interceptors().addAll(interceptorList);
        }

        // Network interceptors run for every network request, including each redirect and retry.
        List<Interceptor> netInterceptorList = params.getNetInterceptors();
        if (netInterceptorList != null && !netInterceptorList.isEmpty()) {
            builder.networkInterceptors().addAll(netInterceptorList);
        }

        // Added last, after the caller's network interceptors, so it logs what they produced. It
        // logs nothing unless setDebug(true) was set.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(params.isDebug() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        builder.addNetworkInterceptor(loggingInterceptor);
        // The client is stored in the field; the constructor ignores the returned value.
        client = builder.build();

        return client;
    }

    /**
     * Collects settings into one RequestParams, with each setter returning this for chaining.
     * Varargs are copied into a new ArrayList before being handed to params, so later changes to
     * the caller's array do not reach it.
     */
    public static final class HttpClientBuilder {
        private final RequestParams params = new RequestParams();

        public HttpClientBuilder addOkHttpInterceptor(Interceptor interceptor) {
            params.addInterceptor(interceptor);
            return this;
        }

        public HttpClientBuilder addOkHttpInterceptors(Interceptor... interceptors) {
            params.addInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
            return this;
        }

        public HttpClientBuilder addOkHttpNetInterceptor(Interceptor interceptor) {
            params.addNetInterceptor(interceptor);
            return this;
        }

        public HttpClientBuilder addOkHttpNetInterceptors(Interceptor... interceptors) {
            params.addNetInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
            return this;
        }

        /**
         * Each call creates a new manager and client from the same params object, so managers
         * built from one builder share it.
         */
        public HttpClientManager build() {
            return new HttpClientManager(params);
        }

        public HttpClientBuilder eventListenerFactory(EventListener.Factory factory) {
            params.setEventListenerFactory(factory);
            return this;
        }

        public HttpClientBuilder setConnectTimeout(int timeout) {
            params.setConnectTimeout(timeout);
            return this;
        }

        public HttpClientBuilder setCookie(boolean isNeedCookie) {
            params.setCookieEnabled(isNeedCookie);
            return this;
        }

        public HttpClientBuilder setDebug(boolean isDebug) {
            params.setDebug(isDebug);
            return this;
        }

        public HttpClientBuilder setDns(Dns dns) {
            params.setDns(dns);
            return this;
        }

        public HttpClientBuilder setOkHttpInterceptor(Interceptor... interceptors) {
            params.setInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
            return this;
        }

        public HttpClientBuilder setOkHttpNetInterceptor(Interceptor... interceptors) {
            params.setNetInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
            return this;
        }

        public HttpClientBuilder setReadTimeout(int timeout) {
            params.setReadTimeout(timeout);
            return this;
        }

        public HttpClientBuilder setWriteTimeout(int timeout) {
            params.setWriteTimeout(timeout);
            return this;
        }
    }

    /**
     * Each adapter method returns a new builder bound to this manager's client, created as a raw
     * type.
     */
    public GetRequestBuilder createAdapter() {
        return new GetRequestBuilder<>(client);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public PostRequestBuilder createStreamAdapter() {
        return new PostRequestBuilder<>(client);
    }

    public MultipartRequestBuilder createDownloadAdapter() {
        return new MultipartRequestBuilder<>(client);
    }

    /**
     * The client is built here, so getClient and the adapter methods can be used right after
     * build().
     */
    private HttpClientManager(RequestParams params) {
        this.params = params;
        buildClient();
    }

    /**
     * Runs the download on a client derived by ProgressClientFactory from the shared one together
     * with the listener. The same listener also serves as the OkHttp Callback for the result, and
     * the returned Call lets the caller cancel it.
     */
    public Call enqueueDownload(String url, DownloadCallback downloadListener) {
        Request downloadRequest = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient downloadClient = ProgressClientFactory.create(client, downloadListener);
        Call call = downloadClient.newCall(downloadRequest);
        call.enqueue(downloadListener);
        return call;
    }

    /**
     * Cancels queued calls first, then running ones, whose request tag equals the given tag. The
     * tag must be non-null because equals is called on it; matching uses equals, so two distinct
     * but equal String tags both match.
     */
    public void cancelByTag(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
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
