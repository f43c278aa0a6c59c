/*
 * Wraps DoRequestUtil for the web view cache: one call fetches the list of cacheable static
 * resources, and the other downloads a single CacheEntry to disk. Each adapts a NetCallback into a
 * ResultCallback, reporting success with code 1 and errors with code 0.
 */
package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.WebViewUrlParamsKey;

import java.io.File;

import org.json.JSONObject;

public class WebViewRequestUtil {
    private static final String TAG = WebViewRequestUtil.class.getSimpleName();

    /**
     * 从服务器端获取所有可以缓存的静态资源列表
     */
    public static void getStaticResourceList(Context context,String url, final ResultCallback<JSONObject> callback) {
        // The configured product id is sent under the "game_id" key.
        String gameId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");
        Bundle extras = new Bundle();
        extras.putString(WebViewUrlParamsKey.GAME_ID, gameId);

        RequestEntity httpRequestEntity = new RequestEntity(extras);
        NetCallback<JSONObject> requestCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getStaticResourceList callbackSuccess result:" + (result == null ? "null" : result.toString()));
                // A null response reaches neither onSuccess nor onError, so the caller gets no
                // callback at all.
                if (result != null) {
                    int retValue = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject object = result.optJSONObject("data");
                    // Only result 1 counts as success. A missing result field reads as 0 and goes
                    // to onError with msg, which is "" when absent. The data object is passed on
                    // as is and is null when the response has none.
                    if (retValue == 1) {
                        callback.onSuccess(1, object);
                    } else {
                        callback.onError(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getStaticResourceList error :" + msg);
                callback.onError(0, msg);
            }
        };

        DoRequestUtil.getInstance().doGetRequest(context, url, httpRequestEntity, false, requestCallback);
    }

    public static void downloadResource(Context context, final CacheEntry resource, final ResultCallback<File> resultCallback){
        NetCallback<File> netCallback = new NetCallback<File>() {
            @Override
            public void callbackSuccess(File result) {
                LogHelper.i(TAG, "downloadResource success url=" + resource.getUrl());
                resultCallback.onSuccess(1, result);
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "downloadResource failed msg=" + msg + ",url=" + resource.getUrl());
                resultCallback.onError(0, msg);
            }
        };
        String url = resource.getUrl();
        String filePath = resource.getFilePath();
        String fileName = resource.getFileName();
        // The entry's file name is passed before its directory here, and the downloaded File goes
        // to the caller unchanged.
        DoRequestUtil.getInstance().downloadFile(context, url, fileName, filePath, false, netCallback);
    }
}
