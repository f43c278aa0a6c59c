/*
 * Handles the SDK_LOG section of a JSON configuration as a service with order 1. isDataLegal
 * extracts that section and stores it in parsedData, and execute turns the stored section into an
 * upload work order for DownloadManager.report. Because the two calls share that field, calling
 * isDataLegal before execute decides which data gets reported.
 */
package com.lanrato.riversdk.businessservice;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.service.JsonServiceBase;
import com.lanrato.riversdk.upload.DownloadManager;
import com.lanrato.riversdk.upload.UploadWorkOrderFactory;

import org.json.JSONObject;

/**
 * 埋点上报业务
 *
 */
public class LogReportBusiness extends JsonServiceBase<Object> {

    private static final String TAG = "LogBusinessService";

    /**
     * Set on every isDataLegal call. It is null when extraction failed, and execute reads it.
     */
    private JSONObject parsedData;

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isDataLegal(JSONObject jsonData){
        if (jsonData == null) {
            return false;
        }

        boolean isJsonLegal;

        // The section is parsed once here and reused by execute. A failed parse leaves the field
        // null, so the method returns false.
        parsedData = parseData(jsonData);
        isJsonLegal = parsedData != null;
        return isJsonLegal;
    }



    @Override
    public void execute(Context context, JSONObject jsonData, Object volley) {
        //先parse一次，只存储解析后的数据
        if (parsedData == null) {
            // This runs only when isDataLegal was never called or failed. Otherwise the stored
            // section is reported and this jsonData argument is not read.
            parsedData = parseData(jsonData);
        }

        // 解析埋点的数据
        DownloadManager.report(context, UploadWorkOrderFactory.build(parsedData));
    }


    @Override
    public Bundle buildBundle() {
        // Builds its bundle from an empty string, independent of parsedData.
        return UploadWorkOrderFactory.build("");
    }


    /**
     * 从配置数据中取出 SDK_LOG 节点
     *
     * @param jsonObject
     * @return 取出的数据，失败时为 null
     */
    private JSONObject parseData(JSONObject jsonObject) {
        JSONObject dataJsonObject;
        try {
            // Any exception from extractJson is logged as a warning and turned into null, which
            // makes isDataLegal report false.
            dataJsonObject = extractJson("SDK_LOG", jsonObject);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
            return null;
        }
        return dataJsonObject;
    }

}
