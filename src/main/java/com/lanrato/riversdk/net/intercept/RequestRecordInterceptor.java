/*
 * OkHttp interceptor that reports each request's hostname, full URL, connected IP and 2xx success
 * flag to DnsManager once the response arrives.
 */
package com.lanrato.riversdk.net.intercept;

import com.lanrato.riversdk.dns2.DnsManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录请求url及其对应的客户端连接ip
 */

public class RequestRecordInterceptor implements Interceptor {

    private static final String TAG = "ReqRecordInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String hostname = httpUrl.host();
        String url = httpUrl.url().toString();
        //获取连接目标地址
        String connectIP = "";
        try {
            // chain.connection() is null for application interceptors; the resulting exception is
            // caught, leaving connectIP empty.
            connectIP = chain.connection().route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If proceed throws, nothing is recorded.
        Response response = chain.proceed(request);

        DnsManager.getInstance().recordRequest(hostname, connectIP, url, response.isSuccessful());
        return response;
    }
}
