package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Asked about each request url before its load time is reported.
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true to not report the load time of this url
     */
    boolean intercept(String url);
}
