/*
 * Wraps the global API's Facebook initialisation in a schedulable task, forwarding only the app
 * context captured at construction.
 */
package com.lanrato.riversdk.init;

import android.content.Context;

import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.task.BaseTask;

public class FacebookInitTask extends BaseTask {

    private static final String TASK_NAME = "FacebookInitTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public FacebookInitTask(Context appContext, GlobalSDKApi globalSDKApi) {
        super(TASK_NAME);
        this.appContext = appContext;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        sdkApi.facebookInit(appContext);
    }
}
