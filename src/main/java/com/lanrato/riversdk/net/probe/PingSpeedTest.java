package com.lanrato.riversdk.net.probe;

import com.lanrato.riversdk.score3.ProbeBase;
import com.lanrato.riversdk.d.SocketLatency;

/**
 * 测试Socket 连接rtt
 *
 */
public class PingSpeedTest extends ProbeBase {
    private static final String NAME = "SocketTest";

    /**
     * 测量 host 对应 ip 的rtt（连接 ip 的 80 端口，超时 1000ms）
     */
    @Override
    public int measure(String host, String ip) {
        // Always probes port 80 with a 1000 ms timeout, whatever service the host actually uses.
        return SocketLatency.pingHost(ip,80,1000);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isActivated() {
        // Always disabled, so this probe never takes part in measurements even though measure
        // works.
        return false;
    }
}
