/*
 * Wires the web popup feature into the JSON service framework. checkConfig stores the "sdkPopup"
 * section of the server JSON in config and returns whether it exists. execute hands that section
 * and the Activity to WebPopupManager.showPopup. The request bundle comes straight from
 * WebPopupManager.
 */
package com.lanrato.riversdk.featureservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.service.JsonServiceBase;
import com.lanrato.riversdk.webpopup.WebPopupManager;

import org.json.JSONObject;

/**
 * 弹窗功能业务逻辑
 */
public class PopupBusinessService extends JsonServiceBase<Object> {

    private static final String TAG = "PopupBusinessService";
    private JSONObject config;

    /**
     * 解析各自业务数据，出错返回空
     */
    private JSONObject parseData(JSONObject jsonData) {
        JSONObject business = null;
        try {
            // Parse errors are logged and become null instead of propagating.
            business = getServiceConfig("sdkPopup", jsonData);
        } catch (Exception e){
            LogHelper.w(TAG, "parse jsonData error!!");
            business = null;
        }
        return business;
    }

    @Override
    public boolean checkConfig(JSONObject jsonData) {
        boolean result = false;
        // Null JSON returns false without touching config, so a section parsed by an earlier call
        // is kept.
        if(jsonData == null) {
            return result;
        }
        this.config = parseData(jsonData);
        result = (config != null);
        return result;
    }

    @Override
    public Bundle getRequestParams() {
        return WebPopupManager.getInstance().getPopupParams();
    }

    @Override
    public void execute(Context context, JSONObject jsonData, Object userInfo) {
        // If checkConfig never ran or found nothing, the section is parsed again from the JSON
        // passed to execute. It may still be null, and is then handed to showPopup as null.
        if (this.config == null) {
            this.config = parseData(jsonData);
        }
        // Only an Activity can host the popup; any other context is ignored.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // 启动弹窗逻辑
            WebPopupManager.getInstance().showPopup(activity, this.config);
        }
    }

    @Override
    public boolean requiresActivity() {
        return true;
    }

    @Override
    public int getTriggerType() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
