package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;

import java.io.File;

import org.json.JSONObject;

/**
 * Network side of the web resource cache: fetches the list of cacheable resources and downloads
 * single resources into their cache file.
 */
public class CacheDownloader {
    private static final String TAG = "CacheDownloader";

    /**
     * GETs the resource list, sending the game id as "game_id". A reply with result 1 gives its
     * data object (the reply itself when it has none) with code 1; any other result gives
     * onFailure with that result and the reply's msg; a request that fails gives onError with 0.
     */
    public static void fetchJson(Context context, String url, final RequestCallback<JSONObject> callback) {
        RequestEntity params = new RequestEntity();
        params.put("game_id", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        DoRequestUtil.getInstance().doGetRequest(context, url, params, false, new ResultCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "fetchJson callbackSuccess result=" + StringUtils.toSafeString(result));
                if (result == null) {
                    callback.onError(0, "empty response");
                    return;
                }
                int ret = result.optInt("result");
                if (ret == 1) {
                    JSONObject data = result.optJSONObject("data");
                    callback.onSuccess(1, data != null ? data : result);
                } else {
                    callback.onFailure(ret, result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "fetchJson callbackError msg=" + msg);
                callback.onError(0, msg);
            }
        });
    }

    /**
     * Downloads the entry's url to its file path and name. Success gives the file with code 1, a
     * failure onError with 0.
     */
    public static void download(Context context, final CacheEntry resource, final RequestCallback<File> callback) {
        DoRequestUtil.getInstance().downloadFile(context, resource.getUrl(), resource.getFileName(),
                resource.getFilePath(), false, new ResultCallback<File>() {
                    @Override
                    public void callbackSuccess(File result) {
                        LogHelper.i(TAG, "download success url=" + resource.getUrl());
                        callback.onSuccess(1, result);
                    }

                    @Override
                    public void callbackError(String msg) {
                        LogHelper.e(TAG, "download failed msg=" + msg + ", url=" + resource.getUrl());
                        callback.onError(0, msg);
                    }
                });
    }
}
