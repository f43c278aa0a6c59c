/*
 * Startup task that loads SDK configuration and metadata, sets the language from the system, fills
 * in the global URL domain parts, initialises and then clears user information, and applies the
 * SDK locale.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.utils.GlobalSDKUtils;

/**
 * @desc 初始化SDK参数
 */
public class InitSDKParamsTask extends Task {
    private static final String TAG = "InitSDKParamsTask";

    private Context applicationContext;
    private GlobalSDKApi sdkApi;

    public InitSDKParamsTask(Context context, GlobalSDKApi sdkApi) {
        super("InitSDKParamsTask", 3, false);

        this.applicationContext = context;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // Has to come first, because the metadata bundle read on the following lines comes from
        // SDKInformation after this init.
        SDKInformation.getInstance().init(applicationContext, "com.lanrato.riversdk.core.config.SDKConfig");
        SDKInformation.getInstance().setLanguage(GlobalSDKUtils.getSystemLan());

        // Missing metadata keys fall back to the given defaults, so TLD and SLD are always
        // assigned even without those entries.
        GlobalUrlConstant.TLD = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.TLD", "com");
        GlobalUrlConstant.SLD = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.SLD", "37games");
        UserInformation.getInstance().init(applicationContext);
        // Runs after user information is initialised, in that order.
        UserInformation.getInstance().clearInfo(applicationContext);

        GlobalSDKUtils.initSDKLocale(applicationContext);
    }
}
