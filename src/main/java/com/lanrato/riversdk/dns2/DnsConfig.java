package com.lanrato.riversdk.dns2;

/**
 * Static holder of DNS tuning values. The weights are mutable so they can be adjusted at runtime;
 * stabilityWeight, speedWeight, latencyWeight and jitterWeight add up to 100.
 */
public final class DnsConfig {
    // --- 评分权重 ---
    // Used by the score2 plugins: stabilityWeight by ScoreStabilityPlugin (success count),
    // speedWeight by ScoreLatencyPlugin (rtt), jitterWeight by ErrorCountScorePlugin,
    // latencyWeight by ServerRecommScorePlugin, scoreSuccess by LastSuccTimeScorePlugin and
    // scoreFailure by LastFailedTimePlugin.
    public static int stabilityWeight  = 35;
    public static int speedWeight      = 35;
    public static int latencyWeight    = 15;
    public static int jitterWeight     = 15;
    public static int scoreSuccess     = 0;
    public static int scoreFailure     = 0;

    // --- 评分参数 ---
    public static final int PING_TIMEOUT_MS = 1 * 1000;
    public static final int maxScore        = 80;
    /**
     * Period of the repeating score task in milliseconds: 5 * 60 * 1000 = 300000.
     */
    public static final int scoreInterval   = 5 * 60 * 1000;   // 5分钟

    // --- 记录管理 ---
    public static final long updateTime            = 2 * 60 * 1000L;
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86400000.
     */
    public static final long expiredTime            = 24 * 60 * 60 * 1000L;
    public static final int  keepRecordCount        = 90;
    /**
     * Also used as the number of days subtracted when computing yesterdayDate, so changing it
     * shifts which day's records are loaded.
     */
    public static final int  minRecordCount         = 1;

    // --- DoH 解析参数 ---
    public static final String DNS_GOOGLE_URL      = "https://dns.google/resolve";
    public static final int CONNECT_TIMEOUT_MS = 3 * 1000;
    public static final int READ_TIMEOUT_MS    = 3 * 1000;
}
