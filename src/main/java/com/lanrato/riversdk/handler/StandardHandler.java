package com.lanrato.riversdk.handler;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.network.HttpClientManager;

/**
 * Asynchronous GET (request method code 2, RequestMethod.GET): the params go into the query
 * string, and the JSON object body is passed to the message's callback.
 */
public class StandardHandler extends NetHandler {

    private static final String TAG = "StandardHandler";

    public StandardHandler(HttpClientManager manager) {
        super(manager);
    }

    @Override
    public void execute(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        // An invalid message is reported as an error callback and no request is sent.
        if (!isMessageValid(message)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            handleError(message, new IllegalArgumentException("invalid message"));
            return;
        }
        // The url is also the tag; DefaultCallback hands the parsed JSON object, or an error, to
        // the message's callback.
        proxy.createAdapter()
                .url(message.getUrl())
                .tag(message.getUrl())
                .params(message.getRequestParams())
                .enqueue(new DefaultCallback(TAG, message));
    }
}
