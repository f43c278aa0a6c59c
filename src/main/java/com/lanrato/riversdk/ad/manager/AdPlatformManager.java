/*
 * Keeps one shared registry of ad platforms and their configs, keyed by factory class, and passes
 * lifecycle calls, uninstall tokens and tracked events to each platform whose config is enabled.
 * registerFactory must run first. It sets the current platform, which supplies the unique id. It
 * also installs a wrapper listener that turns conversion data into string maps for the callbacks
 * stored by fetchConversionData and requestAdChannelData. addPlatform is ignored until then. init
 * then records the application context and starts each enabled platform. Both maps are plain
 * HashMaps, so platforms are visited in no set order.
 */
package com.lanrato.riversdk.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * AD平台管理
 */
public class AdPlatformManager {

    public static final String TAG = "ADPlatformManager";
    public static final String CAMPAIGN = "campaign";
    public static final String ORIGINAL_CAMPAIGN = "originalCampaign";

    /**
     * Holder idiom: the JVM builds INSTANCE lazily and once, on the first getInstance call,
     * without explicit locking.
     */
    private static class InstanceHolder {
        private static final AdPlatformManager INSTANCE = new AdPlatformManager();
    }

    /**
     * Set by registerFactory and never cleared; addPlatform returns early while it is false.
     */
    private boolean factoryRegistered;

    /**
     * Application context from init; it is null before init, and getUniqueId passes it on as it
     * is.
     */
    private Context appContext;

    /**
     * Platform of the most recent registerFactory call; it alone supplies getUniqueId.
     */
    private AdPlatform currentPlatform;

    /**
     * Each new call to fetchConversionData or requestAdChannelData replaces the previous listener.
     * The wrapped conversion listener reads these fields only when data arrives, so they may be
     * set before or after registration.
     */
    private RequestCallback<Map<String, String>> campaignCallback;
    private RequestCallback<Map<String, String>> conversionCallback;

    /**
     * Both maps always receive the same keys, so a second registration with the same factory class
     * replaces its platform and its config in both.
     */
    private Map<Class<? extends AdPlatformFactory>, AdPlatform> platforms = new HashMap<Class<? extends AdPlatformFactory>, AdPlatform>();
    private Map<Class<? extends AdPlatformFactory>, AdConfig> configs = new HashMap<Class<? extends AdPlatformFactory>, AdConfig>();

    private AdPlatformManager() {

    }

    public static final AdPlatformManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 注册AD平台工厂，并设置当前使用的AD平台
     */
    public void registerFactory(String configKey, AdPlatformFactory factory) {
        AdPlatform adPlatform = factory.getPlatform();
        // The config is always requested in debug mode here, unlike addPlatform, which passes the
        // caller's flag.
        AdConfig config = factory.getConfig(configKey, true);
        // Runs before the config is stored, so the config later handed to the platform in init
        // already carries the wrapper that feeds the campaign and conversion callbacks.
        wrapAttributionListener(config);

        this.currentPlatform = adPlatform;

        this.platforms.put(factory.getClass(), adPlatform);
        this.configs.put(factory.getClass(), config);

        this.factoryRegistered = true;
    }

    /**
     * 获取当前的AD平台
     */
    public AdPlatform getCurrentPlatform() {
        return currentPlatform;
    }

    public void addPlatform(String configKey, boolean isDebug, AdPlatformFactory factory) {
        if (!factoryRegistered) {
            return;
        }

        if (TextUtils.isEmpty(configKey) || factory == null) {
            return;
        }

        AdPlatform platform = factory.getPlatform();
        AdConfig config = factory.getConfig(configKey, isDebug);
        // A factory that yields a null platform or config is skipped with a warning and leaves
        // both maps untouched.
        if (platform != null && config != null) {
            this.platforms.put(factory.getClass(), platform);
            this.configs.put(factory.getClass(), config);
        } else {
            LogHelper.w("add ADPlatftorm failed!");
        }
    }

    public void init(Context context) {
        LogHelper.d(TAG, "initADSDK context="+context);
        // Stored for getUniqueId; platform init itself still receives the context passed in.
        appContext = context.getApplicationContext();

        for (Class<? extends AdPlatformFactory> adPlatformFactory : platforms.keySet()) {
            AdConfig adConfig = configs.get(adPlatformFactory);
            AdPlatform adPlatform = platforms.get(adPlatformFactory);
            // Missing or disabled configs are skipped here and in every fan-out method below.
            if (adConfig != null && adConfig.isEnabled()) {
                // Runs before the platform's own init call, so any public data is added first.
                applyPublicData(adPlatformFactory, adConfig, adPlatform);
                adPlatform.init(context, adConfig);
            }
        }
    }

    private void applyPublicData(Class<? extends AdPlatformFactory> adPlatformFactory, AdConfig adConfig, AdPlatform adPlatform) {
        // Only the Adjust platform gets the "apps" value, which is the current platform's unique
        // id, so a platform must already be registered for it to be non-empty.
        if (adPlatformFactory == AdjustPlatformFactory.class) {
            adPlatform.addPublicData("apps", getUniqueId());
        }
    }

    public String getUniqueId() {
        // Returns an empty string when no platform has been registered yet.
        return currentPlatform != null ? currentPlatform.getUniqueId(appContext) : "";
    }

    public void fetchConversionData(RequestCallback<Map<String, String>> conversionListener) {
        this.conversionCallback = conversionListener;
    }

    public void requestAdChannelData(RequestCallback<Map<String, String>> campaignListener) {
        this.campaignCallback = campaignListener;
    }

    private void wrapAttributionListener(AdConfig adConfig) {
        // The config's existing listener is captured and called first in each callback; the
        // wrapper only adds the SDK callbacks after it.
        final AdAttributionListener attributionListener = adConfig.getConversionListener();
        AdAttributionListener warpAttributionListener = new AdAttributionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                attributionListener.onAppOpenAttribution(attributionData);
            }

            @Override
            public void onAttributionFailure(String error) {
                attributionListener.onAttributionFailure(error);
            }

            @Override
            public void onConversionDataFail(String error) {
                attributionListener.onConversionDataFail(error);
                if (campaignCallback != null) {
                    // The campaign callback gets code 0 on failure; conversionCallback is not told
                    // of failures.
                    campaignCallback.onFailure(0, error);
                }
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionInfo) {
                attributionListener.onConversionDataSuccess(conversionInfo);

                // Flattens the values to strings and maps null to an empty string, e.g.
                // {is_first_launch=true (Boolean), media=null} becomes {is_first_launch="true",
                // media=""}.
                Map<String, String> dataMap = new HashMap<String, String>();
                for (String key : conversionInfo.keySet()) {
                    String value = "";
                    Object valueObj = conversionInfo.get(key);
                    if (valueObj != null) {
                        value = valueObj.toString();
                    }
                    dataMap.put(key, value);
                }

                // Called before the campaign entry is rewritten below.
                if (conversionCallback != null) {
                    conversionCallback.onSuccess(1, dataMap);
                }

                if (campaignCallback != null) {
                    if (dataMap.containsKey(CAMPAIGN) && dataMap.get(CAMPAIGN) != null) {
                        String campaignValue = dataMap.get(CAMPAIGN);
                        // Keeps only the text after the last underscore when there is text on both
                        // sides of it. "spring_sale_42" becomes "42". "_42" (lastPos 0) and
                        // "sale_" (lastPos+1 equals the length) stay unchanged.
                        if(campaignValue.contains("_")){
                            int lastPos = campaignValue.lastIndexOf("_");
                            if(lastPos > 0 && lastPos+1 < campaignValue.length()){
                                dataMap.put(CAMPAIGN,campaignValue.substring(lastPos+1));
                                // When this data bundle flag is set, the untrimmed value is also
                                // kept under originalCampaign.
                                boolean needOriginalCampaignKey = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.ADCampaignCB", false);
                                if (needOriginalCampaignKey) {
                                    dataMap.put(ORIGINAL_CAMPAIGN, campaignValue);
                                }
                            }
                        }
                    }

                    campaignCallback.onSuccess(1, dataMap);

                    // The first-launch event is reported only when a campaign callback is set, and
                    // only when the raw value prints as "true".
                    Object firstLaunch = conversionInfo.get("is_first_launch");
                    if (firstLaunch != null && "true".equals(firstLaunch.toString())) {
                        LogHelper.d(TAG, "AppsFlyer:首次启动app");
                        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "conversion", conversionInfo);
                    }
                }
            }
        };
        adConfig.setConversionListener(warpAttributionListener);
    }

    public void create(Activity activity) {
        // Same pattern as init: each enabled platform gets the activity's onCreate.
        for (Class<? extends AdPlatformFactory> adPlatformFactory : platforms.keySet()) {
            AdConfig adConfig = configs.get(adPlatformFactory);
            AdPlatform adPlatform = platforms.get(adPlatformFactory);
            if (adConfig != null && adConfig.isEnabled()) {
                adPlatform.onCreate(activity);
            }
        }
    }

    public void onResume(Activity activity) {
        for (Class<? extends AdPlatformFactory> adPlatformFactory : platforms.keySet()) {
            AdConfig adConfig = configs.get(adPlatformFactory);
            AdPlatform adPlatform = platforms.get(adPlatformFactory);
            if (adConfig != null && adConfig.isEnabled()) {
                adPlatform.onResume(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        for (Class<? extends AdPlatformFactory> adPlatformFactory : platforms.keySet()) {
            AdConfig adConfig = configs.get(adPlatformFactory);
            AdPlatform adPlatform = platforms.get(adPlatformFactory);
            if (adConfig != null && adConfig.isEnabled()) {
                adPlatform.onPause(activity);
            }
        }
    }

    public void updateUninstallToken(Context context, String token) {
        for (Class<? extends AdPlatformFactory> adPlatformFactory : platforms.keySet()) {
            AdConfig adConfig = configs.get(adPlatformFactory);
            AdPlatform adPlatform = platforms.get(adPlatformFactory);
            if (adConfig != null && adConfig.isEnabled()) {
                // A null context skips every platform, so the token is not passed on.
                if(context != null){
                    adPlatform.updateServerUninstallToken(context,token);
                }
            }
        }
    }

    /**
     * Convenience overload with no event callback.
     */
    public void trackEvent(Class<? extends AdPlatformFactory> factoryClass, String eventName, Map<String, Object> eventData) {
        trackEvent(factoryClass, eventName, eventData, null);
    }

    public void trackEvent(Class<? extends AdPlatformFactory> factoryClass, String eventName, Map<String, Object> eventData, AdEventCallback adEventCallback) {
        AdPlatform platform = platforms.get(factoryClass);
        AdConfig config = configs.get(factoryClass);
        // An unregistered factory class or a disabled config drops the event without logging it.
        if (platform != null && config != null && config.isEnabled()) {
            LogHelper.i(TAG, platform.getClass().getSimpleName() + " eventName=" + eventName + " data=" + (eventData == null ? "" : eventData.toString()));
            platform.trackEvent(eventName, eventData, adEventCallback);
        }
    }
}
