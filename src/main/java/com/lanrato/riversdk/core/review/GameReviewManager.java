package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.review.view.DialogParams;
import com.lanrato.riversdk.dialog.DialogManager;

import org.json.JSONObject;

/**
 * The app review prompt. The server's "appScore" config (set at enter server) is kept on the
 * device until the user has answered the prompt (removeLocalConfig). A plain config (trigger mode
 * 0) shows the prompt when its event is tracked; a TCA config (trigger mode 1) when its TCA point
 * fires. When the prompt is shown, its time and event are kept and sent with the next config
 * request (getSDKReviewConfigParams).
 */
public class GameReviewManager {
    public static final String TAG = "GameReviewManager";

    private static final String SP_STORAGE_NAME = "RIVERSDK_REVIEW_SP_STORAGE";
    private static final String PREF_REVIEW_CONFIG = "PREF_REVIEW_CONFIG";
    private static final String PREF_REVIEW_SHOW_TIME = "PREF_REVIEW_SHOW_TIME";
    private static final String PREF_REVIEW_SHOW_EVENT = "PREF_REVIEW_SHOW_EVENT";

    private static final int TRIGGER_MODE_TCA = 1;

    /**
     * volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile GameReviewManager instance;

    private DialogParams config;

    private ReviewDialogListener reviewDialogListener;

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    /**
     * Keeps the server's review config, in memory and on the device. A null or unreadable config
     * is ignored.
     */
    public synchronized void setSDKReviewConfig(Context context, JSONObject scoreInfo) {
        LogHelper.d(TAG, "setSDKReviewConfig scoreInfo=" + scoreInfo);
        if (scoreInfo == null) {
            return;
        }
        // Parsed first, so unreadable JSON replaces neither the config in memory nor the one on
        // the device.
        DialogParams params = parse(scoreInfo.toString());
        if (params == null) {
            return;
        }
        this.config = params;
        // The raw JSON is kept, and getConfig parses it again after a process restart.
        PreferenceUtils.putString(context.getApplicationContext(), SP_STORAGE_NAME, PREF_REVIEW_CONFIG, scoreInfo.toString());
    }

    private static DialogParams parse(String json) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.getGson().fromJson(json, DialogParams.class);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse review config failed e=" + e);
            return null;
        }
    }

    /**
     * The config in memory, else the one kept on the device.
     */
    private synchronized DialogParams getConfig(Context context) {
        // Nothing is kept on the device when the stored value is "", which parses to null. So
        // config stays null and the device is read again on each call. A null context returns null
        // while nothing is in memory.
        if (config == null && context != null) {
            config = parse(PreferenceUtils.getString(context.getApplicationContext(), SP_STORAGE_NAME, PREF_REVIEW_CONFIG, ""));
        }
        return config;
    }

    /**
     * Drops the kept config, so the prompt is not shown again until the server sends a new one.
     */
    public synchronized void removeLocalConfig(Context context) {
        LogHelper.d(TAG, "removeLocalConfig");
        // Cleared in memory too, otherwise getConfig would go on returning the cached config.
        config = null;
        if (context != null) {
            PreferenceUtils.remove(context.getApplicationContext(), SP_STORAGE_NAME, PREF_REVIEW_CONFIG);
        }
    }

    /**
     * The review state sent with the config request: when the prompt was last shown (epoch
     * milliseconds, "" if never) and for which event.
     */
    public Bundle getSDKReviewConfigParams() {
        Bundle bundle = new Bundle();
        Context context = RiverSDKApplicationProxy.getContext();
        // Without a context the prompt is reported as never shown.
        long showTime = context == null ? 0L : PreferenceUtils.getLong(context, SP_STORAGE_NAME, PREF_REVIEW_SHOW_TIME, 0L);
        String showEvent = context == null ? "" : PreferenceUtils.getString(context, SP_STORAGE_NAME, PREF_REVIEW_SHOW_EVENT, "");
        // 0 means never shown and is sent as "", not "0".
        bundle.putString("appScoreShowTime", showTime > 0 ? String.valueOf(showTime) : "");
        bundle.putString("appScoreShowEvent", showEvent);
        return bundle;
    }

    /**
     * Records that the prompt was shown now for this event.
     */
    public void reportReviewDialogShow(Context context, String eventName, String eventValue) {
        LogHelper.d(TAG, "reportReviewDialogShow eventName=" + eventName + " eventValue=" + eventValue);
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Kept under their own keys, so removeLocalConfig does not clear them and they are still
        // sent with the next config request.
        PreferenceUtils.putLong(appContext, SP_STORAGE_NAME, PREF_REVIEW_SHOW_TIME, System.currentTimeMillis());
        PreferenceUtils.putString(appContext, SP_STORAGE_NAME, PREF_REVIEW_SHOW_EVENT, StringUtils.checkEmpty(eventName));
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    public ReviewDialogListener getReviewDialogListener() {
        return reviewDialogListener;
    }

    /**
     * A tracked event: shows the prompt when the kept config is a plain one for this event.
     */
    public void checkShowReviewDialog(Activity activity, String eventName, String eventValue) {
        DialogParams params = getConfig(activity);
        // A TCA config never shows on tracked events. A plain one shows only on an exact,
        // case-sensitive event name match.
        if (params == null || params.getTriggerMode() == TRIGGER_MODE_TCA || StringUtils.isEmpty(eventName)
                || !eventName.equals(params.getEventName())) {
            return;
        }
        show(activity, params, eventName, eventValue);
    }

    /**
     * A TCA point fired: shows the prompt when the kept config is a TCA one.
     */
    public void tcaShowReviewDialog(Activity activity, String eventName, String eventValue) {
        DialogParams params = getConfig(activity);
        // The event name is not compared here, so any TCA point shows the TCA prompt.
        if (params == null || params.getTriggerMode() != TRIGGER_MODE_TCA) {
            LogHelper.w(TAG, "tcaShowReviewDialog no TCA review config");
            return;
        }
        show(activity, params, eventName, eventValue);
    }

    private void show(Activity activity, DialogParams params, String eventName, String eventValue) {
        if (!CommonUtils.isValidActivity(activity)) {
            LogHelper.w(TAG, "show review dialog skipped: the activity is not valid");
            return;
        }
        // This changes the cached config object itself. The JSON kept on the device is unchanged
        // and does not hold the event.
        params.setEventName(eventName);
        params.setEventValue(eventValue);
        DialogManager.getInstance().showGameReview(activity, params);
    }

    /**
     * Opens a page for the user (a dislike's page); the platform layer decides how.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String url);
    }
}
