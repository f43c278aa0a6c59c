package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.MimeTypeMapUtils;
import com.lanrato.riversdk.webcache.CacheExtensionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves web view requests from resources kept on the device. Nothing is served until
 * openIntercept is called (the platform subclass does so once the server turns preloading on).
 * Then a GET for a listed page is answered from its downloaded file, and a GET for a static
 * resource whose extension the CacheExtensionConfig allows is answered from the cache folder or,
 * failing that, from the asset folder. Anything else goes to the network. The platform subclass
 * says where the list of resources comes from.
 */
public abstract class WebViewCacheInterceptor {
    public static final String TAG = "WebViewCacheInterceptor";

    protected Context mContext;

    protected CacheInterceptorConfig mConfig;

    private volatile boolean intercept = false;

    private volatile List<String> htmlList = Collections.emptyList();

    public WebViewCacheInterceptor(CacheInterceptorConfig config) {
        this.mConfig = config;
        this.mContext = config.getContext();
    }

    /**
     * Fetches the list of cacheable resources and reports it to the callback.
     */
    public abstract void getStaticResourceList(RequestCallback<CacheEntryData> callback);

    public void openIntercept() {
        intercept = true;
    }

    public void closeIntercept() {
        intercept = false;
    }

    public boolean isIntercept() {
        return intercept;
    }

    /**
     * The pages that may be served from their downloaded copy.
     */
    public void setHtmlList(List<String> list) {
        List<String> pages = new ArrayList<>();
        if (list != null) {
            for (String page : list) {
                pages.add(WebViewCacheManager.stripUrl(page));
            }
        }
        htmlList = pages;
    }

    public String getCachePath() {
        return mConfig.getCachePath();
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        if (request == null || request.getUrl() == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptRequest(request.getUrl().toString());
    }

    /**
     * The cached answer for the address, or null to load it from the network.
     */
    public WebResourceResponse interceptRequest(String url) {
        if (!intercept || StringUtils.isEmpty(url) || !url.startsWith("http")) {
            return null;
        }
        String page = WebViewCacheManager.stripUrl(url);
        try {
            if (htmlList.contains(page)) {
                File file = new File(getCachePath(), WebViewCacheManager.cacheFileName(page, true));
                if (file.isFile()) {
                    LogHelper.d(TAG, "interceptRequest html from cache url=" + url);
                    return new WebResourceResponse("text/html", "UTF-8", new FileInputStream(file));
                }
                return null;
            }
            String extension = MimeTypeMapUtils.getFileExtensionFromUrl(page);
            if (!mConfig.getCacheExtensionConfig().canCache(extension)) {
                return null;
            }
            String mimeType = MimeTypeMapUtils.getMimeTypeFromExtension(extension);
            String fileName = WebViewCacheManager.cacheFileName(page, false);
            File file = new File(getCachePath(), fileName);
            InputStream stream = null;
            if (file.isFile()) {
                stream = new FileInputStream(file);
            } else if (StringUtils.isNotEmpty(mConfig.getAssetDir())) {
                try {
                    stream = mContext.getAssets().open(mConfig.getAssetDir() + "/" + page.substring(page.lastIndexOf('/') + 1));
                } catch (IOException e) {
                    stream = null;
                }
            }
            if (stream != null) {
                LogHelper.d(TAG, "interceptRequest resource from cache url=" + url);
                return new WebResourceResponse(mimeType, "UTF-8", stream);
            }
        } catch (IOException e) {
            LogHelper.w(TAG, "interceptRequest failed url=" + url + " e=" + e);
        }
        return null;
    }

    /**
     * Where the cache looks: the context, the asset folder with bundled resources, the folder of
     * downloaded resources and the cacheable extensions.
     */
    public static class CacheInterceptorConfig {
        private final Context context;
        private String assetDir;
        private String cachePath;
        private CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();

        public CacheInterceptorConfig(Context context) {
            this.context = context.getApplicationContext();
            this.cachePath = this.context.getCacheDir().getAbsolutePath();
        }

        public Context getContext() {
            return context;
        }

        public String getAssetDir() {
            return assetDir;
        }

        public CacheInterceptorConfig setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public String getCachePath() {
            return cachePath;
        }

        public CacheInterceptorConfig setCachePath(String cachePath) {
            if (StringUtils.isNotEmpty(cachePath)) {
                this.cachePath = cachePath;
            }
            return this;
        }

        public CacheExtensionConfig getCacheExtensionConfig() {
            return cacheExtensionConfig;
        }

        public CacheInterceptorConfig setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            if (cacheExtensionConfig != null) {
                this.cacheExtensionConfig = cacheExtensionConfig;
            }
            return this;
        }
    }
}
