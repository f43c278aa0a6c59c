/*
 * Fetches the webview cache manifest as JSON, turns it into CacheEntryData and, when preloading is
 * on, starts interception and preloading. getStaticResourceList sends the request; errors and
 * failures go straight to the caller, while a success goes through handleSuccessResult. That
 * method rewrites relative html addresses, registers a network-tracking interceptor, stores the
 * html list and preloads the entries. The caller gets onSuccess once the data has parsed, whether
 * or not preloading ran.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.CacheDownloader;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 此类仅适用于接入国际版webView接管逻辑
 * {@hide}
 */
public class GlobalWebviewInterceptor extends WebViewCacheInterceptor {

    public GlobalWebviewInterceptor(CacheInterceptorConfig config) {
        super(config);
    }


    /**
     * A parsing exception reports onError with code 0 and the exception text; a null result logs
     * the raw JSON and reports onError with a fixed message.
     */
    private void handleSuccessResult(final Context context, JSONObject data, RequestCallback<CacheEntryData> callback) {
        Gson gson = GsonUtil.getGson();
        final CacheEntryData cacheEntryData;
        try {
            cacheEntryData = gson.fromJson(data.toString(), CacheEntryData.class);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0, e.toString());
            return;
        }
        if (cacheEntryData == null) {
            String errorMsg = "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)'" +
                    " invoke failed!!!!";
            LogHelper.e(TAG, errorMsg);
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.jsonToString(data));
            callback.onError(0, "unknown error!!");
            return;
        }

        List<String> htmls = cacheEntryData.getHtmls();
        final List<String> htmlList = new ArrayList<>();
        for (String html : htmls) {
            StringBuilder sb = new StringBuilder(html);
            //不以http开头的地址，在前面拼接基础地址
            if (!html.startsWith("http")) {
                String baseUrl = DiagnosisConfig.getInstance().getBaseUrl(3);
                // Drops the last character of the base before prepending it, so a base of "h/" and
                // a path of "/p.html" become "h/p.html".
                sb.insert(0, baseUrl.substring(0, baseUrl.length() - 1));
            }
            LogHelper.d(TAG, "modified html url=" + sb);
            htmlList.add(sb.toString());
        }
        cacheEntryData.setHtmls(htmlList);


        // Any preload value other than 1 only logs, which leaves interception closed and skips
        // preloading.
        if (cacheEntryData.getPreload() != 1) {
            LogHelper.i(TAG, "the preload feature is closed.");
        } else {
            openIntercept();
            // The registered interceptor answers true for a url that is a substring of a rewritten
            // html address or of a cache entry url, and false otherwise.
            RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
                @Override
                public boolean intercept(String url) {
                    //先匹配html地址
                    if (htmlList != null) {
                        for (String htmlurl : htmlList) {
                            if (htmlurl.contains(url)) {
                                return true;
                            }
                        }
                    }

                    if (cacheEntryData.getLists() != null) {
                        for (CacheEntry cacheEntry : cacheEntryData.getLists()) {
                            if (cacheEntry.getUrl().contains(url)) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            });

            // The interceptor keeps the same rewritten list that was stored back into
            // cacheEntryData, so both work with absolute addresses.
            setHtmlList(htmlList);
            WebViewCacheManager.getInstance().preload(context, cacheEntryData);
        }
        // Code 1 is sent for every manifest that parsed successfully.
        callback.onSuccess(1, cacheEntryData);
    }

    @Override
    public void getStaticResourceList(final RequestCallback<CacheEntryData> callback) {
        // The entry address comes from DiagnosisConfig with the "webview_op/pull" path.
        String entranceUrl = DiagnosisConfig.getInstance().getUrl(7, "webview_op/pull");
        CacheDownloader.fetchJson(mContext,entranceUrl,new RequestCallback<JSONObject>() {
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code,msg);
            }



            @Override
            public void onSuccess(int code, JSONObject strResult) {
                handleSuccessResult(mContext,strResult,callback);
            }
        });

    }

}
