package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * One API host (a second-level domain such as "api-primary.example") with its priority, its count
 * of consecutive failures and whether it may still be used to ask for a host upgrade.
 * <br/>Priority 9 marks the main host, 6 a spare one and -1 a brand host delivered by an upgrade.
 * Equality and hash code use the host name only, so sets and maps hold one entry per host.
 */
public class HostInfo implements HostConstants {

    /**
     * 主域名优先级
     */
    public static final int PRIORITY_MAIN = 9;

    private final String host;
    private volatile int hostPriority;
    private volatile int failedTimes;
    private volatile boolean canUpgrade = true;

    public HostInfo(int hostPriority, String host) {
        this.hostPriority = hostPriority;
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public int getHostPriority() {
        return hostPriority;
    }

    public void setHostPriority(int hostPriority) {
        this.hostPriority = hostPriority;
    }

    /**
     * 是否主域名（优先级为9）
     */
    public boolean isMainHost() {
        return hostPriority == PRIORITY_MAIN;
    }

    public int getFailedTimes() {
        return failedTimes;
    }

    public synchronized void incrementFailedTimes() {
        failedTimes++;
    }

    public synchronized void resetFailedTimes() {
        failedTimes = 0;
    }

    /**
     * A host stays usable until it has failed MAX_RETRIES times in a row.
     */
    public boolean isAvailable() {
        return failedTimes < MAX_RETRIES;
    }

    /**
     * 域名非空即有效
     */
    public boolean isValidHost() {
        return StringUtils.isNotEmpty(host);
    }

    /**
     * 是否可以通过该域名请求域名升级
     */
    public boolean canUseHostUpgrae() {
        return canUpgrade;
    }

    /**
     * 标记该域名请求域名升级是否成功
     */
    public void markHostUpgraeStatus(boolean canUpgrade) {
        this.canUpgrade = canUpgrade;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof HostInfo)) {
            return false;
        }
        return StringUtils.isEqual(host, ((HostInfo) o).host);
    }

    @Override
    public int hashCode() {
        return host == null ? 0 : host.hashCode();
    }

    @Override
    public String toString() {
        return "HostInfo{" +
                "host=" + host +
                ", hostPriority=" + hostPriority +
                ", failedTimes=" + failedTimes +
                ", canUpgrade=" + canUpgrade +
                '}';
    }
}
