/*
 * Measures a host's round-trip time by trying a ping probe and then a TCP probe. Inactive probes
 * are skipped, and the first non-negative result is returned.
 */
package com.lanrato.riversdk.score3;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.net.probe.PingSpeedTest;
import com.lanrato.riversdk.probe.TcpSpeedTest;

import java.util.ArrayList;
import java.util.List;

public class ScoreCalculator implements SpeedTestProvider {

    private static final String TAG = "SpeedTestManager";
    public static final int RESULT_FAILED = -1;

    private final List<ProbeBase> probes = new ArrayList<>();

    public ScoreCalculator() {
        this.probes.add(new PingSpeedTest());
        this.probes.add(new TcpSpeedTest());
    }

    @Override
    public int measure(String host, String ip) {
        if (probes.size() == 0) {
            return RESULT_FAILED;
        }

        for (ProbeBase probe : probes) {
            if(probe.isActivated()){
                LogHelper.i(TAG, "SpeedTest:" + probe.getName() + " start! isActivate：" + probe.isActivated());
                int rtt = probe.measure(host, ip);
                LogHelper.i(TAG, "SpeedTest:" + probe.getName() + " end! host:" + host + " ip:" + ip + " rtt:" + rtt);
                // Zero counts as success. For example, ping returning -1 and TCP returning 20
                // gives 20. If every active probe fails, the result is RESULT_FAILED (-1).
                if (rtt > -1) {
                    return rtt;
                }
            }
        }
        return RESULT_FAILED;
    }
}
