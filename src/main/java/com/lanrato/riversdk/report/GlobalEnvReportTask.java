/*
 * Reports device environment data to the server after the parent task gathers it. Before posting,
 * it adds a dma type derived from the stored login state and privacy rule. On a non-null server
 * reply it applies the returned data when the result code is success, and then marks the report as
 * done.
 */
package com.lanrato.riversdk.report;

import android.content.Context;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.constants.StatusCode;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.devicereport.EnvReportTask;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import java.util.Map;

import org.json.JSONObject;

public class GlobalEnvReportTask extends EnvReportTask {
    private final static String TAG = "GlobalEnvReportTask";
    private static final String DMA_TYPE_KEY = "dmaType";

    /**
     * Keeps a caller-supplied dmaType; otherwise reads it and the privacy rule from the login
     * store. Example: dmaType "2" with rule 3 becomes "3", while rule 0 or 6 keeps "2".
     */
    private void appendDmaType(Context context, Map<String, Object> appendMaps) {
        if (appendMaps.containsKey(DMA_TYPE_KEY)) {
            return;
        }
        String dmaType = GlobalLoginDao.getInstance().getDmaType(context);
        int privacyRule = GlobalLoginDao.getInstance().getShowPrivacyRule(context);
        LogHelper.d(TAG, "privacyRule:"+privacyRule);
        if("2".equals(dmaType) && privacyRule != 6 && privacyRule != 0){
            dmaType = "3";
            LogHelper.d(TAG, "SET    dmaType:"+dmaType);
        }
        appendMaps.put(DMA_TYPE_KEY, dmaType);
    }

    @Override
    public void onReportComplete(final Context context, Map<String, Object> params) {
        LogHelper.d(TAG, "reportEnvToServer context=" + context + " params=" + params);
        final String url = DiagnosisConfig.getInstance().getUrl(11, "hardware/report");
        // Writes into the caller's params map, so the map must be non-null and mutable.
        appendDmaType(context, params);
        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "device information report error :" + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "device information report callbackSuccess result:" + StringUtils.toJsonString(result));
                if (result != null) {
                    // optInt yields 0 for a missing "result", which is treated as failure.
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    if (resultCode == StatusCode.SUCCESS) {
                        LogHelper.i(TAG, "device information report Success!");
                        JSONObject dataObject = result.optJSONObject("data");
                        reportFromJson(dataObject);
                    } else {
                        LogHelper.i(TAG, "device information report fail msg = " + msg);
                    }

                    // Marked as reported for any non-null reply, success or not; a null reply or
                    // an error callback leaves it unmarked, so a later report can run again.
                    markReported(context);
                }
            }

        };
        DoRequestUtil.getInstance().postWithRetry(context, url, RequestEntity.obtain(params), 1, callback);
    }
}
