/*
 * Holds the mutable state of one HTTP request, set through chained calls, and sends it with the
 * stored OkHttpClient either asynchronously or blocking. Subclasses turn the state into a Request
 * in buildRequest, which enqueue and execute call first, so validation errors surface before any
 * network call. The helpers copy headers and parameters into OkHttp builders, mapping null values
 * to empty strings.
 */
package com.lanrato.riversdk.u1;

import android.util.Pair;

import com.lanrato.riversdk.httpcallback.ParsedResponseCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class RequestBuilder<T> {
    protected String url;
    protected Object tag;
    protected Map<String, String> params;
    protected Map<String, String> headers;
    /**
     * The multipart subclass sends this pair as its file part; the GET and POST builders ignore
     * it.
     */
    protected Pair<String, File> file;

    protected OkHttpClient client;

    protected RequestBuilder() {
    }

    abstract Request buildRequest();

    public RequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    /**
     * 添加异步请求
     */
    public Call enqueue(Callback callback) {
        Request request = buildRequest();
        // onStart runs only after the request is built, so a builder that throws never triggers
        // it; only a ParsedResponseCallback receives it.
        if (callback instanceof ParsedResponseCallback) {
            ((ParsedResponseCallback) callback).onStart();
        }
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 同步请求
     */
    public Response execute() throws IOException {
        // Blocks the calling thread until the response arrives, and no onStart hook runs.
        Call call = client.newCall(buildRequest());
        return call.execute();
    }

    /**
     * 同步请求，同 {@link #execute()}
     */
    public Response get() throws IOException {
        return execute();
    }

    public RequestBuilder params(Map<String, String> params) {
        // Stores the caller's map itself, so later addParam calls write into that same map.
        this.params = params;
        return this;
    }

    public RequestBuilder addParam(String key, String val) {
        if (this.params == null) {
            params = new HashMap<>();
        }
        params.put(key, val);
        return this;
    }

    public RequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public RequestBuilder header(String key, String val) {
        if (this.headers == null) {
            // IdentityHashMap compares keys by reference, so two header calls with equal but
            // distinct key strings keep both entries and send the header twice.
            headers = new IdentityHashMap<>();
        }
        headers.put(key, val);
        return this;
    }

    public RequestBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public RequestBuilder setFile(Pair<String, File> file) {
        this.file = file;
        return this;
    }

    protected void addHeaders(Request.Builder requestBuilder, Map<String, String> headers) {
        Headers.Builder builder = new Headers.Builder();
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                String value = headers.get(key);
                if (value == null) {
                    value = "";
                }
                builder.add(key, value);
            }
            Headers requestHeaders = builder.build();
            // headers replaces every header already on the request builder; with a null or empty
            // map the request builder is left untouched.
            requestBuilder.headers(requestHeaders);
        }
    }

    protected void addFormParams(FormBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) return;
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (value == null) {
                value = "";
            }
            builder.add(key, value);
        }
    }

    protected String appendParams(String url, Map<String, String> params) {
        //拼接参数
        StringBuilder builder = new StringBuilder();
        builder.append(url + "?");
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value == null) {
                    value = "";
                }
                builder.append(key)
                        .append("=")
                        .append(value)
                        .append("&");
            }
        }
        // Drops the trailing '&', or the lone '?' when there are no parameters: url /q with a=1
        // and b=2 gives /q?a=1&b=2, and with no parameters it stays /q. Pair order follows the
        // map's iteration order.
        return builder.deleteCharAt(builder.length() - 1).toString();
    }


}
