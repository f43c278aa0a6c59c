/*
 * Runs one blocking HTTP call described by a NetRequestMessage and returns an HttpResponse. The
 * message is first checked with the inherited isMessageValid, then a call is built from
 * proxy.createAdapter(). Both a rejected message and an IOException become an HttpResponse holding
 * a text message instead of being thrown.
 */
package com.lanrato.riversdk.netrequest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.network.HttpClientManager;

import java.io.IOException;

import okhttp3.Response;

/**
 * Synchronous Get request encapsulation class
 */

public class SyncGetRequest extends BaseNetRequest {

    private static String TAG = "SyncGetRequest";

    public SyncGetRequest(HttpClientManager manager) {
        super(manager);
    }

    @Override
    public HttpResponse perform(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        // Rejection happens before any network work, and the caller still gets an HttpResponse
        // built from text rather than null.
        if (!isMessageValid(message)){
            LogHelper.e(TAG, "invalid netMessage!!!!!");

            return new HttpResponse("invalid message");
        }

        try {
            // The URL is used both as the address and as the call's tag, and execute blocks the
            // calling thread until the response arrives.
            Response response = proxy.createAdapter()
                    .url(message.getUrl())
                    .tag(message.getUrl())
                    .params(message.getRequestParams())
                    .execute();
            
            return new HttpResponse(response);

        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            // The exception text is wrapped as the error response, and getMessage may be null
            // here.
            return new HttpResponse(e.getMessage());
        }
    }
}
