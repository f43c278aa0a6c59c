/*
 * Turns SDK monitoring calls into analytics events sent through an IRiverDataAnalytics. When they
 * report, the IEventHandler methods all follow one path: addPublicParams adds shared user, game
 * and time fields, Gson serializes the map, and that JSON string becomes the only value of a new
 * map under one key. That map goes with a fixed or caller-given event name to trackEvent(Context,
 * ...). State persists between calls: setPurchaseInfo arms a one-shot purchase-failure report, and
 * setAuthType picks the key for login failures. Several methods add fields to the caller's map in
 * place.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class TrackEventHandler implements IEventHandler {

    public static final String TAG = TrackEventHandler.class.getSimpleName();

    /**
     * Set by setPurchaseInfo and never cleared here; read by trackPurchaseFailEvent and
     * addPurchaseParams.
     */
    private PurchaseInfo mPurchaseInfo;
    private IRiverDataAnalytics mRiverDataAnalytics;
    /**
     * Passed to toEventKey by trackAuthFailEvent, so it must be set before a login failure is
     * reported.
     */
    private UserType authType;
    /**
     * True from setPurchaseInfo until one failure report is sent, so each purchase yields at most
     * one custom_purchase_failed event.
     */
    private boolean isPurchasing;
    /**
     * Used for every event built here; the Context argument of the public trackEvent overload
     * matters only when that overload is called directly.
     */
    private Context mContext;

    public TrackEventHandler(final Context context, IRiverDataAnalytics riverDataAnalytics) {
        this.mContext = context;
        this.mRiverDataAnalytics = riverDataAnalytics;
    }

    /**
     * Single exit to the analytics backend; with no IRiverDataAnalytics the event is dropped.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> eventValue) {
        if (null != mRiverDataAnalytics) {
            mRiverDataAnalytics.trackEvent(context, eventName, eventValue);
        }
    }


    @Override
    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.mPurchaseInfo = purchaseInfo;
        isPurchasing = true;
    }

    @Override
    public void setAuthType(UserType authType) {
        this.authType = authType;
    }

    /**
     * 统计支付失败事件
     */
    public void trackPurchaseFailEvent(Map<String, Object> eventMap) {
        // 正在支付
        if (isPurchasing) {
            // isReward 为 "1" 属于补发商品，不做打点
            if (mPurchaseInfo != null && !"1".equals(mPurchaseInfo.isReward())) {
                // 添加公用参数和支付参数
                addPublicParams(eventMap);
                // Purchase fields are added after the public fields, into the caller's map.
                addPurchaseParams(eventMap);
                Gson gson = new Gson();
                String jsonStr = gson.toJson(eventMap);
                // The store name becomes the event key, so failures from different stores are kept
                // apart; a null or empty value falls back to googlePlay.
                String store = SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");
                if (TextUtils.isEmpty(store)) {
                    store = "googlePlay";
                }
                Map<String, Object> eventData = new HashMap<String, Object>();
                eventData.put(store, jsonStr);
                LogHelper.i(TAG, "trackPurchaseFailEvent eventKey=" + store + ", eventValue=" + jsonStr);
                trackEvent(mContext, "custom_purchase_failed", eventData);
                // Cleared only after a report is sent; if mPurchaseInfo is null or a reward item,
                // the flag stays set and a later call can still report.
                isPurchasing = false;
            }
        }
    }

    @Override
    public void trackAuthFailEvent(Map<String, Object> eventMap) {
        // 根据登录类型获取事件key
        String authKey = toEventKey(authType);
        // An empty key, from a login type toEventKey does not map, means no event is sent.
        if (!TextUtils.isEmpty(authKey)) {
            addPublicParams(eventMap);
            Gson gson = new Gson();
            String jsonStr = gson.toJson(eventMap);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(authKey, jsonStr);
            LogHelper.i(TAG, "trackAuthFailEvent eventKey=" + authKey + ", eventValue=" + jsonStr);
            trackEvent(mContext, "custom_login_failed", eventData);
        }
    }

    @Override
    public void trackWebErrorEvent(String errorUrl, String description, int code) {
        Gson gson = new Gson();
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("url", errorUrl);
        reportMap.put("description", description);
        // Put as an int, so Gson writes code as a JSON number.
        reportMap.put("code", code);
        // Public fields are added after url, description and code, so a shared field with the same
        // name would replace them.
        addPublicParams(reportMap);
        String jsonStr = gson.toJson(reportMap);
        Map<String, Object> eventData = new HashMap<String, Object>();
        String key = "webview";
        eventData.put(key, jsonStr);
        LogHelper.i(TAG, "trackWebErrorEvent eventKey=" + key + ", eventValue=" + jsonStr);
        trackEvent(mContext, "custom_web_load_failed", eventData);
    }

    @Override
    public void trackWebLoadTime(String loadTimeInfo) {
        Map<String, Object> reportMap = new HashMap<>();
        addPublicParams(reportMap);
        Gson gson = new Gson();
        // loadTimeInfo is parsed as a JSON object whose fields are merged after the public fields
        // and win on equal names; Gson reads its numbers as doubles, so 1200 is sent as 1200.0.
        Map infoMap = gson.fromJson(loadTimeInfo, Map.class);
        reportMap.putAll(infoMap);
        String jsonStr = gson.toJson(reportMap);
        Map<String, Object> eventData = new HashMap<String, Object>();
        String key = "load_time";
        eventData.put(key, jsonStr);
        LogHelper.i(TAG, "trackWebLoadTime eventKey=" + key + ", eventValue=" + jsonStr);
        trackEvent(mContext, "custom_web_load_time", eventData);
    }

    @Override
    public void trackNetElapsedTime(Map<String, Object> map) {
        // Mutates the caller's map: public fields are added to it before it is serialized.
        addPublicParams(map);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);
        Map<String, Object> eventData = new HashMap<String, Object>();
        String key = "net_connect";
        eventData.put(key, jsonStr);
        LogHelper.i(TAG, "trackNetElapsedTime eventKey=" + key + ", eventValue=" + jsonStr);
        trackEvent(mContext, "custom_api_elapsed_time", eventData);
    }

    @Override
    public void trackPlayTime(long playTime) {
        Map<String, Object> reportMap = new HashMap<>();
        addPublicParams(reportMap);
        // playTime is treated as epoch milliseconds and sent as formatted local date-time text,
        // not as a duration.
        reportMap.put("play_time", formatTime(playTime));
        Gson gson = new Gson();
        String jsonStr = gson.toJson(reportMap);
        Map<String, Object> eventData = new HashMap<String, Object>();
        String key = "play_time";
        eventData.put(key, jsonStr);
        LogHelper.i(TAG, "trackPlayTime eventKey=" + key + ", eventValue=" + jsonStr);
        trackEvent(mContext, "custom_play_time", eventData);
    }

    /**
     * Uses the device's default time zone, so 0 gives "1970-01-01 00:00:00" only where that zone
     * is UTC; a new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    private String formatTime(long time) {
        Date date = new Date(time);
        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleFormatter.format(date);
    }

    @Override
    public void trackFloatviewClickEvent(Map<String, Object> eventMap) {
        // 添加公用参数
        addPublicParams(eventMap);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(eventMap);
        String eventKey = "floatview";
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(eventKey, jsonStr);
        LogHelper.i(TAG, "trackFloatviewClickEvent eventKey=" + eventKey + ", eventValue=" + jsonStr);
        trackEvent(mContext, "custom_floatview", eventData);
    }

    @Override
    public void trackEvent(String eventName, String key, String properities) {
        Map<String, Object> reportMap = new HashMap<>();
        addPublicParams(reportMap);
        Gson gson = new Gson();
        // With empty or null properities only the public fields are sent under key; otherwise the
        // parsed JSON object is merged over them.
        if (!TextUtils.isEmpty(properities)) {
            Map infoMap = gson.fromJson(properities, Map.class);
            reportMap.putAll(infoMap);
            String jsonStr = gson.toJson(reportMap);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(key, jsonStr);
            LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + jsonStr);
            trackEvent(mContext, eventName, eventData);
        } else {
            String jsonstr = gson.toJson(reportMap);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(key, jsonstr);
            LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + jsonstr);
            trackEvent(mContext, eventName, eventData);
        }
    }

    @Override
    public void trackEvent(String eventName, String key, Map<String, Object> map) {
        // Public fields are written into the caller's map in place and replace any entries it
        // already had with the same names.
        addPublicParams(map);
        Gson gson = new Gson();
        String jsonstr = gson.toJson(map);
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put(key, jsonstr);
        LogHelper.i(TAG, "trackEvent eventName=" + eventName + ", key=" + key + ", properities=" + jsonstr);
        trackEvent(mContext, eventName, eventData);
    }

    @Override
    public void trackNetErrorEvent(String eventName, String key, String properities, String msg) {
        Gson gson = new Gson();
        Map<String, Object> reportMap = new HashMap<>();
        // msg goes in before addPublicParams, so a public field named msg would replace it;
        // properities fields are merged last and override both.
        reportMap.put("msg", msg);
        addPublicParams(reportMap);
        if (!TextUtils.isEmpty(properities)) {
            Map infoMap = gson.fromJson(properities, Map.class);
            reportMap.putAll(infoMap);
            String jsonStr = gson.toJson(reportMap);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(key, jsonStr);
            LogHelper.i(TAG, "trackNetErrorEvent eventName=" + eventName + ", key=" + key + ", properities=" + jsonStr);
            trackEvent(mContext, eventName, eventData);
        } else {
            String jsonstr = gson.toJson(reportMap);
            Map<String, Object> eventData = new HashMap<String, Object>();
            eventData.put(key, jsonstr);
            LogHelper.i(TAG, "trackNetErrorEvent eventName=" + eventName + ", key=" + key + ", properities=" + jsonstr);
            trackEvent(mContext, eventName, eventData);
        }
    }

    /**
     * Does nothing without a PurchaseInfo; the copied keys do not overlap the named public fields.
     */
    private void addPurchaseParams(Map<String, Object> reportMap) {
        if (mPurchaseInfo != null) {
            reportMap.put("productId", mPurchaseInfo.getProductId());    // 商品id
            reportMap.put("serverId", mPurchaseInfo.getServerId());    // 服务器id
            reportMap.put("roleId", mPurchaseInfo.getRoleId());    // 角色ID
            reportMap.put("roleName", mPurchaseInfo.getRoleName());    // 角色名称
            reportMap.put("roleLevel", mPurchaseInfo.getRoleLevel());    // 角色等级
            reportMap.put("cpOrderId", mPurchaseInfo.getCpOrderId());    // cp订单号
            reportMap.put("remark", mPurchaseInfo.getRemark());            // 备注
            reportMap.put("isReward", mPurchaseInfo.isReward());// 是否是补发商品
        }
    }


    private String toEventKey(UserType userType) {
        String authKey = "";
        // A null authType makes this switch throw NullPointerException, so setAuthType must run
        // first; types not listed fall to default and leave the key empty.
        switch (userType) {
            case GOOGLE_TYPE:
                authKey = "google";
                break;
            case FACEBOOK_TYPE:
                authKey = "facebook";
                break;
            case TWITTER_TYPE:
                authKey = "twitter";
                break;
            case LINE_TYPE:
                authKey = "line";
                break;
            case NAVER_TYPE:
                authKey = "naver";
                break;
            case HUAWEI_TYPE:
                authKey = "huawei";
                break;
            case MIGRATE_CODE:
                authKey = "migrate_code";
                break;
            case NORMAL_TYPE:
                authKey = "dirlogin";
                break;
            default:
                break;
        }
        return authKey;
    }


    // 添加公用参数
    private void addPublicParams(Map<String, Object> reportMap) {
        // RequestEntity is a map of base fields; copying it first lets the named fields below
        // override any of its entries with the same key.
        RequestEntity requestEntity = new RequestEntity();
        reportMap.putAll(requestEntity);
        // 获取UserId
        String userId = UserInformation.getInstance().getUserId();
        // 获取登录账号
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // 获取游戏id
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // 获取gameCode
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        // Time of building the report, not of the event itself, as epoch milliseconds in text.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        reportMap.put("loginAccount", loginAccount);    // 登录账号
        reportMap.put("gameId", gameId);            // 游戏id
        reportMap.put("gameCode", gameCode);        // gameCode
        reportMap.put("userId", userId);            // 用户id
        reportMap.put("timeStamp", timeStamp);    // 时间戳
        // Read from the RiverDataMonitor singleton each time a report is built.
        reportMap.put("play_id", RiverDataMonitor.getInstance().getPlayId());
    }


}
