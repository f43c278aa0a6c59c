/*
 * Extracts initialization data from a JSON configuration and passes it to
 * GlobalSDKManager.applyInitConfig as a service with order 1. isDataLegal parses the data and
 * stores it in parsedData, and execute hands that stored value on. The stored field therefore
 * carries the result from the check to the execution.
 */
package com.lanrato.riversdk.businessservice;

import android.content.Context;

import com.lanrato.riversdk.business.GlobalSDKManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.service.JsonServiceBase;

import org.json.JSONObject;

/**
 * sdk初始化业务
 *
 */
public class SdkInitBusiness extends JsonServiceBase<Object> {

    private static final String TAG = "SDKInitBusinessService";

    /**
     * Written by every isDataLegal call and read by execute. It is null when extraction threw.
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

        // The parsed result is stored here so that execute does not parse again. A failure sets
        // the field to null and the method returns false.
        parsedData = parseData(jsonData);
        isJsonLegal = parsedData != null;
        return isJsonLegal;
    }



    @Override
    public void execute(Context context, JSONObject jsonData, Object volley) {
        //先parse一次，只存储解析后的数据
        if (parsedData == null) {
            // Only reached if isDataLegal was skipped or failed. Otherwise the earlier result is
            // applied and this jsonData is ignored.
            parsedData = parseData(jsonData);
        }

        // 将解析后的数据交给初始化管理类
        GlobalSDKManager.getInstance().applyInitConfig(context, parsedData);
    }


    /**
     * 从配置数据中取出初始化数据
     *
     * @param jsonObject
     * @return 取出的数据，失败时为 null
     */
    private JSONObject parseData(JSONObject jsonObject) {
        JSONObject dataJsonObject;
        try {
            // Passes an empty key to extractJson. Any exception it throws is logged and mapped to
            // null.
            dataJsonObject = extractJson("", jsonObject);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
            return null;
        }
        return dataJsonObject;
    }

}
