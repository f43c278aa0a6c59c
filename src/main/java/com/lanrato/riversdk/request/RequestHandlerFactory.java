/*
 * Maps a message's request-method code to the object that will run it: createHandler covers codes
 * 2, 4, 5 and 6, and createResponseHandler covers 1 and 3.
 */
package com.lanrato.riversdk.request;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.handler.DeleteHandler;
import com.lanrato.riversdk.handler.FormHandler;
import com.lanrato.riversdk.handler.NetHandler;
import com.lanrato.riversdk.handler.StandardHandler;
import com.lanrato.riversdk.handler.UploadHandler;
import com.lanrato.riversdk.network.HttpClientManager;
import com.lanrato.riversdk.netrequest.BaseNetRequest;
import com.lanrato.riversdk.netrequest.SyncGetRequest;
import com.lanrato.riversdk.netrequest.SyncPostRequest;

/**
 * Request Handler Factory
 *
 */
public class RequestHandlerFactory {
    public static NetHandler createHandler(HttpClientManager proxy, NetRequestMessage netRequestMessage) {
        // picks the handler by the message's request method code
        int reqType = netRequestMessage.getRequestMethod();
        switch (reqType) {
            case 2:
                return new StandardHandler(proxy);
            case 4:
                return new UploadHandler(proxy);
            case 5:
                return new FormHandler(proxy);
            case 6:
                return new DeleteHandler(proxy);
            default:
                // Any other code, including 1 and 3, returns null here, so callers must check the
                // result before using it.
                return null;
        }
    }

    public static BaseNetRequest createResponseHandler(HttpClientManager proxy, NetRequestMessage netRequestMessage) {
        int reqType = netRequestMessage.getRequestMethod();
        switch (reqType) {
            case 1:
                return new SyncGetRequest(proxy);
            case 3:
                return new SyncPostRequest(proxy);
            default:
                // The two code sets do not overlap, so each code gets a non-null object from at
                // most one method, and codes outside 1–6 get one from neither.
                return null;
        }
    }
}
