/*
 * Records SDK initialisation with the data monitor, using the reported SDK version, and then hands
 * off to the global API's handleInit. That call gets the app context, the SDK data bundle and the
 * INIT callback registered in SDKCallbackInstance.
 */
package com.lanrato.riversdk.init;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.SDKVersionReporter;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.task.BaseTask;

public class CallbackInitTask extends BaseTask {

    private static final String TASK_NAME = "CallbackTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public CallbackInitTask(Context appContext, GlobalSDKApi globalSDKApi) {
        super(TASK_NAME, 4, true);
        // Moves this task's thread to the platform's default priority.
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        this.appContext = appContext;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        RiverDataMonitor.getInstance().trackSDKInit(SDKVersionReporter.getSDKVersion());

        // If the registered INIT callback is not an SDKCallback, the cast throws
        // ClassCastException.
        sdkApi.handleInit(appContext, SDKInformation.getInstance().getDataBundle(),
                (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT));
    }
}
