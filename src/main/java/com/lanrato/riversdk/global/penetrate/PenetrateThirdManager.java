package com.lanrato.riversdk.global.penetrate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.business.BusinessCallUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 透传渠道数据: parameters a channel hands straight to the game are passed on, unchanged, to the
 * SDK's collect server.
 */
public class PenetrateThirdManager {

    public static final String TAG = "PenetrateThirdManager";

    public static final PenetrateThirdManager INSTANCE = new PenetrateThirdManager();

    /**
     * Where the passed-on data came from; the value is sent as "transparentType".
     */
    public enum PenetrateType {
        /** The data uri and extras of the intent that launched the game's activity. */
        INTENT("intent");

        private final String value;

        PenetrateType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private PenetrateThirdManager() {
    }

    /**
     * 检测是否存在渠道直接下发的参数: reads the launch intent's data uri (key "uri") and extras (each
     * value as text) into one JSON object and uploads it. An intent carrying neither sends nothing.
     */
    public void penetrateData(Activity activity) {
        LogHelper.d(TAG, "penetrateData activity=" + activity);
        // No activity or launch intent means nothing is read and nothing is sent.
        if (activity == null || activity.getIntent() == null) {
            return;
        }
        Intent intent = activity.getIntent();
        JSONObject data = new JSONObject();
        try {
            String uri = intent.getDataString();
            // An empty data string is left out instead of being sent as "".
            if (StringUtils.isNotEmpty(uri)) {
                data.put("uri", uri);
            }
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Every value becomes text. A null extra becomes "null", and an array gives
                    // its object text, not its elements. An extra keyed "uri" replaces the data
                    // uri put above.
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
        } catch (JSONException | RuntimeException e) {
            // An extras bundle that cannot be read (for example a class the SDK cannot load) is
            // skipped with whatever was read so far.
            LogHelper.w(TAG, "penetrateData read intent failed: " + e.getMessage());
        }
        // This also covers a read that failed before anything was stored.
        if (data.length() == 0) {
            LogHelper.i(TAG, "penetrateData no channel data");
            return;
        }
        // Passes the application context, so the upload holds on to no activity.
        BusinessCallUtil.penetrateThirdStatistic(activity.getApplicationContext(), PenetrateType.INTENT,
                data.toString(), new RequestCallback<JSONObject>() {
                    // The result is only logged; it never reaches the game and nothing is retried.
                    @Override
                    public void onSuccess(int statusCode, JSONObject result) {
                        LogHelper.i(TAG, "penetrateData upload success");
                    }

                    @Override
                    public void onFailure(int statusCode, String msg) {
                        LogHelper.w(TAG, "penetrateData upload failure msg=" + msg);
                    }

                    @Override
                    public void onError(int errorCode, String msg) {
                        LogHelper.w(TAG, "penetrateData upload error msg=" + msg);
                    }
                });
    }
}
