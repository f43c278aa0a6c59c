/*
 * Runs SDK start-up for the global build: after the base initializer, it sets up debug output
 * under a fixed tag and tints progress dialogs with a color looked up by resource name. It then
 * starts the host init task and the data monitor, which gets a game event tracker.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.api.SdkInitializer;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.init.HostInitTask;
import com.lanrato.riversdk.trackevent.GameEventTracker;

public class GlobalSDKApplication extends SdkInitializer {
    public static final String TAG = "GlobalSDKApplication";
    @Override
    public void onCreate(Context context) {
        // The base initializer runs first, so the steps below see whatever state it sets up.
        super.onCreate(context);
        initDebug(context,"RiverSDK_GLOBAL");
        SDKProgressDialog.setThemeColor(ResourceUtils.getColor(context, "g1_sdk_main_color"));
        HostInitTask hostInitTask = new HostInitTask(context);
        hostInitTask.execute();
        RiverDataMonitor.getInstance().init(context, new GameEventTracker());
    }
}
