/*
 * Seven constants, and ordinal() follows the declaration order: VERBOSE is 0 and SUPRESS is 6.
 */
package com.lanrato.riversdk.ad;

/**
 * 广告平台日志级别，由各平台映射到自己SDK的级别（AdjustPlatform、AppsFlyerPlatform）
 */
public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT,
    SUPRESS
}
