/*
 * Host test plugin that is always active and counts a host as reachable when
 * SocketLatency.pingHost on port 80, bounded by TIMEOUT_MS, returns a round-trip time above zero.
 */
package com.lanrato.riversdk.hostplugin;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.d.SocketLatency;
import com.lanrato.riversdk.hosttest.HostTestPlugin;

public class HostProbePlugin implements HostTestPlugin {
    private static final String TAG = "HostSocketTestPlugin";

    public static final int TIMEOUT_MS = 2000;
    public static final int PORT = 80;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public boolean isActivated() {
        return true;
    }

    @Override
    public boolean checkHost(String ip) {
        int rtt = SocketLatency.pingHost(ip, PORT, TIMEOUT_MS);
        LogHelper.i(TAG, "connectHost:" + ip + " rtt:" + rtt);
        // Zero or a negative result counts as unreachable; the value is logged either way.
        return rtt > 0;
    }

}
