/*
 * Reads a response body whole into a string for the request callbacks; a response without a body
 * yields null, not an empty string.
 */
package com.lanrato.riversdk.httpresponse;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 将 response body 读取为字符串；没有 body 时返回 null。
 */
public class DefaultParser extends HttpResponseParser<String> {

    @Override
    protected String parseBody(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        return body.string();
    }
}
