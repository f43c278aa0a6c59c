package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * Holds the one web cache interceptor of the process, set at init. Before init, or when init
 * was given null, nothing is intercepted and the resource list is reported as an error.
 */
public class WebViewCacheInterceptorInst {
    private static final String TAG = "WebViewCacheInterceptorInst";

    private static volatile WebViewCacheInterceptorInst instance;

    private volatile WebViewCacheInterceptor interceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (instance == null) {
                    instance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return instance;
    }

    public void init(WebViewCacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    public WebViewCacheInterceptor getInterceptor() {
        return interceptor;
    }

    public void getStaticResourceList(RequestCallback<CacheEntryData> callback) {
        if (interceptor == null) {
            LogHelper.w(TAG, "getStaticResourceList the interceptor is not initialized!");
            if (callback != null) {
                callback.onError(0, "the web cache interceptor is not initialized");
            }
            return;
        }
        interceptor.getStaticResourceList(callback);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}
