/*
 * Implements all four attribution callbacks by writing the received data or error to the log under
 * the tag given at construction. Nothing is stored or forwarded. Results are logged at info level
 * and failures at warn level.
 */
package com.lanrato.riversdk.ad.manager;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;

/**
 * 工厂配置的归因监听：只打印日志，归因数据由 AdPlatformManager 包装后再分发给SDK回调
 */
class LoggingAttributionListener implements AdAttributionListener {

    /**
     * Holds the creating factory's TAG, so each log line shows which platform produced it.
     */
    private final String tag;

    LoggingAttributionListener(String tag) {
        this.tag = tag;
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributionData) {
        LogHelper.i(tag, "onAppOpenAttribution data=" + attributionData);
    }

    @Override
    public void onAttributionFailure(String error) {
        LogHelper.w(tag, "onAttributionFailure error=" + error);
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> conversionInfo) {
        LogHelper.i(tag, "onConversionDataSuccess data=" + conversionInfo);
    }

    @Override
    public void onConversionDataFail(String error) {
        LogHelper.w(tag, "onConversionDataFail error=" + error);
    }
}
