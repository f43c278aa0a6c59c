package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.push.LocalStore;

/**
 * Firebase Remote Config 中SDK使用的配置：拉取完成后保存到本地（LocalStore），之后从本地读取解析，无需等待 Firebase
 */
public class RemoteConfigManager {

    public static final String TAG = "RemoteConfigManager";

    /**
     * Remote Config key of the condition event JSON.
     */
    public static final String CONDITION_EVENT_KEY = "condition_event";

    private static final String PREF_PREDICTION_EVENTS = "PREF_PREDICTION_EVENTS";

    /**
     * volatile is what makes the double-checked locking in getInstance hold. Without it, a thread
     * could see a partly constructed object.
     */
    private static volatile RemoteConfigManager instance;

    /**
     * The last parsed config and the JSON it came from; parsing runs again only when the stored
     * JSON changes.
     */
    private String parsedJson;
    /**
     * Both are read and written only inside the synchronized getConditionEvent.
     */
    private ConditionEvent parsedEvent;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * The Remote Config key whose value saveConfigValue expects. The key is the same for every
     * app, so the context is not read.
     */
    public static String getConfigKey(Context context) {
        return CONDITION_EVENT_KEY;
    }

    /**
     * Stores the condition event JSON fetched from Remote Config; null or "" clears it.
     */
    public void saveConfigValue(Context context, String value) {
        LogHelper.d(TAG, "saveConfigValue value=" + value);
        // null is stored as "", so getConditionEvent treats both as cleared.
        LocalStore.getInstance().saveConditionEvent(context, value == null ? "" : value);
    }

    /**
     * Stores the "predictionEvents" value fetched from Remote Config as it is.
     */
    public void savePredictionEvents(Context context, String value) {
        LogHelper.d(TAG, "savePredictionEvents value=" + value);
        // null is stored as "", matching saveConfigValue.
        LocalStore.getInstance().setString(context, PREF_PREDICTION_EVENTS, value == null ? "" : value);
    }

    /**
     * The stored condition event config, or null when there is no context, nothing is stored or
     * the JSON cannot be parsed.
     */
    public synchronized ConditionEvent getConditionEvent(Context context) {
        // Returns before touching the cache, so a call without a context leaves it as it was.
        if (context == null) {
            return null;
        }
        String json = LocalStore.getInstance().getConditionEvent(context);
        // An empty store returns null but keeps the cache. Storing the same JSON again later
        // returns the earlier object without parsing.
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        // Every caller gets the same cached object while the JSON is unchanged.
        if (json.equals(parsedJson)) {
            return parsedEvent;
        }

        ConditionEvent event = null;
        try {
            event = GsonUtil.getGson().fromJson(json, ConditionEvent.class);
        } catch (Exception e) {
            LogHelper.e(TAG, "condition_event parse error: " + e);
        }
        // Recorded even when parsing failed, so bad JSON is not parsed again on each call until a
        // different value is stored.
        parsedJson = json;
        parsedEvent = event;
        return event;
    }
}
