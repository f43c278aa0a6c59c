/*
 * Runs an asynchronous download for a request message. It checks the message, file name and file
 * path, and may show a progress dialog keyed by the url. It then queues the download with the
 * proxy. When the download ends it closes any dialog it opened and hands the saved File to the
 * message's callback; errors are reported through handleError.
 */
package com.lanrato.riversdk.handler;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.network.HttpClientManager;
import com.lanrato.riversdk.progress.DownloadCallback;

import java.io.File;

/**
 * Asynchronous file download (request method code 6, RequestMethod.DOWNLOAD_FILE): a GET of the
 * url whose body is saved to filePath/fileName; the message's callback receives the saved File.
 */
public class DeleteHandler extends NetHandler {

    private static final String TAG = "DeleteHandler";

    public DeleteHandler(HttpClientManager manager) {
        super(manager);
    }

    @Override
    public void execute(final NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        // Beyond the base message checks, both the file name and the target directory are
        // required. If either is missing, the request fails at once through handleError, before
        // any dialog opens.
        if (!isMessageValid(message) || StringUtils.isEmpty(message.getFileName())
                || StringUtils.isEmpty(message.getFilePath())) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            handleError(message, new IllegalArgumentException("invalid message"));
            return;
        }
        // The url is kept locally: the message is recycled once its callback has run.
        final String url = message.getUrl();
        // Read once and captured, so both completion paths close the dialog only when it was
        // actually opened.
        final boolean showProgress = message.resolveShowProgress();
        if (showProgress) {
            showDialog(message.getContext(), url);
        }
        // The callback is built with the target directory and file name, so where the body is
        // stored is fixed when the request is queued, not when it completes.
        proxy.enqueueDownload(url, new DownloadCallback(message.getFilePath(), message.getFileName()) {
            @Override
            public void onUIProgress(Progress progress) {
                LogHelper.d(TAG, "download " + url + " " + progress);
            }

            @Override
            public void onSuccess(int statusCode, File file) {
                // Closed before the callback runs, so a callback that throws cannot leave the
                // dialog on screen.
                if (showProgress) {
                    dismissDialog(url);
                }
                LogHelper.i(TAG, "download onSuccess url=" + url + " file=" + file);
                ResultCallback callback = message.getCallback();
                // With no callback the downloaded file stays where it was written and the outcome
                // is only logged.
                if (callback == null) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                try {
                    callback.callbackSuccess(file);
                } catch (ClassCastException e) {
                    LogHelper.e(TAG, "callback error!!!!");
                    handleError(message, e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (showProgress) {
                    dismissDialog(url);
                }
                LogHelper.e(TAG, "download onFailure url=" + url);
                LogHelper.exception(TAG, error);
                handleError(message, error);
            }
        });
    }
}
