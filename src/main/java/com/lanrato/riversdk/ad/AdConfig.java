/*
 * Holds the settings an ad platform reads in init: the dev key fixed at construction, a log level
 * (DEBUG unless changed), a start delay (0 unless set), an enabled flag (true unless set),
 * free-form string extras and an optional attribution listener. Callers fill it through setters
 * before passing it to a platform's init.
 */
package com.lanrato.riversdk.ad;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台初始化配置
 */
public class AdConfig {
    // 广告开发key
    private final String devKey;
    // 广告日志级别
    private LogLevel logLevel = LogLevel.DEBUG;
    // 广告延迟初始化时间
    private double delayInitTime;
    // 是否初始化平台
    private boolean enabled =  true;
    // 额外的配置项
    private final Map<String, String> extraConfig = new HashMap<>();
    // 归因监听器
    private AdAttributionListener conversionListener;

    public AdConfig(String devKey){

        this.devKey = devKey;
    }
    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDelayInitTime(double delayInitTime){
        this.delayInitTime = delayInitTime;
    }
    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }


    /**
     * A null map is ignored; keys already present are overwritten by the new map's values, so the
     * later call wins.
     */
    public void addExtraConfig(Map<String, String> configMap){
        if(configMap == null){
            return;
        }
        this.extraConfig.putAll(configMap);
    }

    public double getDelayInitTime() {
        return delayInitTime;
    }

    public String getDevKey() {
        return devKey;
    }

    /**
     * Returns the internal map itself, so changes made through it reach this config.
     */
    public Map<String, String> getExtraConfig() {
        return extraConfig;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public AdAttributionListener getConversionListener() {
        return conversionListener;
    }

    public void setConversionListener(AdAttributionListener conversionListener) {
        this.conversionListener = conversionListener;
    }

}
