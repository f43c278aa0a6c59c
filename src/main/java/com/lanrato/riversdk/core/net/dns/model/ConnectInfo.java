package com.lanrato.riversdk.core.net.dns.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * Connection record of one IP of a host on one day (a row of IP_CONNECT_INFO): success and error
 * counts, the last success and failure times (ms), the measured round-trip time (ms) and the score
 * the DNS plugins give it. The score is kept in memory only.
 */
public class ConnectInfo {

    private String hostname;
    private String ip;
    private String netSp;
    /**
     * In ms. It stays 0 until set, the same value an unmeasured IP has.
     */
    private int rtt;
    /**
     * Success and error counts are counted per day, for the record's date only.
     */
    private int succCount;
    private int errorCount;
    private long lastSuccTime;
    private long lastFailTime;
    private long timestamp;
    /**
     * Records are kept per day, so the same IP of the same host on another date is a separate
     * record.
     */
    private String date;
    /**
     * Not stored, so a record read back has 0 until the plugins score it again.
     */
    private float score;

    /**
     * A record needs a host name, an IP and a date, the columns rows are matched on.
     */
    public boolean isValid() {
        // Null or empty in any of the three makes it invalid. netSp is not required.
        return StringUtils.isNotEmpty(hostname) && StringUtils.isNotEmpty(ip) && StringUtils.isNotEmpty(date);
    }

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

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getSuccCount() {
        return succCount;
    }

    public void setSuccCount(int succCount) {
        this.succCount = succCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public void setLastSuccTime(long lastSuccTime) {
        this.lastSuccTime = lastSuccTime;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "ConnectInfo{" +
                "hostname=" + hostname +
                ", ip=" + ip +
                ", netSp=" + netSp +
                ", rtt=" + rtt +
                ", succCount=" + succCount +
                ", errorCount=" + errorCount +
                ", lastSuccTime=" + lastSuccTime +
                ", lastFailTime=" + lastFailTime +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", score=" + score +
                '}';
    }
}
