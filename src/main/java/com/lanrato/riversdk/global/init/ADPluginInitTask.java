/*
 * Startup task that passes the application context and the SDK configuration map to the SDK API's
 * ad initialisation.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * @desc 三方插件初始化
 */
public class ADPluginInitTask extends Task {
    public static final String TAG = "ADPluginInitTask";

    private Context applicationContext;
    private GlobalSDKApi sdkApi;

    public ADPluginInitTask(Context context, GlobalSDKApi sdkApi) {
        super("ADPluginInitTask");
        this.applicationContext = context;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // The map is read when the task executes, not at construction, so it reflects whatever
        // SDKInformation holds at that moment.
        sdkApi.initAdSdk(applicationContext, SDKInformation.getInstance().getSdkConfigMap());
    }
}
