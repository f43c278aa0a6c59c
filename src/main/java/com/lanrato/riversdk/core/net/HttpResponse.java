package com.lanrato.riversdk.core.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Result of a synchronous request: the HTTP status code and the body read as a string. A request
 * that never got a response is represented by code -1 with the error message as the body.
 */
public class HttpResponse {
    public static final int CODE_NO_RESPONSE = -1;

    private final int code;
    private final boolean successful;
    private final String body;

    /**
     * Reads the whole body into memory and closes the response.
     */
    public HttpResponse(Response response) throws IOException {
        // The body is read before close, since a closed body can no longer be read. close runs
        // even when reading throws, so the connection is always freed.
        try {
            this.code = response.code();
            this.successful = response.isSuccessful();
            ResponseBody responseBody = response.body();
            // A missing body reads as "". An IOException while reading goes to the caller.
            this.body = responseBody == null ? "" : responseBody.string();
        } finally {
            response.close();
        }
    }

    /**
     * An error before or instead of an HTTP response, e.g. an IOException or an invalid message.
     */
    public HttpResponse(String errorMessage) {
        // -1 is never an HTTP status, so callers can tell a missing response from an error status.
        this.code = CODE_NO_RESPONSE;
        this.successful = false;
        this.body = errorMessage;
    }

    /**
     * True for an HTTP 2xx status.
     */
    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "HttpResponse{code=" + code + ", body=" + body + '}';
    }
}
