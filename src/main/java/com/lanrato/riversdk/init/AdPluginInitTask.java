/*
 * Starts the ad side of the SDK. It passes the "install_info" URL and the SDK config map to the
 * global API's ad initialisation, initialises the ad plugin manager, and then requests conversion
 * data from the ad platform. When the request succeeds, the data is logged and handed to the
 * gift-code manager together with the app context.
 */
package com.lanrato.riversdk.init;

import android.content.Context;

import com.lanrato.riversdk.ad.manager.AdPlatformManager;
import com.lanrato.riversdk.ad.manager.AdPluginManager;
import com.lanrato.riversdk.gift.GiftCodeManager;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.task.BaseTask;

import java.util.Map;

public class AdPluginInitTask extends BaseTask {
    public static final String TASK_NAME = "ADPluginInitTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public AdPluginInitTask(Context appContext, GlobalSDKApi sdkApi) {
        super(TASK_NAME);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // 初始化广告
        String installInfo = DiagnosisConfig.getInstance().getUrl(1, "install_info");
        sdkApi.initAdSdk(installInfo, appContext, SDKInformation.getInstance().getConfigMap());
        AdPluginManager.getInstance().init(appContext);

        // The request is started only after both ad initialisations have been called in this same
        // execute.
        AdPlatformManager.getInstance().fetchConversionData(
            new RequestCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int resultCode, Map<String, String> data) {
                    LogHelper.i(TASK_NAME, "RiverConversionCallback:" + data.toString());
                    GiftCodeManager.getInstance().handleConversionData(appContext, data);
                }

                // Errors and failures are dropped, so gift-code handling is skipped and nothing is
                // retried here.
                @Override
                public void onError(int errorCode, String msg) {
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                }
            });
    }
}
