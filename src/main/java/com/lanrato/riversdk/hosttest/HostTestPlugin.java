package com.lanrato.riversdk.hosttest;

/**
 * A probe that checks whether a domain can be reached; checkHost is only called when isActivated
 * is true.
 */
public interface HostTestPlugin {
    String getName();

    boolean isActivated();

    /**
     * 探测域名地址
     *
     * @param host 域名
     * @return 结果
     */
    boolean checkHost(String host);
}
