/*
 * Startup task that completes SDK initialisation by passing the metadata bundle and the registered
 * INIT callback to the SDK API's handleInit.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * @desc 处理SDK初始化回调
 */
public class CallbackTask extends Task {
    private static final String TAG = "CallbackTask";

    private Context applicationContext;
    private GlobalSDKApi sdkApi;

    public CallbackTask(Context context, GlobalSDKApi sdkApi) {
        super("CallbackTask", 4, true);
        // Explicitly sets the default thread priority for this task, unlike OtherInitTask, which
        // drops to background priority.
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);

        this.applicationContext = context;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // The INIT callback is looked up and cast to SDKCallback at run time; a registered object
        // of another type would throw ClassCastException here.
        sdkApi.handleInit(applicationContext,
                SDKInformation.getInstance().getMetaDataBundle(),
                (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT));
    }
}
