/*
 * Base for request helpers that share an HTTP client and a registry of progress dialogs.
 * DefaultCallback ties one request to the UI. When the message asks for progress, onStart shows a
 * dialog keyed by the request URL. onSuccess and onFailure dismiss it, parse or log the result and
 * forward it to the message's ResultCallback. Errors, including a body that is not valid JSON, go
 * through handleError, which subclasses may override.
 */
package com.lanrato.riversdk.request;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.httpcallback.ParsedResponseCallback;
import com.lanrato.riversdk.httpresponse.DefaultParser;
import com.lanrato.riversdk.network.HttpClientManager;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestHelper {
    protected HttpClientManager proxy;
    /**
     * The map is static, so all helper instances share one dialog per tag; entries are read and
     * changed only inside UI-thread runnables, except for the containsKey pre-check in
     * dismissDialog.
     */
    private static WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap<>();

    public BaseRequestHelper(HttpClientManager proxy) {
        this.proxy = proxy;
    }

    protected void showDialog(Context context, final String tag) {
        // Non-activity contexts and activities that fail isValidActivity get no dialog and no
        // entry, so the later dismiss finds nothing to do.
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            if (!CommonUtils.isValidActivity(activity)) {
                return;
            }
            TaskExecutor.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog already registered under the tag is dismissed first, so repeating a
                    // request for the same URL replaces the dialog instead of stacking a second
                    // one.
                    if (progressDialogs.containsKey(tag)) {
                        SDKProgressDialog dialog = progressDialogs.remove(tag);
                        CommonUtils.dismissDialogSafely(dialog);
                    }

                    SDKProgressDialog progressDialog = new SDKProgressDialog(activity);
                    progressDialog.showDialog();
                    progressDialogs.put(tag, progressDialog);
                }
            });
        }
    }

    protected void dismissDialog(final String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            // An empty tag, or one with no entry, is ignored; the removal itself runs on the UI
            // thread, where the dialog was created.
            if (progressDialogs.containsKey(tag)) {
                TaskExecutor.getInstance().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SDKProgressDialog dialog = progressDialogs.remove(tag);
                        CommonUtils.dismissDialogSafely(dialog);
                    }
                });
            }
        }
    }

    /**
     * As an inner class it calls the enclosing helper's showDialog, dismissDialog and handleError.
     */
    public class DefaultCallback extends ParsedResponseCallback<String> {
        private static final String logTag = "DefaultOkCallback";
        final NetRequestMessage requestMessage;
        final String tag;

        public DefaultCallback(String tag, NetRequestMessage message) {
            super(new DefaultParser());
            this.tag = tag;
            this.requestMessage = message;
        }


        @Override
        public void onStart() {
            if (requestMessage == null) {
                return;
            }
            // The URL doubles as the dialog tag, which is why success and failure dismiss by
            // getUrl().
            if (requestMessage.resolveShowProgress()) {
                showDialog(requestMessage.getContext(), requestMessage.getUrl());
            }
        }

        @Override
        public void onSuccess(int statusCode, String resultStr) {
            if (requestMessage != null && requestMessage.resolveShowProgress()) {
                dismissDialog(requestMessage.getUrl());
            }
            LogHelper.i(logTag, "<-------------" + tag + " onSuccess------------");
            LogHelper.i(logTag, "url=" + requestMessage.getUrl());
            LogHelper.i(logTag, "code=" + statusCode);
            // Response bodies are logged except for URLs containing webview_op/pull.
            if (requestMessage.getUrl() != null && !requestMessage.getUrl().contains("webview_op/pull")) {
                LogHelper.i(logTag, "resultStr=" + resultStr);
            }

            if (requestMessage.getCallback() == null) {
                LogHelper.e(logTag, "callback is null!!!!");
                LogHelper.i(logTag, "-------------" + tag + " onSuccess------------>");
                return;
            }
            try {
                // A body that is not a JSON object, or a callback that throws ClassCastException,
                // is rerouted to onFailure, so the caller gets an error instead of a success.
                JSONObject result = new JSONObject(resultStr);
                requestMessage.getCallback().callbackSuccess(result);
                LogHelper.i(logTag, "-------------" + tag + " onSuccess------------>");
            } catch (JSONException e) {
                LogHelper.e(logTag, "return success but parse error!!!!");
                onFailure(e);
            } catch (ClassCastException e) {
                LogHelper.e(logTag, "callback error!!!!");
                onFailure(e);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            if (requestMessage != null && requestMessage.resolveShowProgress()) {
                dismissDialog(requestMessage.getUrl());
            }

            LogHelper.i(logTag, "<-------------" + tag + " onFailure------------");
            e.printStackTrace();
            LogHelper.exception(logTag, e);
            LogHelper.i(logTag, "url=" + requestMessage.getUrl());
            if (requestMessage.getCallback() == null) {
                LogHelper.e(logTag, "callback is null!!!!");
                LogHelper.i(logTag, "-------------" + tag + " onFailure------------>");
                return;
            }
            // Reached only when the callback is not null; the closing log line mirrors the opening
            // marker above.
            handleError(requestMessage, e);
            LogHelper.i(logTag, "-------------" + tag + " onFailure------------>");
        }
    }

    protected boolean isMessageValid(NetRequestMessage message) {
        return message != null && message.isValid();
    }

    protected void handleError(NetRequestMessage message, Throwable e) {
        if (message != null && message.getCallback() != null) {
            ResultCallback callback = message.getCallback();
            // An ExceptionCallback receives the Throwable itself; any other callback gets only
            // e.getMessage(), which may be null.
            if (callback instanceof NetRequestManager.ExceptionCallback) {
                ((NetRequestManager.ExceptionCallback) callback).callbackException(e);
            } else {
                callback.callbackError(e.getMessage());
            }
        }
    }
}
