package com.lanrato.riversdk.handler;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.network.HttpClientManager;

/**
 * Asynchronous POST (request method code 4, RequestMethod.POST): the params are sent as an
 * application/x-www-form-urlencoded form, and the JSON object body is passed to the message's
 * callback.
 */
public class UploadHandler extends NetHandler {

    private static final String TAG = "UploadHandler";

    public UploadHandler(HttpClientManager manager) {
        super(manager);
    }

    @Override
    public void execute(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if (!isMessageValid(message)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            handleError(message, new IllegalArgumentException("invalid message"));
            return;
        }
        // createStreamAdapter, not createAdapter, is what sends the params as a form body instead
        // of in the query string.
        proxy.createStreamAdapter()
                .url(message.getUrl())
                .tag(message.getUrl())
                .params(message.getRequestParams())
                .enqueue(new DefaultCallback(TAG, message));
    }
}
