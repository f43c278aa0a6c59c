/*
 * Sets up the in-game review flow from the "appScore" section of the server JSON. checkConfig
 * rejects null JSON and the HUAWEI publish platform before parsing and keeping the section.
 * execute passes that section to GameReviewManager. It also registers a listener that opens review
 * links in the SDK web view as forward URLs. Unlike the float-view and popup services, execute
 * does not cast the context to an Activity.
 */
package com.lanrato.riversdk.featureservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.service.JsonServiceBase;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

import org.json.JSONObject;

public class ScoreBusinessService extends JsonServiceBase<RoleData> {

    private static final String TAG = "ScoreBusinessService";

    private JSONObject config;

    /**
     * 解析各自业务数据，出错返回空
     */
    private JSONObject parseData(JSONObject jsonData) {
        JSONObject business = null;
        try {
            // Any parse exception is logged and reported as null.
            business = getServiceConfig("appScore", jsonData);
        } catch (Exception e){
            LogHelper.w(TAG, "parse jsonData error!!");
            business = null;
        }
        return business;
    }

    @Override
    public Bundle getRequestParams() {
        return GameReviewManager.getInstance().getSDKReviewConfigParams();
    }

    @Override
    public boolean checkConfig(JSONObject jsonData) {
        boolean result = false;
        if(jsonData == null) {
            return result;
        }
        PlatformInfo.Platform platform = SDKInformation.getInstance().getPublishPlatform();
        // On HUAWEI the check fails before parsing, so config keeps whatever it held, null on a
        // first call.
        if (platform == PlatformInfo.Platform.HUAWEI) {
            return result;
        }
        this.config = parseData(jsonData);
        result = (config != null);
        return result;
    }

    @Override
    public void execute(Context context, JSONObject jsonData, RoleData userInfo) {
        // Falls back to parsing the JSON given to execute when checkConfig left config null.
        if (this.config == null) {
            this.config = parseData(jsonData);
        }
        //设置SDK评论参数
        GameReviewManager.getInstance().setSDKReviewConfig(context, this.config);
        //设置评论一些展示的弹框或逻辑
        GameReviewManager.getInstance().setReviewDialogListener(new GameReviewManager.ReviewDialogListener() {
            @Override
            public void openBrowserWithSession(Activity activity, String url) {
                // The URL is wrapped by WebUrlBuilder.buildForwardUrl before opening, using the
                // Activity that GameReviewManager supplies.
                GlobalWebViewUtil.openUrl(activity, WebUrlBuilder.buildForwardUrl(url));
            }
        });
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
