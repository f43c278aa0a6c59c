/*
 * Plugs the floating-window feature into the JSON-configured service framework. checkConfig pulls
 * the "riverSdk" section out of the server JSON through getServiceConfig, keeps it in config and
 * reports whether it was found. execute then initialises FloatViewManagerV2 with the application
 * context and shows the window on the given Activity. The request bundles come from SdkActions,
 * and the extra bundle carries the configured PRODUCTID as "gameId".
 */
package com.lanrato.riversdk.featureservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.global.floatview.FloatViewManagerV2;
import com.lanrato.riversdk.d1.SdkActions;
import com.lanrato.riversdk.service.JsonServiceBase;

import org.json.JSONObject;

/**
 * 功能浮窗业务逻辑
 */
public class FloatViewBusinessService extends JsonServiceBase<RoleData> {
    private static final String TAG = "FloatViewBusisService";

    /**
     * Set only by checkConfig: null when the "riverSdk" section is missing or fails to parse.
     */
    private JSONObject config;

    /**
     * 解析各自业务数据，出错返回空
     */
    private JSONObject parseData(JSONObject jsonData) {
        JSONObject business = null;
        try {
            // Any exception from getServiceConfig is logged and turned into null, so checkConfig
            // answers false instead of throwing.
            business = getServiceConfig("riverSdk", jsonData);
        } catch (Exception e){
            LogHelper.w(TAG, "parse jsonData error!!");
            business = null;
        }
        return business;
    }

    @Override
    public Bundle getRequestParams() {
        return SdkActions.getFloatViewParams();
    }

    @Override
    public Bundle getExtraParams() {
        // The product id from the SDK config map is sent under the key "gameId".
        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);
        return bundle;
    }

    @Override
    public boolean checkConfig(JSONObject jsonData) {
        boolean result = false;
        if(jsonData == null) {
            return result;
        }
        config = parseData(jsonData);
        result = (config != null);
        return result;
    }

    @Override
    public void execute(Context context, JSONObject jsonData, RoleData roleData) {
        // A non-Activity context does nothing. init must come before saveInfoAndShow, and it is
        // given the application context so the manager holds no Activity.
        if (context instanceof Activity) {
            // 初始化并展示浮窗
            FloatViewManagerV2.getInstance().init(context.getApplicationContext());
            FloatViewManagerV2.getInstance().saveInfoAndShow((Activity) context);
        }
    }

    @Override
    public boolean requiresActivity() {
        return true;
    }

    @Override
    public int getTriggerType() {
        // Trigger type 2 is the same value the popup and score services return.
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}
