package com.lanrato.riversdk.core.webveiew.manager;

/**
 * Decides per URL whether a request should be intercepted.
 */
public interface WebResourceInterceptor {
    /**
     * 是否拦截该url
     * @param url 请求地址
     * @return true 表示拦截
     */
    public boolean interceptor(String url);
}
