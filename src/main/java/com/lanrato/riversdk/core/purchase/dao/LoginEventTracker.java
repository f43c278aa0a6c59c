package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends a login event to the SDK's event tracking, with the fields of its JSON payload as the
 * event parameters.
 */
public class LoginEventTracker {

    private static final String TAG = "LoginEventTracker";

    /**
     * A payload that is not valid JSON is logged and the event is sent without parameters.
     */
    public static void track(Context context, String eventName, String jsonData) {
        Map<String, Object> params = new HashMap<>();
        if (StringUtils.isNotEmpty(jsonData)) {
            try {
                JSONObject json = new JSONObject(jsonData);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, json.opt(key));
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "track " + eventName + " bad data: " + e);
            }
        }
        RiverDataMonitor.getInstance().trackEvent(eventName, params);
    }
}
