package com.lanrato.riversdk.score3;

/**
 * Measures how fast one IP of a host answers.
 */
public interface SpeedTestProvider {

    /**
     * @param host 域名
     * @param ip   该域名的一个IP
     * @return 往返耗时（毫秒），失败时为负数
     */
    int measure(String host, String ip);
}
