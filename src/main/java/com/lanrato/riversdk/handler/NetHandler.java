package com.lanrato.riversdk.handler;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.network.HttpClientManager;
import com.lanrato.riversdk.request.BaseRequestHelper;

/**
 * Base of the asynchronous request handlers that RequestHandlerFactory picks by request method
 * code. execute returns at once; the result reaches the message's callback later.
 */
public abstract class NetHandler extends BaseRequestHelper {

    /**
     * Subclasses report an invalid message through handleError instead of throwing, so execute
     * never fails synchronously on bad input.
     */
    public NetHandler(HttpClientManager manager) {
        super(manager);
    }

    /**
     * 异步发送请求。
     *
     * @param message 请求参数封装类
     */
    public abstract void execute(NetRequestMessage message);
}
