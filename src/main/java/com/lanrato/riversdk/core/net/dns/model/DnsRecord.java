package com.lanrato.riversdk.core.net.dns.model;

import java.net.InetAddress;
import java.util.List;

/**
 * A cached DNS answer: the host name, its addresses and the time (ms since the epoch) after which
 * the answer is no longer used.
 */
public class DnsRecord {

    private final String hostname;
    private final long expireTime;
    private final List<InetAddress> addresses;

    public DnsRecord(String hostname, long expireTime, List<InetAddress> addresses) {
        // Expected in ms since the epoch, the same clock isExpired compares against.
        this.hostname = hostname;
        this.expireTime = expireTime;
        this.addresses = addresses;
    }

    public String getHostname() {
        return hostname;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }

    public boolean isExpired() {
        // Strictly later: at exactly expireTime the record still counts as fresh. It uses the wall
        // clock, so changing the device time moves the expiry.
        return System.currentTimeMillis() > expireTime;
    }

    @Override
    public String toString() {
        return "DnsRecord{" +
                "hostname=" + hostname +
                ", expireTime=" + expireTime +
                ", addresses=" + addresses +
                '}';
    }
}
