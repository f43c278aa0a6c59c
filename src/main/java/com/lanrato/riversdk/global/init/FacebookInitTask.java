/*
 * Startup task that runs the SDK API's facebookInit step with the application context.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.global.GlobalSDKApi;

public class FacebookInitTask extends Task {
    private static final String TAG = "FacebookInitTask";

    private Context applicationContext;
    private GlobalSDKApi sdkApi;

    public FacebookInitTask(Context context, GlobalSDKApi sdkApi) {
        super("FacebookInitTask");
        this.applicationContext = context;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // Only the context captured at construction is passed; no SDK metadata or configuration is
        // read here.
        sdkApi.facebookInit(applicationContext);
    }
}
