/*
 * Maps event names to Adjust event tokens read from the event_types.json asset. Events are sent
 * through AdPlatformManager to the Adjust platform on a dedicated handler thread. init must run
 * before trackEvent or trackGameEvent, since it creates the handler; it also starts a background
 * load of the tokens. A lookup loads the tokens on demand if the map is still empty. All loading
 * shares one lock, so a second load finds the map filled and returns.
 */
package com.lanrato.riversdk.ad.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * adjust 事件管理器
 */
public class AdjustEventManager {

    public static final String TAG = "AdjustEventManager";

    public static final String EVENT_TYPES_FILE = "event_types.json";
    public static final String EVENTS_KEY = "events";
    public static final String NAME_KEY = "name";
    public static final String TOKEN_KEY = "token";
    public static final String SDK_EVENT = "sdk_event";
    public static final String GAME_EVENT = "game_event";

    private static volatile AdjustEventManager instance;

    private HandlerThread handlerThread;
    private Handler handler;

    private Context appContext;

    /**
     * Guards loading of eventTokens; lookups read the map after the lock is released.
     */
    private Object lock = new Object();

    /**
     * Event name to token. It is filled once and never cleared, so a non-empty map is taken as
     * fully loaded.
     */
    private final Map<String, String> eventTokens = new HashMap<String, String>();

    private AdjustEventManager() {
    }

    public static AdjustEventManager getInstance() {
        if (instance == null) {
            synchronized (AdjustEventManager.class) {
                if (instance == null) {
                    instance = new AdjustEventManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
        // Loading starts before the handler thread exists, so the tokens may already be in memory
        // when the first event is posted.
        loadEventTokensAsync(appContext);

        // 事件上报线程
        handlerThread = new HandlerThread("track-adjust-event-thread");
        handlerThread.start();

        // Events are posted to this thread's looper, so they run one at a time, in posting order.
        handler = new Handler(handlerThread.getLooper());
    }

    private void loadEventTokens(Context context) {
        synchronized (lock) {
            // Any entry already present ends the load, so a background load and an on-demand load
            // do not both fill the map.
            if (!eventTokens.keySet().isEmpty()) {
                return;
            }

            // 读取adjust事件类型配置文件
            String json = FileUtils.readFromAssets(EVENT_TYPES_FILE, context);
            // A missing or empty asset leaves the map empty, and the next lookup tries to load it
            // again.
            if (TextUtils.isEmpty(json)) {
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(json);
                // A file without an "events" array leaves the map empty.
                JSONArray eventsJSONArray = jsonObject.optJSONArray(EVENTS_KEY);
                if (eventsJSONArray == null) {
                    return;
                }
                for (int i = 0; i < eventsJSONArray.length(); i++) {
                    JSONObject event = eventsJSONArray.getJSONObject(i);
                    // optString yields an empty string for a missing field. An entry without
                    // "token" therefore maps its name to "", which the track methods treat as not
                    // configured.
                    String eventName = event.optString(NAME_KEY);
                    String eventToken = event.optString(TOKEN_KEY);
                    // Nameless entries are skipped; when a name repeats, the last token wins.
                    if (TextUtils.isEmpty(eventName)) {
                        continue;
                    }

                    eventTokens.put(eventName, eventToken);
                }

            } catch (JSONException e) {
                // A parse error stops the load partway; entries read before the error stay in the
                // map.
                e.printStackTrace();
            }

        }
    }

    private void loadEventTokensAsync(final Context context) {
        TaskExecutor.getInstance().runInBackground(new Runnable() {
            @Override
            public void run() {
                loadEventTokens(context);
            }
        });
    }

    public String getTransformedEventName(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return null;
        }

        // The lock is reentrant, so loadEventTokens can take it again from inside this block.
        synchronized (lock) {
            if (eventTokens.isEmpty()) {
                loadEventTokens(appContext);
            }
        }

        // Returns null for unknown names and "" for entries whose token is empty.
        String eventToken = eventTokens.get(eventName);
        LogHelper.i(TAG, "getTransformedEventName token=" + eventToken);
        return eventToken;
    }

    public void trackEvent(final String eventName, final Map<String, Object> eventAttributes) {
        trackEvent(eventName, eventAttributes, null);
    }

    public void trackEvent(final String eventName, final Map<String, Object> eventAttributes, final AdEventCallback adEventCallback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every SDK event goes out under the token configured for "sdk_event", with the
                // caller's attributes.
                String token = getTransformedEventName(SDK_EVENT);
                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent(AdjustPlatformFactory.class, token, eventAttributes, adEventCallback);
                } else {
                    LogHelper.e(TAG, "sdk_event token has not been config on the adjust platform! ");
                }
            }
        });
    }

    public void trackGameEvent(final String eventType, final String eventName, final Map<String, Object> data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 尝试通过事件名映射
                String token = getTransformedEventName(eventName);

                // 没有找到对应的token，则转向game_event
                if (TextUtils.isEmpty(token)) {
                    // Example: with no "level_up" entry, or one whose token is empty, the
                    // "game_event" token is used instead.
                    token = getTransformedEventName(GAME_EVENT);
                }

                if (!TextUtils.isEmpty(token)) {
                    AdPlatformManager.getInstance().trackEvent(AdjustPlatformFactory.class, token, data);
                } else {
                    LogHelper.e(TAG, String.format("%s or %s could not macth any adjust event token", eventName, GAME_EVENT));
                }
            }
        });
    }

}
