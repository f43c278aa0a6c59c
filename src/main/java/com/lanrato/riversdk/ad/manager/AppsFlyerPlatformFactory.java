package com.lanrato.riversdk.ad.manager;

import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AppsFlyerPlatform;
import com.lanrato.riversdk.ad.LogLevel;

/**
 * AppsFlyer 平台工厂，configKey 为 AppsFlyer 的 dev key（SDK 配置 APPFLYER_KEY）
 */
public class AppsFlyerPlatformFactory implements AdPlatformFactory {

    public static final String TAG = "AppsFlyerPlatformFactory";

    @Override
    public AdPlatform getPlatform() {
        // A new platform instance is made on each call.
        return new AppsFlyerPlatform();
    }

    /**
     * The attribution listener only logs; AdPlatformManager wraps it to feed the SDK callbacks.
     */
    @Override
    public AdConfig getConfig(String configKey, boolean isDebugMode) {
        AdConfig config = new AdConfig(configKey);
        // Debug mode logs at DEBUG, otherwise only ERROR. Unlike Adjust, no environment setting is
        // added.
        config.setLogLevel(isDebugMode ? LogLevel.DEBUG : LogLevel.ERROR);
        config.setConversionListener(new LoggingAttributionListener(TAG));
        return config;
    }
}
