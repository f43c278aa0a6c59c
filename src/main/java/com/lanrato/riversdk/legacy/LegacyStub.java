package com.lanrato.riversdk.legacy;

/**
 * 保留占位类
 */
@Deprecated
public class LegacyStub {
}
