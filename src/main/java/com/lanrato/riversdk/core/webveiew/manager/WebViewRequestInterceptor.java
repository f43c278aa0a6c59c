package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.util.List;

/**
 * Serves WebView requests from the local cache and decides which URLs are preloaded and which are
 * served from preloaded files.
 */
public interface WebViewRequestInterceptor {
    /**
     * 获取WebResourceResponse
     * @param url 请求地址
     */
    public WebResourceResponse interceptRequest(String url);

    /**
     * 获取WebResourceResponse
     * @param request 请求
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request);

    /**
     * 设置html资源列表，可以下载下来的资源
     * @param list html地址列表
     */
    public void setHtmlList(List<String> list);

    /**
     * 获取静态资源
     * @param listener 结果回调
     */
    public void getStaticResourceList(ResultCallback<CacheEntryData> listener);

    /**
     * url是否应该被添加预加载资源中
     * @param url 资源地址
     */
    public boolean showPreload(String url);

    /**
     * url是否应该使用预加载资源
     * @param url 资源地址
     */
    public boolean showIntercept(String url);

    /**
     * 关闭拦截
     */
    public void closeIntercept();
}
