/*
 * Checks a host by handing it to the first activated plugin in a static list that is filled once
 * at class load. That plugin's answer is final even when it is false, and later plugins are never
 * asked.
 */
package com.lanrato.riversdk.hosttest;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.hostplugin.HostProbePlugin;

import java.util.ArrayList;
import java.util.List;

public class HostChecker implements HostTestPlugin {

    private static final String TAG = "HostTestPluginManager";

    private static final List<HostTestPlugin> plugins = new ArrayList<>();

    static {
        plugins.add(new HostProbePlugin());
    }

    @Override
    public boolean checkHost(String host) {
        // A null or empty host yields false, and so does a list with no activated plugin.
        if(StringUtils.isEmpty(host)){
            return false;
        }
        for (HostTestPlugin plugin : plugins) {
            if(plugin.isActivated()){
                LogHelper.i(TAG, "plugin:" + plugin.getName() + " isActivated.");
                boolean checkResult = plugin.checkHost(host);
                LogHelper.i(TAG, "plugin:" + plugin.getName() + " return " + checkResult);
                return checkResult;
            }
        }
        return false;
    }

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        // The checker itself never reports as activated.
        return false;
    }
}
