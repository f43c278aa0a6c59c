/*
 * Builds a new AdjustPlatform and its config. The app token becomes the AdConfig key. The debug
 * flag picks both the log level and the environment. Attribution results set here only reach the
 * log.
 */
package com.lanrato.riversdk.ad.manager;

import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.ad.AdjustPlatform;
import com.lanrato.riversdk.ad.LogLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Adjust 平台工厂，configKey 为 Adjust 的 app token（SDK 配置 ADJUST_APP_TOKEN）
 */
public class AdjustPlatformFactory implements AdPlatformFactory {

    public static final String TAG = "AdjustPlatformFactory";

    @Override
    public AdPlatform getPlatform() {
        // Each call returns a new instance, not a shared one.
        return new AdjustPlatform();
    }

    /**
     * Debug mode reports to the Adjust sandbox environment, otherwise to production.
     */
    @Override
    public AdConfig getConfig(String configKey, boolean isDebugMode) {
        AdConfig config = new AdConfig(configKey);
        // Example: with isDebugMode false, the config gets ERROR logging and PRODUCTION.
        config.setLogLevel(isDebugMode ? LogLevel.DEBUG : LogLevel.ERROR);
        Map<String, String> extraConfig = new HashMap<>();
        extraConfig.put(AdjustPlatform.ENVIRONMENT, isDebugMode ? AdjustPlatform.SANDBOX : AdjustPlatform.PRODUCTION);
        // The environment travels to the platform through the extra-config map under
        // AdjustPlatform.ENVIRONMENT.
        config.addExtraConfig(extraConfig);
        config.setConversionListener(new LoggingAttributionListener(TAG));
        return config;
    }
}
