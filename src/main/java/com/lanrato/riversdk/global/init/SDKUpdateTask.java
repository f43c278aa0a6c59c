/*
 * Startup task that checks for an SDK update against the passport host's startup endpoint and
 * shows dialog texts taken from resources, unless metadata turns the check off.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.util.UpdatePlugin;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

public class SDKUpdateTask extends Task {
    private static final String TAG = "SDKUpdateTask";

    /**
     * Holds the context exactly as the caller passed it; that context goes on to resource lookups
     * and to UpdatePlugin.
     */
    private Context context;
    private GlobalSDKApi sdkApi;

    public SDKUpdateTask(Context context, GlobalSDKApi sdkApi) {
        super("SDKUpdateTask");

        this.context = context;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // A true RiverSDK.CloseUpdate flag skips the update check entirely.
        boolean closeUpdate = SDKInformation.getInstance().getMetaDataBundle().getBoolData("RiverSDK.CloseUpdate");
        LogHelper.d(TAG, "closeUpdate:" + closeUpdate);
        if (closeUpdate) {
            return;
        }
        // The endpoint is the passport host with "startup_login_cv" appended directly. The three
        // texts are looked up from string resources by name each time the task runs.
        UpdatePlugin.update(context, GlobalUrlConstant.getPassportHost() + "startup_login_cv"
                , ResourceUtils.getString(context, "g1_sdk_update_dialog_text")
                , ResourceUtils.getString(context, "g1_sdk_update_message")
                , ResourceUtils.getString(context, "g1_sdk_update_btn_text")
        );
    }
}
