/*
 * Probe that rates an address by the TCP connect time to port 443 of the given ip; the host name
 * is not used, and the probe reports itself active every time.
 */
package com.lanrato.riversdk.probe;

import com.lanrato.riversdk.d.SocketLatency;
import com.lanrato.riversdk.dns2.DnsConfig;
import com.lanrato.riversdk.score3.ProbeBase;

/**
 * 测试 HTTPS 端口（443）的 TCP 连接 rtt
 */
public class TcpSpeedTest extends ProbeBase {
    private static final String NAME = "TcpTest";

    /**
     * 测量 ip 的 443 端口连接耗时，超时 DnsConfig.PING_TIMEOUT_MS，失败返回 -1
     */
    @Override
    public int measure(String host, String ip) {
        return SocketLatency.pingHost(ip, 443, DnsConfig.PING_TIMEOUT_MS);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isActivated() {
        return true;
    }
}
