package com.lanrato.riversdk.httpresponse;

import java.io.IOException;

import okhttp3.Response;

/**
 * 记录http code，并抽象解析response body的逻辑。
 */
public abstract class HttpResponseParser<T> {
    /**
     * Holds the code of the most recently parsed response, so one parser instance is not meant for
     * concurrent responses.
     */
    protected int statusCode;

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 解析 Response
     *
     * @param response
     * @return 解析 Response 结果
     * @throws IOException
     */
    public T parseResponse(Response response) throws IOException {
        // The status is recorded before the body is parsed, so it stays available even if
        // parseBody throws.
        statusCode = response.code();
        return parseBody(response);
    }

    /**
     * 解析 Response body
     *
     * @param response
     * @return 解析 Response body 结果
     * @throws IOException
     */
    protected abstract T parseBody(Response response) throws IOException;

}
