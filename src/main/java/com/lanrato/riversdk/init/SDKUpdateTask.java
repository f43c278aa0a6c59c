/*
 * Checks whether an SDK update should be offered, unless updates are switched off in the SDK
 * settings. The check uses the "startup_login_cv" URL and three string resources for the update
 * message, the dialog text and the button label.
 */
package com.lanrato.riversdk.init;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.util.SDKUpdateChecker;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.task.BaseTask;

public class SDKUpdateTask extends BaseTask {
    private static final String TASK_NAME = "SDKUpdateTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public SDKUpdateTask(Context appContext, GlobalSDKApi globalSDKApi) {
        super(TASK_NAME);
        this.appContext = appContext;
        sdkApi = globalSDKApi;
    }

    @Override
    public void execute() {
        // Only the exact value "0" turns the check off. A null, "1" or any other value runs it.
        boolean closeUpdate = "0".equals(SDKInformation.getInstance().getRiverSdkSettings(appContext).getOpenSDKUpdate());
        LogHelper.d(TASK_NAME, "closeUpdate:" + closeUpdate);
        if (!closeUpdate) {
            String loginCheckURL = DiagnosisConfig.getInstance().getUrl(1, "startup_login_cv");
            // The strings are looked up by resource name, so renaming a resource isn't caught at
            // compile time.
            SDKUpdateChecker.check(appContext, loginCheckURL,
                    ResourceUtils.getString(appContext, "g1_sdk_update_message"),
                    ResourceUtils.getString(appContext, "g1_sdk_update_dialog_text"),
                    ResourceUtils.getString(appContext, "g1_sdk_update_btn_text"));
        }
    }
}
