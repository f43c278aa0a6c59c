package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 广告归因回调，由各平台把自己SDK的归因结果转成这四个回调
 */
public interface AdAttributionListener {

    /**
     * Attribution data of an app open (deep link or, for Adjust, a changed attribution).
     */
    void onAppOpenAttribution(Map<String, String> attributionData);

    /**
     * Attribution of an app open could not be read; error is the platform's text.
     */
    void onAttributionFailure(String error);

    /**
     * Install conversion data; values keep the types the platform gave (not always strings).
     */
    void onConversionDataSuccess(Map<String, Object> conversionInfo);

    /**
     * Install conversion data could not be fetched; error is the platform's text.
     */
    void onConversionDataFail(String error);
}
