/*
 * Declares the contract every network request type follows: a constructor that hands the
 * HttpClientManager to BaseRequestHelper, and one perform method that turns a NetRequestMessage
 * into an HttpResponse.
 */
package com.lanrato.riversdk.netrequest;

import com.lanrato.riversdk.core.net.HttpResponse;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.network.HttpClientManager;
import com.lanrato.riversdk.request.BaseRequestHelper;

/**
 * Base network request class
 */

public abstract class BaseNetRequest extends BaseRequestHelper {

    /**
     * Subclasses reach the manager only through this call, then use the inherited proxy field and
     * isMessageValid.
     */
    public BaseNetRequest(HttpClientManager manager){
        super(manager);
    }

    /**
     * 执行发送请求操作。需要子类实现该方法。
     *
     * @param message   请求参数封装类
     * @return          返回值封装类
     */
    public abstract HttpResponse perform(NetRequestMessage message);
}
