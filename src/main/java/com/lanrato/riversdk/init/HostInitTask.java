/*
 * Sets up host and DNS handling. It stores the app context in SDKInformation and reads the brand
 * second- and top-level domains from the SDK settings. It then initialises DiagnosisConfig with a
 * new GlobalHostManager and those domains, initialises network state and DNS, and registers a DNS
 * listener for host changes.
 */
package com.lanrato.riversdk.init;

import android.content.Context;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.dns2.DnsManager;
import com.lanrato.riversdk.host.GlobalHostManager;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.task.BaseTask;

public class HostInitTask extends BaseTask{
    public static final String TASK_NAME = "HostInitTask";

    private final Context appContext;
    public HostInitTask(Context appContext) {
        super(TASK_NAME, 3, true);
        this.appContext = appContext;
    }

    @Override
    public void execute() {
        // The context is stored first because the settings lookups below go through
        // SDKInformation.
        SDKInformation.getInstance().setAppContext(appContext);
        String brandTLD = SDKInformation.getInstance().getRiverSdkSettings(appContext).getBrandTLD();
        String brandSLD = SDKInformation.getInstance().getRiverSdkSettings(appContext).getBrandSLD();
        DiagnosisConfig.getInstance().init(new GlobalHostManager(), brandSLD, brandTLD);
        NetworkStateManager.getInstance().init(appContext);
        DnsManager.getInstance().init(appContext);
        // The listener is registered only after DnsManager.init, so it is never called before DNS
        // is set up.
        DiagnosisConfig.getInstance().addHostChangeListener(new DnsManager.HostChangeListener());
    }

}
