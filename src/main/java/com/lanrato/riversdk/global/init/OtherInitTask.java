/*
 * Background-priority startup task that, in a fixed order, initialises the login manager, the
 * pre-registration user check, the float-view manager, the web interceptor, the SDK init info and
 * the resupply sync.
 */
package com.lanrato.riversdk.global.init;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.core.igniter.Task;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.floatview.GlobalFloatViewManager;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.purchase.manager.GlobalPurchaseManagerImpl;
import com.lanrato.riversdk.global.utils.GlobalSDKManager;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;

/**
 * @desc 其它各類初始化
 */
public class OtherInitTask extends Task {
    private static final String TAG = "OtherInitTask";

    private Context applicationContext;
    private GlobalSDKApi sdkApi;

    public OtherInitTask(Context context, GlobalSDKApi sdkApi) {
        super("OtherInitTask");
        // Runs at background thread priority, below the default priority that CallbackTask sets.
        setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        this.applicationContext = context;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // The returned manager is discarded; the call is made only for its initialisation side
        // effect.
        GlobalLoginManager.getInstance().getLoginManager(applicationContext);
        GlobalPurchaseManagerImpl.checkUserFromGooglePreRegister(applicationContext);
        GlobalFloatViewManager.getInstance().init(applicationContext);
        // Registers GlobalWebviewInterceptor under the "global" key.
        sdkApi.initWebInterceptor(applicationContext, "global", GlobalWebviewInterceptor.class);
        GlobalSDKManager.getInstance().getSDKInitInfo(applicationContext);
        // initSync is the last step, after the SDK init info request has been issued.
        ResupplyManager.getInstance().initSync(applicationContext);
    }
}
