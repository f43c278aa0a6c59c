/*
 * Follows the same validate-then-execute flow as SyncGetRequest, but builds the call from
 * proxy.createStreamAdapter() rather than createAdapter(). A message that fails isMessageValid
 * yields HttpResponse("invalid message"). An IOException yields an HttpResponse carrying the
 * exception message, so the caller never sees either failure thrown.
 */
package com.lanrato.riversdk.netrequest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.network.HttpClientManager;

import java.io.IOException;

import okhttp3.Response;

/**
 * 同步的Post请求的封装类。本类处理完请求后会返回请求结果{@link com.lanrato.riversdk.core.net.HttpResponse}
 */

public class SyncPostRequest extends BaseNetRequest {

    private static String TAG = "SyncPostRequest";

    public SyncPostRequest(HttpClientManager manager) {
        super(manager);
    }

    @Override
    public HttpResponse perform(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);
        if (!isMessageValid(message)){
            LogHelper.e(TAG, "invalid netMessage!!!!!");

            return new HttpResponse("invalid message");
        }

        try {
            // Blocks the calling thread until execute returns, with the URL set both as the target
            // and as the call tag.
            Response response = proxy.createStreamAdapter()
                    .url(message.getUrl())
                    .tag(message.getUrl())
                    .params(message.getRequestParams())
                    .execute();

            return new HttpResponse(response);

        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new HttpResponse(e.getMessage());
        }
    }
}
