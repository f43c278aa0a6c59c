/*
 * Builds an OkHttp POST request whose body is always a URL-encoded form of the parameter map, and
 * is empty when no parameters are set.
 */
package com.lanrato.riversdk.u1;

import android.text.TextUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class PostRequestBuilder<T> extends RequestBuilder<T> {

    public PostRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest() {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url can not be null !");
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        FormBody.Builder form = new FormBody.Builder();
        // Null parameter values are sent as empty strings, so the key still appears in the form.
        addFormParams(form, params);
        FormBody body = form.build();
        addHeaders(builder, headers);
        builder.post(body);
        return builder.build();
    }

}
