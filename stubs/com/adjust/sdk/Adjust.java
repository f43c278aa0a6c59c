// Stand-in for Adjust's com.adjust.sdk.Adjust: nothing is sent; a valid config starts it, no attribution is reported, events are logged and reported tracked.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Adjust {

    private static final String TAG = "Adjust";
    private static final String PREFS = "adjust_preferences";
    private static final String KEY_ADID = "adid";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> sessionCallbackParameters = new LinkedHashMap<>();

    private static AdjustConfig config;
    private static String adid;
    private static String pushToken;
    private static boolean resumed;

    private Adjust() {
    }

    /**
     * Starts with a valid config (app token, sandbox or production), once per process. No
     * attribution is reported: there is no attribution source here.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (config != null) {
            Log.w(TAG, "Adjust already initialized");
            return;
        }
        if (adjustConfig == null || !adjustConfig.isValid()) {
            Log.e(TAG, "AdjustConfig not initialized correctly");
            return;
        }
        config = adjustConfig;
        adid = loadAdid(adjustConfig.context);
        Log.i(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static String getSdkVersion() {
        // Adjust returns its real SDK version string here, while this stub always gives a fixed
        // marker.
        return "stand-in";
    }

    /**
     * The device id Adjust uses, made once per install; null before onCreate has started Adjust.
     */
    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    /**
     * Logs the event; once started, the succeeded listener gets the event's token and callback
     * parameters back as its JSON response. Before onCreate the event is dropped, as Adjust does.
     */
    public static void trackEvent(AdjustEvent event) {
        final OnEventTrackingSucceededListener listener;
        final AdjustEventSuccess success = new AdjustEventSuccess();
        synchronized (Adjust.class) {
            if (config == null) {
                Log.e(TAG, "Adjust not initialized, event dropped");
                return;
            }
            Map<String, String> parameters = new LinkedHashMap<>(sessionCallbackParameters);
            parameters.putAll(event.callbackParameters);
            Log.i(TAG, "trackEvent token=" + event.eventToken + " callbackParameters=" + parameters);
            JSONObject response = new JSONObject();
            try {
                response.put("event_token", event.eventToken);
                response.put("callback_params", new JSONObject(parameters));
            } catch (JSONException e) {
                Log.e(TAG, "trackEvent response: " + e);
            }
            success.message = "Event tracked";
            success.adid = adid;
            success.callbackId = event.callbackId;
            success.jsonResponse = response;
            listener = config.onEventTrackingSucceededListener;
        }
        if (listener != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinishedEventTrackingSucceeded(success);
                }
            });
        }
    }

    private static String loadAdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ADID, null);
        if (id == null) {
            // This stub makes the adid locally as a hyphen-free random UUID and keeps it in
            // preferences, while Adjust gets it from its backend.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ADID, id).apply();
        }
        return id;
    }
}
