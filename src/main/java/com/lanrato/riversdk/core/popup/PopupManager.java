/*
 * Decides when a server-configured popup may be shown for a game event or a TCA action id, and
 * records each show. A config arrives as JSON through showPopup or the deprecated fetch path, is
 * parsed into PopupConfig, and its ads' event names are gathered into eventNames. checkShowPopup
 * (event mode) or tcaPopupWindowByActionId (TCA mode) then passes the config, blocking rules,
 * time-window matching and a 5-second throttle before handing off to the subclass's showPopupView.
 * When onPopupWindowFinished is called, it updates the daily count, hide days and last popup time
 * stored through PreferenceUtils, reports the show, and may schedule an automatic close.
 */
package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TimeUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PopupManager {
    public static final String TAG = "PopupManager";
    public static final String POPUP_WEBVIEW_TAG = "TAG_POPUP_WBVIEW";

    /**
     * Storage name under which the daily count, the last popup time and the hide days are all
     * kept.
     */
    private static final String SP_STORAGE_NAME = "RIVERSDK_POPUP_SP_STORAGE";
    public static final String SDK_POPUP_KEY = "sdkPopup";
    public static final String ADD_SERVER_EVENT = "add_server";
    public static final String CHECKED = "checked";
    public static final String DAYS_KEY = "days";
    public static final String POPUP_IDS_KEY = "popupIds";
    public static final String POPUP_EVENT_KEY = "popupEvent";
    public static final String AD_LIST_KEY = "adList";
    public static final long TRIGGER_INTERVAL_MILLIS = 5000;//两次触发之间的最小间隔（毫秒），避免连续调用

    /**
     * In-memory time of the last accepted trigger, used only for the TRIGGER_INTERVAL_MILLIS
     * throttle; it starts at 0 so the first trigger passes, and it is separate from the persisted
     * last popup time.
     */
    private long lastPopupTime;

    /**
     * Current parsed config; null until a config is applied or after clearConfig, and both trigger
     * methods return early while it is null.
     */
    private PopupConfig config;
    /**
     * Event of the last accepted trigger; getPopupInfo and onPopupWindowFinished read it later to
     * rebuild the matched ads.
     */
    private String currentEventName;
    private String eventValue;
    /**
     * Set only by tcaPopupWindowByActionId; when non-empty, isAdMatched compares action ids
     * instead of event names.
     */
    private String tcaActionId;

    /**
     * Bound to the main looper, so the auto-dismiss task runs on the UI thread and trackVisit can
     * cancel it.
     */
    private Handler handler;
    //下发的弹屏配置JSON字符串
    private String configJson;
    //客户端要监听的事件
    private final Set<String> eventNames = new HashSet<>();

    public PopupManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Returns true when any of three persisted limits forbids a popup: the daily count is reached,
     * too little time has passed since the last popup, or the user's hide period is still running.
     * All are measured from the stored last popup time, which stays 0 until the first
     * onPopupWindowFinished, making deltaTime very large before any show.
     */
    private boolean isPopupBlocked(Context context) {
        long lastPopupDataTime = getLastPopupTime(context);
        long deltaTime = System.currentTimeMillis() - lastPopupDataTime;
        // Whole hours elapsed, by integer division; e.g. a delta of 7,199,000 ms gives 1. This
        // value is what is compared with getShowInterval.
        int showIntervalDay = (int) (deltaTime / (1000 * 3600));

        int showTimes = getDailyShowCount(context);
        if (showTimes >= config.getMaxTimesInDay()) {
            // 超过当天最大显示次数，不能显示！
            LogHelper.w(TAG, "超过当天最大显示次数，不能显示！");
            return true;
        }
        if (showIntervalDay < config.getShowInterval()) {
            // 两次触发显示的时机小于限制时机，不能显示！
            LogHelper.w(TAG, "两次触发显示的时机小于限制时机，不能显示！");
            return true;
        }

        int hideDays = getHideDays(context);
        // Multiplying by a long literal keeps the product in long range; e.g. 3 hide days give
        // 259,200,000 ms, so a trigger 2 days after the last popup is still blocked.
        if (hideDays > 0 && deltaTime < hideDays * 86400000L) {
            LogHelper.w(TAG, "用户选择了隐藏，近" + hideDays + "天内隐藏，不能显示！");
            return true;
        }

        return false;
    }

    /**
     * Resets the count to 0 when TimeUtils.isValidTimestamp rejects the stored last popup time,
     * otherwise keeps it. Called after each new config so isPopupBlocked reads a count for the
     * current period.
     */
    private void initDailyShowCount(Context context) {
        long lastPopupDataTime = getLastPopupTime(context);
        boolean isNextDay = TimeUtils.isValidTimestamp(lastPopupDataTime);
        if (!isNextDay) {// 跨天了，重置每天弹窗次数
            saveDailyShowCount(context, 0);
        }
    }

    /**
     * Reads the old last popup time, so it must run before saveLastPopupTime replaces it; a
     * rejected timestamp restarts the count at 1 instead of adding to the old value.
     */
    private void incrementDailyShowCount(Context context) {
        boolean isNextDay = TimeUtils.isValidTimestamp(getLastPopupTime(context));
        if (isNextDay) {
            int showTimesInDay = getDailyShowCount(context);
            saveDailyShowCount(context, showTimesInDay + 1);
        } else {
            saveDailyShowCount(context, 1);
        }
    }

    /**
     * Parses a response whose sdkPopup field holds the config as a string. Neither this nor
     * applyPopupConfig clears eventNames, so names accumulate across configs until clearConfig. A
     * parse error leaves the previous config and names as they were.
     */
    @Deprecated
    public void loadPopupConfig(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            String jsonString = jsonObject.optString(SDK_POPUP_KEY);
            PopupConfig config = GsonUtil.getInstance().fromJson(jsonString, PopupConfig.class);
            this.config = config;
            configJson = jsonString;
            //收集客户端要监听的事件
            if (config != null && config.getAdInfoList() != null) {
                for (PopupAdInfo info : config.getAdInfoList()) {
                    this.eventNames.add(info.getEventName());
                }
            }
        } catch (JsonSyntaxException | JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Collects the product id and the logged-in account, user and role fields into one Bundle
     * under fixed keys.
     */
    public Bundle buildBaseBundle() {
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String userName = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();
        Bundle baseBundle = new Bundle();
        baseBundle.putString("gameId", gameId);
        baseBundle.putString("loginAccount", userName);
        baseBundle.putString("uid", userId);
        baseBundle.putString("roleId", roleId);
        baseBundle.putString("roleLevel", roleLevel);
        baseBundle.putString("serverId", serverId);
        baseBundle.putString("roleName", roleName);
        return baseBundle;
    }

    /**
     * Same as {@link #buildBaseBundle()}.
     */
    public Bundle buildBundle() {
        return buildBaseBundle();
    }

    /**
     * 清除旧的配置
     */
    public void clearConfig() {
        this.config = null;
        this.configJson = null;
        this.eventNames.clear();
    }

    /**
     * 应用新的SDK配置
     */
    public void applyPopupConfig(JSONObject data) {
        // data must be non-null; showPopup checks this before calling. The raw JSON is kept in
        // configJson because getPopupInfo filters adList from it rather than from the parsed
        // object.
        try {
            String jsonString = data.toString();
            PopupConfig config = GsonUtil.getInstance().fromJson(jsonString, PopupConfig.class);
            this.config = config;
            this.configJson = jsonString;
            if (config != null && config.getAdInfoList() != null) {
                //收集监听的事件Key
                for (PopupAdInfo info : config.getAdInfoList()) {
                    this.eventNames.add(info.getEventName());
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the user and role fields to the enterServer endpoint and, when the response's result
     * is 1, loads the returned config, resets the daily count if needed and at once checks the
     * add_server event. Errors and other result codes are only logged.
     */
    @Deprecated
    public void fetchPopupConfig(Activity activity) {
        final Context appContext = activity.getApplicationContext();
        LogHelper.i(TAG, "getPopupConfig");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String userName = UserInfoStore.getInstance().getLoginAccount();
        String userId = UserInfoStore.getInstance().getUserId();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        String roleName = UserInfoStore.getInstance().getRoleName();

        Bundle params = new Bundle();
        params.putString("gameId", gameId);
        params.putString("loginAccount", userName);
        params.putString("uid", userId);
        params.putString("roleId", roleId);
        params.putString("roleLevel", roleLevel);
        params.putString("serverId", serverId);
        params.putString("roleName", roleName);

        RequestEntity requestEntity = RequestEntity.obtain(params);
        String url = DiagnosisConfig.getInstance().getUrl(7, "sdkInit/enterServer");

        ResultCallback<JSONObject> callback = new ResultCallback<JSONObject>() {

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "getPopupConfig error :" + error);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                String resultStr = paramObject == null ? "null" : paramObject.toString();
                LogHelper.w(TAG, "getPopupConfig callbackSuccess result:" + resultStr);
                if (paramObject != null) {
                    int ret = paramObject.optInt("result");
                    if (ret == 1) {
                        String data = paramObject.optString("data");
                        loadPopupConfig(data);
                        // Runs before checkShowPopup so the blocking check sees a count already
                        // reset for the new period.
                        initDailyShowCount(appContext);
                        checkShowPopup(activity, ADD_SERVER_EVENT);
                    } else {
                        LogHelper.i(TAG, "getPopupConfig Success,But invalid!");
                    }
                }
            }
        };

        DoRequestUtil.getInstance().postWithProgress(appContext, url, requestEntity, false, callback);
    }

    /**
     * 获取下发的广告配置
     *
     * @return String
     */
    public String getPopupInfo() {
        // Rebuilds the config JSON keeping only the ads that match the last trigger's event or
        // action id and lie within their time window; other top-level fields pass through
        // unchanged. Any exception, such as a config without adList, yields an empty string.
        try {
            JSONObject jsonObject = new JSONObject(this.configJson);
            JSONArray adList = jsonObject.getJSONArray(AD_LIST_KEY);
            List<JSONObject> matchList = new ArrayList<>();
            for (int i = 0; i < adList.length(); i++) {
                JSONObject adInfo = adList.getJSONObject(i);
                // Each entry is parsed to PopupAdInfo only for matching; the original JSONObject
                // is what is kept, so fields PopupAdInfo does not map are preserved.
                PopupAdInfo popupAdInfo = GsonUtil.getInstance().fromJson(adInfo.toString(), PopupAdInfo.class);
                //判断当前广告是否生效
                if (isAdMatched(this.currentEventName, this.tcaActionId, popupAdInfo)) {
                    //追加生效的广告信息
                    matchList.add(adInfo);
                }
            }
            jsonObject.put(AD_LIST_KEY, new JSONArray(matchList));
            LogHelper.d(TAG, "deliverPopupConfig=" + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    public int getDailyShowCount(Context context) {
        return PreferenceUtils.getInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", 0);
    }

    private long getLastPopupTime(Context context) {
        return PreferenceUtils.getLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", 0L);
    }

    public void saveDailyShowCount(Context context, int showTimesInDay) {
        PreferenceUtils.putInt(context, SP_STORAGE_NAME, "PREF_WINDOW_SHOW_NUM_IN_DAY", showTimesInDay);
    }

    /**
     * 设置弹屏配置，data为空时清空旧配置
     */
    public void showPopup(Activity activity, JSONObject data) {
        // Nothing is displayed here: a null data clears the config, a non-null one replaces it and
        // resets the daily count when needed. Display happens only through the trigger methods.
        LogHelper.d(TAG, "showPopup activity=" + activity + " data=" + data);
        if (data == null) {
            //需要清空老的配置
            clearConfig();
        } else {
            applyPopupConfig(data);
            initDailyShowCount(activity.getApplicationContext());
        }
    }

    /**
     * Implemented by subclasses to present the popup; called after all checks pass and after
     * currentEventName is set.
     */
    public abstract void showPopupView(Context context, PopupConfig popupWindowConfig);

    /**
     * Called from onPopupWindowFinished with the current activity; passing a PopupConfig selects
     * this overload over the JSONObject one.
     */
    public abstract void showPopup(Activity activity, PopupConfig popupWindowConfig);

    /**
     * Launches the given intent as a transparent, toolbar-less web window that finishes on back,
     * but only when gameActivity is still the current activity per RiverSDKApplicationProxy.
     * overridePendingTransition must follow startActivity for the enter and hide animations to
     * apply.
     */
    public static void showWebviewWindow(Activity gameActivity, Intent intent, String url) {
        if (intent == null) {
            LogHelper.w(TAG, "webviewIntent is Null. cant show popup window!");
            return;
        }
        if (RiverSDKApplicationProxy.getCurrentActivity() != gameActivity) {
            LogHelper.w(TAG, "current activity is not the game activity. cant show popup window!");
            return;
        }
        WebviewOptions options = new WebviewOptions();
        options.setTransparent(true);
        options.setBackToFinish(true);
        options.setHideToolbar(true);
        options.setExitAnimId(ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim"));
        Bundle bundle = new Bundle();
        bundle.putParcelable("WEBVIEW_OPTIONS", options);
        bundle.putString("URL", url);

        intent.putExtras(bundle);
        intent.putExtra("URL_PRELOADED", true);//标记url已预加载
        intent.putExtra("WEBVIEW_TAG", POPUP_WEBVIEW_TAG);
        gameActivity.startActivity(intent);
        gameActivity.overridePendingTransition(ResourceUtils.getAnimId(gameActivity, "r1_webview_enter_anim"), ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim"));
    }

    /**
     * Event-mode trigger; configs in TCA mode are rejected here. Config, event, ad list and link,
     * stored limits and matching are checked in that order, and the throttle last, so a blocked or
     * unmatched call does not move lastPopupTime.
     */
    public void checkShowPopup(Activity activity, String eventName) {
        if (this.config == null || this.config.isTcaMode() || eventName == null) {
            LogHelper.w(TAG, "checkShowPopup 返回的弹屏配置为空、不合法或者eventName为空！");
            return;
        }
        //判断下埋的点是否在当前监听的事件内
        if (!eventNames.contains(eventName)) {
            LogHelper.w(TAG, "checkShowPopup eventName:" + eventName + " 不在配置的列表内！");
            return;
        }

        List<PopupAdInfo> adInfos = this.config.getAdInfoList();
        if (adInfos == null || adInfos.isEmpty() || TextUtils.isEmpty(config.getPopupLink())) {
            LogHelper.w(TAG, "checkShowPopup 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        if (isPopupBlocked(activity)) {
            return;
        }
        // An empty action id makes isAdMatched compare event names.
        List<PopupAdInfo> infos = filterAdInfos(eventName, "");
        if (infos.isEmpty()) {
            LogHelper.w(TAG, "checkShowPopup eventName：" + eventName + " 没有匹配到广告！");
            return;
        }
        // E.g. a trigger 3,000 ms after the previous accepted one is dropped; one 5,000 ms or more
        // after passes.
        long diffTime = System.currentTimeMillis() - this.lastPopupTime;
        if (diffTime < TRIGGER_INTERVAL_MILLIS) {
            //上次触发时间和当前时间间隔太短，舍弃本次触发
            return;
        }

        // These fields are read later by onPopupWindowFinished and getPopupInfo, so they
        // must be set before the view is shown.
        this.currentEventName = eventName;
        trackPreloadEvent(eventName, infos);
        showPopupView(activity, this.config);
        this.lastPopupTime = System.currentTimeMillis();
    }

    /**
     * TCA-mode trigger; ads match on actionId and time window only, yet filterAdInfos still
     * returns nothing for an empty eventName, and eventName is reported in tracking. eventValue
     * and tcaActionId are stored so onPopupWindowFinished can report them.
     */
    public void tcaPopupWindowByActionId(Activity activity, String actionId, String eventName, String eventValue) {
        if (this.config == null || !this.config.isTcaMode() || actionId == null) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 返回的弹屏配置为空、不合法或者tcaActionId为空！");
            return;
        }

        List<PopupAdInfo> adInfos = this.config.getAdInfoList();
        if (adInfos == null || adInfos.isEmpty() || TextUtils.isEmpty(config.getPopupLink())) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId 没有AdInfo广告信息或者弹屏链接popupLink为空！");
            return;
        }

        if (isPopupBlocked(activity)) {
            return;
        }
        List<PopupAdInfo> infos = filterAdInfos(eventName, actionId);
        if (infos.isEmpty()) {
            LogHelper.w(TAG, "tcaPopupWindowByActionId eventName：" + eventName + " 或 tcaActionId：" + actionId + " 没有匹配到广告！");
            return;
        }
        long diffTime = System.currentTimeMillis() - this.lastPopupTime;
        if (diffTime < TRIGGER_INTERVAL_MILLIS) {
            //上次触发时间和当前时间间隔太短，舍弃本次触发
            return;
        }

        this.currentEventName = eventName;
        this.eventValue = eventValue;
        this.tcaActionId = actionId;
        trackPreloadEvent(eventName, infos);
        showPopupView(activity, this.config);
        this.lastPopupTime = System.currentTimeMillis();
    }

    /**
     * Reports a preload_window event with the matched popup ids; eventValue and tcaActionId are
     * added only when non-empty, so they carry whatever the last TCA trigger stored.
     */
    private void trackPreloadEvent(String popupEvent, List<PopupAdInfo> infos) {
        Map<String, Object> map = new HashMap<>();
        map.put(POPUP_EVENT_KEY, popupEvent);
        if (StringUtils.isNotEmpty(this.eventValue)) {
            map.put("popupEventValue", this.eventValue);
        }
        if (StringUtils.isNotEmpty(this.tcaActionId)) {
            map.put("popupTcaActionId", this.tcaActionId);
        }
        map.put("popupIds", joinPopupIds(infos));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", map);
    }

    /**
     * Joins ids with a bar; e.g. ids A, B and C give A|B|C, one id gives just that id, and no ads
     * give an empty string.
     */
    private String joinPopupIds(List<PopupAdInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append(infos.get(0).getPopupId());
        if (infos.size() > 1) {
            for (int i = 1; i < infos.size(); i++) {
                sb.append("|").append(infos.get(i).getPopupId());
            }
        }
        return sb.toString();
    }

    /**
     * A null or empty eventName returns an empty list even in TCA mode. Assumes config and its ad
     * list are non-null, which both triggers check first.
     */
    private List<PopupAdInfo> filterAdInfos(String eventName, String actionId) {
        List<PopupAdInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(eventName)) {
            return list;
        }
        for (PopupAdInfo adInfo : this.config.getAdInfoList()) {
            if (isAdMatched(eventName, actionId, adInfo)) {
                list.add(adInfo);
            }
        }
        return list;
    }

    /**
     * Both bounds are exclusive: an ad is live only strictly after its start and strictly before
     * its end time in milliseconds. A non-empty actionId takes priority over eventName; otherwise
     * eventName must be non-null.
     */
    private boolean isAdMatched(String eventName, String actionId, PopupAdInfo popupAdInfo) {
        long now = System.currentTimeMillis();
        boolean inTime = now > popupAdInfo.getAdStartTime() && now < popupAdInfo.getAdEndTime();
        if (StringUtils.isNotEmpty(actionId)) {
            return actionId.equals(popupAdInfo.getTcaActionId()) && inTime;
        } else {
            return eventName.equals(popupAdInfo.getEventName()) && inTime;
        }
    }

    /**
     * Records a shown popup and reports it. The count is incremented before the new time is saved
     * because incrementDailyShowCount judges the period from the previous timestamp. Each show
     * resets hide days to 0, so a hide choice lasts only until the next show.
     */
    public void onPopupWindowFinished(final Context context, final SDKWebView webView) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        // 显示次数加1
        incrementDailyShowCount(context);
        // 重置隐藏天数
        saveHideDays(context, 0);
        // 记录显示时间
        saveLastPopupTime(context, System.currentTimeMillis());
        Map<String, Object> map = new HashMap<>();
        map.put(POPUP_EVENT_KEY, this.currentEventName);
        if (StringUtils.isNotEmpty(this.eventValue)) {
            map.put("popupEventValue", this.eventValue);
        }
        if (StringUtils.isNotEmpty(this.tcaActionId)) {
            map.put("popupTcaActionId", this.tcaActionId);
        }
        // Recomputes the matched ids from the stored trigger fields, so ads whose window ended
        // since the trigger are left out.
        map.put("popupIds", joinPopupIds(filterAdInfos(this.currentEventName, this.tcaActionId)));
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", map);
        showPopup(RiverSDKApplicationProxy.getCurrentActivity(), config);
        // 是否自动关闭窗口
        if (config.getAutoDismiss() > 0) {
            // getAutoDismiss is in seconds; e.g. 5 schedules the close after 5,000 ms. trackVisit
            // removes all pending handler tasks, which cancels this close.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The web view's context is cast to MutableContextWrapper, and its base
                    // Activity is finished only if CommonUtils.isValidActivityContext accepts the
                    // wrapper.
                    MutableContextWrapper mutableContext = (MutableContextWrapper) webView.getContext();
                    if (CommonUtils.isValidActivityContext(mutableContext)) {
                        ((Activity) mutableContext.getBaseContext()).finish();
                    }
                }
            }, config.getAutoDismiss() * 1000);
        }
    }

    /**
     * Reports a visit with the fields of the given JSON object as event parameters, then cancels
     * any pending auto-dismiss. Invalid JSON is caught and printed before the cancel, leaving a
     * scheduled close in place.
     */
    public void trackVisit(String customTrack) {
        Map params;
        try {
            params = GsonUtil.getInstance().fromJson(customTrack, Map.class);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", params);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves days whether or not checked is set; only the tracking event depends on it.
     * isPopupBlocked then blocks popups until days times 24 hours after the stored last popup
     * time.
     */
    public void setHideWithinDays(Context context, boolean checked, int days, String popupIds, String popupEvent) {
        if (checked) {
            int popupDailyShowCount = getDailyShowCount(context);
            Map<String, Object> params = new HashMap<>();
            params.put("show_times_in_a_day", popupDailyShowCount);
            params.put("hide_days", days);
            params.put("popupIds", popupIds);
            params.put("popupEvent", popupEvent);
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", params);
        }
        saveHideDays(context, days);
    }

    /**
     * Written only by onPopupWindowFinished; isPopupBlocked and the daily-count methods all
     * measure from this value.
     */
    private void saveLastPopupTime(Context context, long timeStamp) {
        PreferenceUtils.putLong(context, SP_STORAGE_NAME, "PREF_LAST_POPUP_TIME", timeStamp);
    }

    public void saveHideDays(Context context, int days) {
        PreferenceUtils.putInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", days);
    }

    public int getHideDays(Context context) {
        return PreferenceUtils.getInt(context, SP_STORAGE_NAME, "PREF_HIDE_DAYS", 0);
    }
}
