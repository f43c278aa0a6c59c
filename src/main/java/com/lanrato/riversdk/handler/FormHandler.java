/*
 * Sends an asynchronous multipart upload for a request message. It checks the message and that its
 * file path names an existing regular file, and may show a progress dialog keyed by the url. It
 * then queues a form holding the request params and the one file. The body, read as text, must
 * parse as a JSON object to reach the callback; any failure goes to handleError.
 */
package com.lanrato.riversdk.handler;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.httpresponse.DefaultParser;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.network.HttpClientManager;
import com.lanrato.riversdk.progress.ProgressResponseCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronous file upload (request method code 5, RequestMethod.UPLOAD_FILE): a multipart form
 * with the params and one file part. The message's fileName is the form field of the file part
 * and its filePath the file itself; the JSON object body is passed to the message's callback.
 */
public class FormHandler extends NetHandler {

    private static final String TAG = "FormHandler";

    public FormHandler(HttpClientManager manager) {
        super(manager);
    }

    @Override
    public void execute(final NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if (!isMessageValid(message) || StringUtils.isEmpty(message.getFileName())
                || StringUtils.isEmpty(message.getFilePath())) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            handleError(message, new IllegalArgumentException("invalid message"));
            return;
        }
        File file = new File(message.getFilePath());
        // isFile is false both for a path that does not exist and for a directory, so either case
        // fails here, before any dialog is shown.
        if (!file.isFile()) {
            handleError(message, new IllegalArgumentException("file not found: " + message.getFilePath()));
            return;
        }
        // The url is kept locally: the message is recycled once its callback has run.
        final String url = message.getUrl();
        // Captured so the success and failure paths dismiss the dialog only if this call opened
        // it.
        final boolean showProgress = message.resolveShowProgress();
        if (showProgress) {
            showDialog(message.getContext(), url);
        }
        // The builder from createDownloadAdapter carries the upload. The url serves as request tag
        // and also as the key under which the dialog was shown and is dismissed.
        proxy.createDownloadAdapter()
                .url(url)
                .tag(url)
                .params(message.getRequestParams())
                .setFile(new Pair<>(message.getFileName(), file))
                .enqueue(new ProgressResponseCallback<String>(new DefaultParser()) {
                    @Override
                    public void onUIProgress(Progress progress) {
                        LogHelper.d(TAG, "upload " + url + " " + progress);
                    }

                    @Override
                    public void onSuccess(int statusCode, String result) {
                        // Dismissed before parsing, so the dialog closes even when the body then
                        // fails to parse.
                        if (showProgress) {
                            dismissDialog(url);
                        }
                        LogHelper.i(TAG, "upload onSuccess url=" + url + " code=" + statusCode + " result=" + result);
                        ResultCallback callback = message.getCallback();
                        if (callback == null) {
                            LogHelper.e(TAG, "callback is null!!!!");
                            return;
                        }
                        try {
                            // A body that is not a JSON object throws JSONException; for example
                            // "ok" or "[1]". Like a callback whose type does not match, it becomes
                            // an error report on the message.
                            callback.callbackSuccess(new JSONObject(result));
                        } catch (JSONException | ClassCastException e) {
                            LogHelper.e(TAG, "return success but parse error!!!!");
                            handleError(message, e);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        if (showProgress) {
                            dismissDialog(url);
                        }
                        LogHelper.e(TAG, "upload onFailure url=" + url);
                        LogHelper.exception(TAG, error);
                        // The transport error is passed on unchanged, after the dialog is gone and
                        // the failure is logged.
                        handleError(message, error);
                    }
                });
    }
}
