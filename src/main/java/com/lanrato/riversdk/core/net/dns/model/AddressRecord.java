package com.lanrato.riversdk.core.net.dns.model;

/**
 * One resolved address of a host as stored in the (deprecated) ADDRESS_DATA table: the IP, the
 * network operator it was resolved on, its TTL in seconds, and the expiry and record times in ms.
 */
public class AddressRecord {

    private String hostname;
    /**
     * Kept with the IP because the IP was resolved on this operator's network.
     */
    private String ip;
    private String netSp;
    /**
     * In seconds, while expiredTime and timestamp are in ms. A ttl of 60 spans 60000 ms on those
     * fields.
     */
    private int ttl;
    /**
     * An absolute time in ms, not a duration, unlike ttl.
     */
    private long expiredTime;
    private long timestamp;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetSp() {
        return netSp;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        return "AddressRecord{" +
                "hostname=" + hostname +
                ", ip=" + ip +
                ", netSp=" + netSp +
                ", ttl=" + ttl +
                ", expiredTime=" + expiredTime +
                ", timestamp=" + timestamp +
                '}';
    }
}
