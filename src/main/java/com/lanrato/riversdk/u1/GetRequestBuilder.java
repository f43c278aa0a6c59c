/*
 * Builds an OkHttp GET request from the shared builder state, turning the parameter map into a
 * query string and then adding the tag and headers.
 */
package com.lanrato.riversdk.u1;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class GetRequestBuilder<T> extends RequestBuilder<T> {

    public static final String TAG = "GetRequestBuilder";

    public GetRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        //拼接参数
        if (params != null && params.size() > 0) {
            // The url field itself is replaced by the URL with its query string appended.
            url = appendParams(url, params);
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        addHeaders(builder, headers);
        return builder.build();
    }

}
