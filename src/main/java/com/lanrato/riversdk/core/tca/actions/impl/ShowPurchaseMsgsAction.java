/*
 * Keeps, in memory, the set of game event names that should bring up the store's in-app messages.
 * The set is replaced whole on every load. init fills it from the saved string.
 * initFromRemoteConfig replaces it with the fetched string and saves that string for the next
 * init. showInAppMessages only checks membership, so any event seen before either load shows
 * nothing.
 */
package com.lanrato.riversdk.core.tca.actions.impl;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.purchase3.PurchaseBusinessFactory;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;

/**
 * 在指定的游戏事件发生时展示商店的应用内消息（如支付方式失效提醒）。
 * 事件列表来自 Firebase Remote Config 的 "showPurchaseMsg"（JSON 字符串数组，如 ["add_server"]），
 * 每次拉取后保存在本地，init 时读回。没有 TCA 触发器处理的事件会交给 showInAppMessages。
 */
public class ShowPurchaseMsgsAction {

    private static final String TAG = "ShowPurchaseMsgsAction";

    public static final ShowPurchaseMsgsAction INSTANCE = new ShowPurchaseMsgsAction();

    // Remote Config 中事件列表的键，与 tca 动作名相同
    private static final String CONFIG_KEY = "showPurchaseMsg";
    private static final String SP_STORAGE_NAME = "RIVERSDK_PURCHASE_MSG_SP_STORAGE";
    private static final String PREF_EVENTS = "PREF_SHOW_PURCHASE_MSG_EVENTS";

    /**
     * A concurrent set, so showInAppMessages can check it while a load replaces it on another
     * thread. Duplicate names collapse, and the check matches the exact text.
     */
    private final Set<String> events = new CopyOnWriteArraySet<>();

    private ShowPurchaseMsgsAction() {
    }

    /**
     * 读取上次保存的事件列表
     */
    public void init(Context appContext) {
        if (appContext == null) {
            return;
        }
        // The default "" means that when nothing was saved yet, the set stays empty.
        String saved = PreferenceUtils.getString(appContext, SP_STORAGE_NAME, PREF_EVENTS, "");
        applyEvents(saved);
        LogHelper.i(TAG, "init events:" + events);
    }

    /**
     * 用 Remote Config 中的值替换并保存事件列表；值为空表示不在任何事件上展示
     */
    public void initFromRemoteConfig(FirebaseRemoteConfig remoteConfig) {
        if (remoteConfig == null) {
            return;
        }
        String value = remoteConfig.getString(CONFIG_KEY);
        applyEvents(value);
        // When the proxy has no context yet, the new list holds only for this run, and the next
        // init reads the older saved value.
        Context context = RiverSDKApplicationProxy.getContext();
        if (context != null) {
            // The raw string is saved even if it fails to parse, so the next init parses it again
            // and ends with the same empty set.
            PreferenceUtils.putString(context, SP_STORAGE_NAME, PREF_EVENTS, value == null ? "" : value);
        }
        LogHelper.i(TAG, "initFromRemoteConfig events:" + events);
    }

    /**
     * 事件在列表中时，请求当前支付业务展示应用内消息（仅 Google Play 有效）
     */
    public void showInAppMessages(Activity activity, String eventType, String eventName) {
        // Checked before the activity, so events not in the set cost only a set lookup.
        if (StringUtils.isEmpty(eventName) || !events.contains(eventName)) {
            return;
        }
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        LogHelper.i(TAG, "showInAppMessages eventType=" + eventType + " eventName=" + eventName);
        try {
            // Any exception from the purchase business is logged here and never reaches the
            // caller.
            PurchaseBusinessFactory.getBusiness().showInAppMessages(activity);
        } catch (Exception e) {
            LogHelper.e(TAG, "showInAppMessages error:" + e.getMessage());
        }
    }

    private void applyEvents(String value) {
        // Cleared first, so an empty value or a JSONArray that fails to parse leaves no events
        // rather than the previous list. Empty entries are skipped, so ["add_server", ""] gives
        // only add_server.
        events.clear();
        if (StringUtils.isEmpty(value)) {
            return;
        }
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                String eventName = array.optString(i);
                if (StringUtils.isNotEmpty(eventName)) {
                    events.add(eventName);
                }
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "parse events error:" + e.getMessage());
        }
    }
}
