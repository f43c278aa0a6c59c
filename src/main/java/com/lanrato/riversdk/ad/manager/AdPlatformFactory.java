/*
 * Pairs an ad platform with its config, built from a key and debug flag.
 */
package com.lanrato.riversdk.ad.manager;

import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;

/**
 * AD平台工厂，用于创建
 */
public interface AdPlatformFactory {

    AdPlatform getPlatform();

    AdConfig getConfig(String configKey, boolean isDebugMode);
}
