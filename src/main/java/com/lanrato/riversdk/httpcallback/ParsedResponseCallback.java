/*
 * Adapts OkHttp's Callback to a typed result. onResponse parses the body with the supplied
 * HttpResponseParser and reports either onSuccess(statusCode, result) or onFailure(Throwable).
 * Each outcome is posted to the main thread through TaskExecutor, including network IOExceptions
 * and exceptions thrown while parsing.
 */
package com.lanrato.riversdk.httpcallback;

import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.httpresponse.HttpResponseParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ParsedResponseCallback<T> implements Callback{

    private HttpResponseParser<T> parser;

    public ParsedResponseCallback(HttpResponseParser<T> parser){

        // A parser is required because onResponse dereferences it for every response.
        if(parser == null){
            throw  new IllegalArgumentException("Parser can't be null");
        }

        this.parser = parser;
    }

    /**
     * Optional hook with an empty body; nothing in this class calls it.
     */
    public void onStart(){

    }

    public abstract void onFailure(Throwable error);

    public abstract void onSuccess(int statusCode, T result);

    @Override
    public void onFailure(Call call, final IOException e) {

        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {

                onFailure(e);
            }
        });

    }

    @Override
    public void onResponse(Call call, final Response response) {

        try {

            final T t = parser.parseResponse(response);

            // The status code is read from the parser after parseResponse has run on this
            // response.
            final int statusCode = parser.getStatusCode();

            // Success needs both a successful HTTP status and a non-null parse result. For
            // example, a 404 with message "Not Found" fails with "404:Not Found", and so does a
            // 200 whose parse yields null.
            if (response.isSuccessful() && t != null) {

                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        onSuccess(statusCode, t);
                    }
                });


            } else {

                TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        onFailure(new Exception(statusCode + ":" + response.message()));

                    }
                });

            }

        }catch (final Exception e){

            // Exceptions from parsing are delivered to onFailure on the main thread, like network
            // errors.
            TaskExecutor.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {

                    onFailure(e);
                }
            });

        }

    }
}
