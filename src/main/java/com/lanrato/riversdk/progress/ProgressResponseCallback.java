/*
 * Combines an OkHttp callback with progress reporting, routing everything through one UIHandler
 * bound to this object. onProgress turns each update into handler messages: what-code 2 on the
 * first update only, 1 on every update, and 3 once the progress reports finished. onResponse
 * parses the body with the supplied parser and posts onSuccess or onFailure through the same
 * handler. For a single update that is already finished, the messages go 2, 1, 3.
 */
package com.lanrato.riversdk.progress;

import android.os.Handler;

import com.lanrato.riversdk.httpresponse.HttpResponseParser;
import com.lanrato.riversdk.net.okhttp.plus.handler.UIHandler;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ProgressResponseCallback<T> implements ProgressListener,Callback,UiProgressCallback{

    /**
     * Created with this instance, so all progress messages and posted results reach it.
     */
    private final Handler handler = new UIHandler(this);

    /**
     * Flips once and is never reset, so reusing an instance for a second request sends no start
     * message.
     */
    private boolean started = false;

    private HttpResponseParser<T> parser;

    public ProgressResponseCallback(HttpResponseParser<T> parser){

        // onResponse dereferences the parser, so it must be present.
        if(parser == null){
            throw new IllegalArgumentException("Parser can't be null");
        }

        this.parser = parser;
    }

    @Override
    public void onFailure(Call call, final IOException e) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });

    }

    @Override
    public void onProgress(Progress progress) {

        // 首次回调进度时发送开始消息
        if(!started){

            started = true;

            handler.obtainMessage(2, progress).sendToTarget();

        }

        handler.obtainMessage(1, progress).sendToTarget();

        // The finish message is sent after that update's progress message.
        if(progress.isFinish()){
            handler.obtainMessage(3, progress).sendToTarget();
        }

    }
    /**
     * Empty default; subclasses may override it, while onUIProgress must be implemented.
     */
    @Override
    public void onUIStart(){

    }
    @Override
    public abstract void onUIProgress(Progress progress);
    @Override
    public void onUIFinish(){

    }

    public abstract void onSuccess(int statusCode, T result);

    public abstract void onFailure(Throwable error);

    @Override
    public void onResponse(Call call, final Response response) {

        try {

            final T t = parser.parseResponse(response);

            final int statusCode = parser.getStatusCode();

            // A non-null parse result and a successful HTTP status are both needed for onSuccess.
            if (response.isSuccessful() && t != null) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        onSuccess(statusCode, t);
                    }
                });

            } else {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The failure message is just the status code, such as "404", with no
                        // response message added.
                        onFailure(new Exception(Integer.toString(statusCode)));
                    }
                });

            }

        }catch (final Exception e){

            handler.post(new Runnable() {
                @Override
                public void run() {

                    onFailure(e);
                }
            });

        }

    }
}
