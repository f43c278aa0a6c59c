/*
 * Connects the ad platform interface to the Adjust SDK's static API. init builds an AdjustConfig
 * from AdConfig, using the dev key as the app token and the environment from the extras. It
 * installs an attribution listener, starts Adjust, then sets event success and failure listeners.
 * Each tracked event gets a callback id from a shared counter. The three-argument trackEvent
 * stores the caller's callback under that id so those listeners can find it when Adjust reports
 * the result. Of the lifecycle methods, only onResume and onPause forward anything.
 */
package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class AdjustPlatform implements AdPlatform {

    public static final String TAG = "AdjustPlatform";

    public static final String PRODUCTION = "production";
    public static final String SANDBOX = "sandbox";
    public static final String ENVIRONMENT = "environment";

    // 广告事件上报成功和失败回调返回参数
    public static final String JSON_RESPONSE = "jsonResponse";
    public static final String MSG = "msg";
    public static final String ADID = "adid";
    public static final String CALLBACK_ID = "callbackId";
    public static final String WILL_RETRY = "willRetry";

    // 广告归因转化返回参数
    public static final String TRACKER_TOKEN = "trackerToken";
    public static final String TRACKER_NAME = "trackerName";
    public static final String NETWORK = "network";
    public static final String CAMPAIGN = "campaign";
    public static final String ADGROUP = "adGroup";
    public static final String CREATIVE = "creative";
    public static final String CLICK_LABEL = "clickLabel";

    /**
     * Source of callback ids for both public trackEvent overloads; getAndIncrement hands out 100,
     * 101, 102 and so on, so ids stay distinct even across threads.
     */
    private final AtomicLong nextCallbackId = new AtomicLong(100);
    /**
     * Maps a callback id, as its decimal string, to the caller's callback; filled only by the
     * three-argument trackEvent and read by the event listeners set in init.
     */
    private Map<String, AdEventCallback> callbackMap = new HashMap<>();

    private Context mContext;

    /**
     * Translates the SDK's own LogLevel to Adjust's level of the same name, starting from VERBOSE
     * so any constant without a case stays VERBOSE; a null level throws NullPointerException at
     * the switch.
     */
    private com.adjust.sdk.LogLevel getRealLogLevel(LogLevel logLevel){
        com.adjust.sdk.LogLevel realLevel = com.adjust.sdk.LogLevel.VERBOSE;
        switch (logLevel){
            case ASSERT:
                realLevel = com.adjust.sdk.LogLevel.ASSERT;
                break;
            case DEBUG:
                realLevel = com.adjust.sdk.LogLevel.DEBUG;
                break;
            case INFO:
                realLevel = com.adjust.sdk.LogLevel.INFO;
                break;
            case SUPRESS:
                realLevel = com.adjust.sdk.LogLevel.SUPRESS;
                break;
            case VERBOSE:
                realLevel = com.adjust.sdk.LogLevel.VERBOSE;
                break;
            case WARN:
                realLevel = com.adjust.sdk.LogLevel.WARN;
                break;
            case ERROR:
                realLevel = com.adjust.sdk.LogLevel.ERROR;
                break;
            default:
                break;
        }

        return realLevel;
    }

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public void onCreate(Activity ctx) {

    }

    @Override
    public void onStart(Activity ctx) {

    }

    @Override
    public void onResume(Activity ctx) {
        Adjust.onResume();
    }

    @Override
    public void onPause(Activity ctx) {
        Adjust.onPause();
    }

    @Override
    public void onStop(Activity ctx) {

    }

    @Override
    public void onDestroy(Activity ctx) {

    }

    @Override
    public void addPublicData(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    @Override
    public String getSDKVersion() {
        return Adjust.getSdkVersion();
    }

    @Override
    public String getUniqueId(Context ctx) {
        return Adjust.getAdid();
    }

    @Override
    public void init(Context ctx, final AdConfig config) {
        LogHelper.d(TAG, "AdjustPlatform init");
        this.mContext = ctx;
        String token = config.getDevKey();
        // The environment comes from the extras under the key "environment"; the PRODUCTION and
        // SANDBOX constants of this class are the values declared for it.
        String environment = config.getExtraConfig().get(ENVIRONMENT);
        final AdjustConfig adjConfig = new AdjustConfig(ctx, token, environment);
        // The attribution listener is installed only when the caller supplied one.
        if(config.getConversionListener() != null){
            adjConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attribution) {
                    // Attribution fields are copied into a string map under this class's key names
                    // and handed over through onAppOpenAttribution.
                    Map<String, String> conversionData = new HashMap<>();
                    conversionData.put(TRACKER_TOKEN, attribution.trackerToken);
                    conversionData.put(TRACKER_NAME, attribution.trackerName);
                    conversionData.put(NETWORK, attribution.network);
                    conversionData.put(CAMPAIGN, attribution.campaign);
                    conversionData.put(ADGROUP, attribution.adgroup);
                    conversionData.put(CREATIVE, attribution.creative);
                    conversionData.put(CLICK_LABEL, attribution.clickLabel);
                    conversionData.put(ADID, attribution.adid);

                    config.getConversionListener().onAppOpenAttribution(conversionData);
                }
            });
        }

        // Log level and start delay are set on the config before Adjust.onCreate receives it; the
        // delay is AdConfig's value, 0 unless set.
        adjConfig.setLogLevel(getRealLogLevel(config.getLogLevel()));
        adjConfig.setDelayStart(config.getDelayInitTime());
        Adjust.onCreate(adjConfig);

        adjConfig.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
            @Override
            public void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccessResponseData) {

                if(eventSuccessResponseData == null){
                    return;
                }

                String callbackId = eventSuccessResponseData.callbackId;
                // The id Adjust reports here is the one set on the event in the private
                // trackEvent; events sent through the two-argument overload have no map entry, so
                // no callback runs for them.
                AdEventCallback eventCallback = callbackMap.get(callbackId);
                if(eventCallback != null){

                    Map<String, String> conversionData = new HashMap<>();
                    conversionData.put(ADID, eventSuccessResponseData.adid);
                    conversionData.put(MSG, eventSuccessResponseData.message);
                    conversionData.put(CALLBACK_ID, eventSuccessResponseData.callbackId);
                    // The JSON response is passed in its string form because the map holds only
                    // strings.
                    conversionData.put(JSON_RESPONSE, eventSuccessResponseData.jsonResponse.toString());

                    eventCallback.onEventTrackSuccess(conversionData);
                }
            }


        });

        adjConfig.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {
            @Override
            public void onFinishedEventTrackingFailed(AdjustEventFailure eventFailureResponseData) {
                if(eventFailureResponseData == null){
                    return;
                }

                String callbackId = eventFailureResponseData.callbackId;
                // Same lookup as on success: only ids registered with a callback lead to a call.
                AdEventCallback eventCallback = callbackMap.get(callbackId);
                if(eventCallback != null){

                    Map<String, String> conversionData = new HashMap<>();
                    conversionData.put(ADID, eventFailureResponseData.adid);
                    conversionData.put(MSG, eventFailureResponseData.message);
                    conversionData.put(CALLBACK_ID, eventFailureResponseData.callbackId);
                    conversionData.put(JSON_RESPONSE, eventFailureResponseData.jsonResponse.toString());
                    // willRetry becomes "1" or "0" because the map holds only strings.
                    conversionData.put(WILL_RETRY, eventFailureResponseData.willRetry? "1": "0");

                    eventCallback.onEventTrackFailure(conversionData);
                }
            }
        });
    }

    @Override
    public void updateServerUninstallToken(Context ctx, String token) {
        // Hands the push token to Adjust together with the given context.
        Adjust.setPushToken(token, ctx);
    }

    @Override
    public void trackEvent(String targetEvent, Map<String, Object> eventData) {
        // An id is still drawn without a callback, so every event sent to Adjust carries its own
        // callback id.
        String uuid = String.valueOf(nextCallbackId.getAndIncrement());
        trackEvent(uuid, targetEvent, eventData);
    }

    @Override
    public void trackEvent(String targetEvent, Map<String, Object> eventData, AdEventCallback callback) {
        // Example: on a new instance the first call takes id 100 and, with a callback, stores it
        // under "100"; when Adjust reports "100", the listener finds it. A null callback still
        // uses up its id.
        long callbackId = nextCallbackId.getAndIncrement();
        if(callback != null){
            callbackMap.put(String.valueOf(callbackId), callback);
        }

        trackEvent(String.valueOf(callbackId), targetEvent, eventData);
    }

    /**
     * Builds the Adjust event: each non-null value is added as a callback parameter in its
     * toString form and null values are dropped; eventData must not be null or the loop throws.
     */
    private void trackEvent(String callbackId, String targetEvent, Map<String, Object> eventData){
        AdjustEvent event = new AdjustEvent(targetEvent);

        for(String key : eventData.keySet()){
            Object value = eventData.get(key);
            if(value != null){
                event.addCallbackParameter(key, value.toString());
            }
        }

        // This id is what the success and failure listeners use to find the caller's callback.
        event.setCallbackId(callbackId);
        Adjust.trackEvent(event);
    }
}
