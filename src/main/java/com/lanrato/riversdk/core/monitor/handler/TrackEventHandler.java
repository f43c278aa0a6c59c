/*
 * Turns SDK lifecycle points (init, login, binding, purchase, role and server actions, sharing, UI
 * display, network and web errors) into analytics events and forwards them to an AnalyticsManager.
 * Most public methods build a property map from TrackEventUtil.getSuitableMap(), add fields such
 * as an event code from EventCodeHelper, a login flow id from FlowTrackManager and a stage id from
 * StageIdFinder, then call the three-argument trackEvent with a category string and a sub-name.
 * That overload nests the caller's map under the sub-name key, so the sent event is the category
 * carrying a one-entry map. Other calls go to one provider (AppsFlyer, Adjust or Firebase) through
 * trackEventInSingleAnalytics. Union-tracked events are dropped silently until setAnalytics has
 * supplied a manager.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.text.TextUtils;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsManager;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.EventCodeHelper;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.monitor.interceptor.EventInterceptor;
import com.lanrato.riversdk.core.monitor.utils.DeviceInfoReporter;
import com.lanrato.riversdk.core.monitor.utils.RiverAutoTrackHelper;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TrackEventHandler implements IEventHandler {

    public static final String TAG = "TrackEventHandler";

    /**
     * Supplied through setAnalytics; while null, trackEventInUnionAnalytics skips sending.
     */
    private AnalyticsManager mAnalytics;
    /**
     * Static, so interceptors added through any handler instance land in one shared set; being a
     * HashSet, adding an equal interceptor twice keeps one entry.
     */
    private static final Set<EventInterceptor> mInterceptors = new HashSet<EventInterceptor>();



    public TrackEventHandler() {
    }



    public void setAnalytics(AnalyticsManager analytics) {
        this.mAnalytics = analytics;
    }

    @Override
    public void trackEvent(String eventCode) {
        // No category or nesting here: the event code itself is the event name and a fresh map
        // from getSuitableMap is its payload.
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        trackEventInUnionAnalytics(eventCode, props);
    }

    @Override
    public void trackEvent(String eventCode, String errorCode) {
        // An empty map rather than null is nested, so the sub-name key always carries a map value.
        trackEvent(eventCode, errorCode, new HashMap(0));
    }

    @Override
    public void trackEvent(String eventCode, String errorCode, Map<String, Object> props) {
        // Wraps the caller's map by reference under errorCode. Example:
        // trackEvent("custom_sdk_func", "login", {stage: "s"}) sends event "custom_sdk_func" with
        // {"login": {stage: "s"}}, so later changes to props by the caller would be visible in
        // that nested map.
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(errorCode, props);
        trackEventInUnionAnalytics(eventCode, map);
    }

    @Override
    public void trackEvent(String eventCode, Map<String, Object> props) {
        // Sends props flat, without the sub-name wrapping of the three-argument overload.
        trackEventInUnionAnalytics(eventCode, props);
    }

    private void trackEventInUnionAnalytics(String eventCode, Map<String, Object> props) {
        trackEventInUnionAnalytics(eventCode, props, 0);
    }

    private void trackEventInUnionAnalytics(String eventCode, Map<String, Object> props, int ignorePlatformFlag) {
        // The flag is passed unchanged to the manager for every provider it fans out to.
        if (mAnalytics != null) {
            mAnalytics.trackEvent(eventCode, props, ignorePlatformFlag);
        }
    }

    /**
     * Sends to a single target with an optional listener; unlike the union path it dereferences
     * mAnalytics directly, so setAnalytics must have been called first.
     */
    public void trackEventInSingleAnalytics(AnalyticsTarget target, String eventCode, Map<String, Object> props, int ignorePlatformFlag, AnalyticsListener listener) {
        mAnalytics.trackEvent(eventCode, props, ignorePlatformFlag, target, listener);
    }

    private void trackAppsFlyerEvent(String eventCode, String errorCode, Map<String, Object> props) {
        trackAppsFlyerEvent(eventCode, errorCode, props, 0);
    }

    /**
     * Flat variant: props go to AppsFlyer as-is instead of being nested under a sub-name.
     */
    private void trackAppsFlyerNoWrapEvent(String eventCode, Map<String, Object> props) {
        trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER, eventCode, props, 0, null);
    }

    public void trackAppsFlyerEvent(String eventCode, String errorCode, Map<String, Object> props, int ignorePlatformFlag) {
        // Same nesting as the three-argument trackEvent, but delivered to AppsFlyer only.
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(errorCode, props);
        trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER, eventCode, map, ignorePlatformFlag, null);
    }

    private void trackAdjustEvent(String eventCode, String errorCode, Map<String, Object> props, int ignorePlatformFlag) {
        // Nested payload delivered only to the ADJUST target.
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(errorCode, props);
        trackEventInSingleAnalytics(AnalyticsProvider.ADJUST, eventCode, map, ignorePlatformFlag, null);
    }

    private void trackAdjustGameEvent(String eventCode, String errorCode, Map<String, Object> props, int ignorePlatformFlag) {
        // Identical to trackAdjustEvent except the target is ADJUST_FOR_GAME.
        Map<String, Object> map = TrackEventUtil.getSuitableMap();
        map.put(errorCode, props);
        trackEventInSingleAnalytics(AnalyticsProvider.ADJUST_FOR_GAME, eventCode, map, ignorePlatformFlag, null);
    }

    private void trackFirebaseEvent(String eventCode, Map<String, Object> props, int ignorePlatformFlag) {
        // Firebase receives props flat; several callers pass null props here.
        trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, eventCode, props, ignorePlatformFlag, null);
    }

    public void addInterceptor(EventInterceptor interceptor) {
        mInterceptors.add(interceptor);
    }

    @Override
    public boolean hasReportedEvent(String eventCode) {
        // The check is delegated to EventDao using the application context from
        // RiverSDKApplicationProxy.
        return EventDao.getInstance().hasReportedEvent(RiverSDKApplicationProxy.getContext(), eventCode);
    }

    private static void addFlowId(String flowTag, Map<String, Object> flowProps) {
        // flowId is written only while a flow for this tag exists; otherwise the map is left
        // without a flowId key.
        FlowTrack currentFlow = FlowTrackManager.getFlowTrack(flowTag);
        if (currentFlow != null) {
            flowProps.put("flowId", currentFlow.getFlowId());
        }
    }

    private static void addStageId(String flowTag, String stageTag, Map<String, Object> flowProps) {
        // Unlike addFlowId, a stageId is always written, as a string of whatever StageIdFinder
        // returns for the pair.
        int stageId = StageIdFinder.getInstance().getStageId(flowTag, stageTag);
        flowProps.put("stageId", String.valueOf(stageId));
    }


    @Override
    public void trackViewClick(Object object, View view) {
        // 在这里统一处理所有view的点击行为
        RiverAutoTrackHelper.trackViewOnClick(object, view);
    }

    @Override
    public void trackInitEnd() {
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        // Sent as category "custom_sdk_func" with these props nested under "init_end".
        props.put("eventCode", EventCodeHelper.getEventCode("init_end"));
        trackEvent("custom_sdk_func", "init_end", props);
    }

    @Override
    public void trackSDKRegister(UserType type) {
        // A null type sends nothing; the event goes only to Firebase, flat, with "type" taken from
        // CallLoginType.
        if (type != null) {
            String eventKey = "sdk_register";
            String callLoginType = CallLoginType.get(type);

            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            props.put("type", callLoginType);
            this.trackFirebaseEvent(eventKey, props, 0);
        }
    }

    @Override
    public void trackCallLogin(String loginType) {
        Map<String, Object> props = TrackEventUtil.getSuitableMap();

        props.put("type", loginType);
        // Adds the login flow id if a login flow is active, then nests the map under "call_login".
        props.put("eventCode", EventCodeHelper.getEventCode("call_login"));
        addFlowId("login", props);
        this.trackEvent("custom_sdk_func", "call_login", props);
    }

    @Override
    public void trackLoginStatus(String loginStatus, Map<String, Object> props) {
        // login 事件：
        if (props != null) {
            // Mutates the caller's map: stage, eventCode, flowId (when a login flow exists) and
            // stageId are added before it is nested under "login"; null props send nothing.
            props.put("stage", loginStatus);
            props.put("eventCode", EventCodeHelper.getEventCode("login"));
            addFlowId("login", props);
            addStageId("login", loginStatus, props);
            this.trackEvent("custom_sdk_func", "login", props);
        }
    }

    @Override
    public void trackLoginCallback(Map<String, Object> props) {
        // No null check, so props must be non-null; the caller's map is mutated before being
        // nested under "login_callback".
        addFlowId("login", props);
        props.put("eventCode", EventCodeHelper.getEventCode("login_callback"));
        this.trackEvent("custom_sdk_func", "login_callback", props);
    }

    @Override
    public void trackLoginCallback(String type) {
        // Same event as the map overload, built from a fresh map holding only the type.
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("type", type);
        addFlowId("login", props);
        props.put("eventCode", EventCodeHelper.getEventCode("login_callback"));
        this.trackEvent("custom_sdk_func", "login_callback", props);
    }

    @Override
    public void trackWebLoadError(String url, String msg, int errorCode) {
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        // url
        props.put("url", url);
        // msg
        props.put("msg", msg);
        // error code
        props.put("errorCode", errorCode);
        // errorCode is stored as an int here, while most failure events in this handler store it
        // as a string.
        this.trackEvent("custom_sdk_failed", "webview", props);
    }

    @Override
    public void trackLoginSuccess(Map<String, Object> props) {
        // Null props send nothing; otherwise the caller's map gains eventCode and, when a login
        // flow exists, flowId.
        if (props != null) {
            props.put("eventCode", EventCodeHelper.getEventCode("login_success"));
            addFlowId("login", props);
            this.trackEvent("custom_sdk_func", "login_success", props);
        }
    }

    @Deprecated
    @Override
    public void trackLoginFailed(UserType type, int errCode, String msg) {
        // The sub-name comes from CallLoginType, so each login type is reported as its own
        // sub-event under "custom_sdk_failed", unlike the stage-aware overload below.
        if (type != null) {
            // 显示login failed 事件：
            String LoginPrefix = CallLoginType.get(type);
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            //错误码和错误信息：
            props.put("errorCode", String.valueOf(errCode));
            props.put("msg", msg);
            addFlowId("login", props);
            this.trackEvent("custom_sdk_failed", LoginPrefix, props);
        }
    }

    @Override
    public void trackLoginFailed(UserType type, String stage, int errCode, String msg) {

        // All login failures share the sub-name "login_failed"; userType and stage distinguish
        // them, and stageId is looked up from the same stage string. type is dereferenced with
        // toString(), so it must be non-null.
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("eventCode", EventCodeHelper.getEventCode("login_failed"));
        props.put("userType", type.toString());
        props.put("stage", stage);
        //错误码和错误信息：
        props.put("errorCode", String.valueOf(errCode));
        props.put("msg", msg);
        addFlowId("login", props);
        addStageId("login", stage, props);
        this.trackEvent("custom_sdk_func", "login_failed", props);
    }

    @Override
    public void trackBindCallback(String type) {
        // The type goes into props, which are nested under "bind_callback".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("type", type);
        props.put("eventCode", EventCodeHelper.getEventCode("login_callback"));
        this.trackEvent("custom_sdk_func", "bind_callback", props);
    }

    @Override
    public void trackBindCallback(Map<String, Object> props) {
        // The caller's map is nested under "bind_callback" unchanged.
        this.trackEvent("custom_sdk_func", "bind_callback", props);
    }

    @Override
    public void trackCallBind(String type) {
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("type", type);
        this.trackEvent("custom_sdk_func", "call_bind", new HashMap());
    }

    @Override
    public void trackNetErrorEvent(String eventType, String eventCode, String customParam, String url) {
        // The url is stored under "msg". When customParam is non-empty it is parsed as a JSON
        // object by Gson and merged with putAll, so a "msg" key in the JSON replaces the url; both
        // branches then send the same category and sub-name.
        Gson gson = GsonUtil.getGson();
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("msg", url);
        if (!TextUtils.isEmpty(customParam)) {
            Map<String, ?> params = gson.fromJson(customParam, Map.class);
            props.putAll(params);
            this.trackEvent(eventType, eventCode, props);
        } else {
            this.trackEvent(eventType, eventCode, props);
        }
    }

    @Override
    public void trackPlayTime() {
        // status is "1" when a role id is present and "0" when it is null or empty, since
        // TextUtils.isEmpty treats both alike.
        String roleId = UserInfoStore.getInstance().getRoleId();
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        if (TextUtils.isEmpty(roleId)) {
            props.put("status", "0");
        } else {
            props.put("status", "1");
        }
        this.trackEvent("custom_sdk_statistics", "play_time", props);
    }

    @Override
    public void trackRegisterFailed(int errCode, String errMsg) {

        // errorCode is converted to a string before being nested under "register".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        //错误码和错误信息：
        props.put("errorCode", String.valueOf(errCode));
        props.put("msg", errMsg);
        this.trackEvent("custom_sdk_failed", "register", props);

    }

    @Override
    public void trackWebLoadTime(Map<String, Object> props) {
        // Null props send nothing.
        if (props != null) {
            this.trackEvent("custom_sdk_statistics", "web_load_time", props);
        }
    }

    @Override
    public void trackNetWorkLoadTime(Map<String, Object> props) {
        // Null props send nothing.
        if (props != null) {
            this.trackEvent("custom_sdk_statistics", "network", props);
        }
    }

    @Override
    public void trackUserActiveDays(int activeDays) {
        // Zero or negative counts are ignored. Example: activeDays 7 sends the Firebase event
        // "activeDays_7" with no properties.
        if (activeDays > 0) {
            String eventKey = "activeDays_" + String.valueOf(activeDays);
            this.trackFirebaseEvent(eventKey, null, 0);
        }
    }

    @Override
    public void trackUseLoginCache(String useCacheType, Map<String, Object> props) {

        // The caller chooses the sub-name through useCacheType; null props are replaced by a fresh
        // map so the nested value is never null.
        this.trackEvent("custom_sdk_func", useCacheType, props == null ? TrackEventUtil.getSuitableMap() : props);
    }

    @Override
    public void trackPurchaseStatus(String status, Map<String, Object> props) {
        // 方法根据渠道传入相应的状态
        if (props != null) {
            // Mutates the caller's map; the stage id is looked up in the "purchase" flow, and no
            // flowId is added, unlike the login events.
            props.put("stage", status);
            props.put("eventCode", EventCodeHelper.getEventCode("store"));

            addStageId("purchase", status, props);
            this.trackEvent("custom_sdk_func", "store", props);
        }
    }

    @Override
    public void trackCallPurchase(PurchaseInfo info) {
        // Purchase parameters from info are copied into a fresh map before it is nested under
        // "purchase".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        TrackEventUtil.addPurchaseParams(info, props);
        props.put("eventCode", EventCodeHelper.getEventCode("purchase"));
        this.trackEvent("custom_sdk_func", "purchase", props);
    }

    @Override
    public void trackPurchaseEvent(String purchaseChannelName, PurchaseInfo info, Map<String, Object> props) {
        // 入口：purchase
        // 方法根据渠道传入相应的状态
        if (props != null) {
            // The channel name is the sub-name, so each payment channel forms its own sub-event;
            // null props send nothing.
            props.put("eventCode", EventCodeHelper.getEventCode("purchase"));
            TrackEventUtil.addPurchaseParams(info, props);
            this.trackEvent("custom_sdk_func", purchaseChannelName, props);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo info, String channelName) {
        // 显示当前 渠道支付方式的时跟踪
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        TrackEventUtil.addPurchaseParams(info, props);
        props.put("type", channelName);
        // Only "third_part" is reported under its own sub-name; any other channel is reported
        // under "store", with the channel kept in "type".
        if("third_part".equals(channelName)){
            this.trackEvent("custom_sdk_func", channelName, props);
        }else {
            this.trackEvent("custom_sdk_func", "store", props);
        }
    }

    private void reportPurchaseFailed(PurchaseInfo info, Map<String, Object> props)
    {
        // The sub-name is read from the "eventName" entry of props; a missing, null or empty value
        // falls back to "store". Example: {"eventName": "google"} is sent as custom_sdk_failed
        // with the map nested under "google".
        Object stage = props.get("eventName");
        String type = null;
        if(stage != null)
        {
            type = stage.toString();
        }
        type = TextUtils.isEmpty(type) ? "store" : type;
        this.trackEvent("custom_sdk_failed", type, props);
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, Map<String, Object> props) {
        // Unlike the two overloads below, this reports under "custom_sdk_func"/"purchase_failed",
        // and "type" is the SDK's configured platform rather than a passed one.
        if (props != null) {
            props.put("eventCode", EventCodeHelper.getEventCode("purchase_failed"));
            TrackEventUtil.addPurchaseParams(info, props);
            props.put("type", SDKInformation.getInstance().getPlatform().name());
            this.trackEvent("custom_sdk_func", "purchase_failed", props);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, Map<String, Object> props) {
        // A null info sends nothing; null props are replaced by a fresh map, and the sub-name is
        // then chosen by reportPurchaseFailed.
        if (info != null) {
            if (props == null) {
                props = TrackEventUtil.getSuitableMap();
            }
            TrackEventUtil.addPurchaseParams(info, props);
            props.put("type", platform.name());
            reportPurchaseFailed(info, props);
        }
    }

    @Override
    public void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, int errCode, String msg) {
        // A null info sends nothing; errCode and msg are added before reportPurchaseFailed picks
        // the sub-name, which is "store" since this fresh map normally carries no "eventName" key.
        if (info != null) {
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addPurchaseParams(info, props);
            props.put("type", platform.name());
            //错误码和错误信息：
            props.put("errorCode", String.valueOf(errCode));
            props.put("msg", msg);
            reportPurchaseFailed(info, props);
        }
    }

    @Override
    public void trackPurchaseSuccess(PurchaseInfo info) {
        // A null info sends nothing; "type" is taken from the purchase info's own platform.
        if (info != null) {

            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            props.put("eventCode", EventCodeHelper.getEventCode("purchase_success"));
            props.put("type", info.getPlatform());
            TrackEventUtil.addPurchaseParams(info, props);
            this.trackEvent("custom_sdk_func", "purchase_success", props);
        }
    }

    @Override
    public void trackFirstPurchase(final PurchaseInfo info)
    {
        // A null info sends nothing; otherwise Firebase receives the fixed event "first_purchase"
        // with no properties.
        if(info != null)
        {
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            props.put("productId", info.getProductId());
            this.trackFirebaseEvent("first_purchase", null, 0);
        }
    }

    @Override
    public void trackNDollars(final float amount)
    {
        // Firebase receives the fixed event "one_dollar" with no properties.
        this.trackFirebaseEvent("one_dollar", null, 0);
    }

    @Override
    public void trackVideoCompressFailed(String msg) {
        // Only the message is recorded, nested under "video_compress" in the failed category.
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        //错误信息：
        props.put("msg", msg);
        this.trackEvent("custom_sdk_failed", "video_compress", props);
    }

    public void trackNetEncryptFailed(String method, String url, String content, String key, String errMsg) {
        // Only the lengths of content and key are reported, never their text; null counts as 0.
        // Example: content "abcd" is recorded as "4".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();

        //错误信息：
        props.put("url", url);
        props.put("msg", errMsg);
        props.put("type", method);
        props.put("content", String.valueOf(content == null ? 0 : content.length()));
        props.put("key", String.valueOf(key == null ? 0 : key.length()));
        this.trackEvent("custom_sdk_func", "net_encrypt_failed", props);
    }

    public void trackNetDecryptFailed(String method, String url, String content, String key, String errMsg) {
        // Same payload shape as trackNetEncryptFailed, reported under "net_decrypt_failed".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();

        //错误信息：
        props.put("url", url);
        props.put("msg", errMsg);
        props.put("type", method);
        props.put("content", String.valueOf(content == null ? 0 : content.length()));
        props.put("key", String.valueOf(key == null ? 0 : key.length()));
        this.trackEvent("custom_sdk_func", "net_decrypt_failed", props);
    }

    public void trackCaptchaLoadHtmlFailed(String url, int errCode, String errMsg) {
        // errorCode is stored as an int here.
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        //错误码和错误信息，url：
        props.put("errorCode", errCode);
        props.put("msg", errMsg);
        props.put("url", url);
        this.trackEvent("custom_sdk_func", "captcha_html_failed", props);
    }

    public void trackCaptchaVerifyFailed(String appid, String errCode, String errMsg) {
        // errCode is stored exactly as given, as a string.
        Map<String, Object> props = TrackEventUtil.getSuitableMap();

        //错误码和错误信息：errorCode，msg
        props.put("errorCode", errCode);
        props.put("msg", errMsg);
        props.put("appid", appid);
        this.trackEvent("custom_sdk_func", "captcha_verify_failed", props);
    }

    public void trackCaptchaVerifyCancel(String appid) {
        // Only the appid is recorded, nested under "captcha_verify_cancel".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("appid", appid);
        this.trackEvent("custom_sdk_func", "captcha_verify_cancel", props);
    }

    @Override
    public void trackUIShow(Object targetObj) {
        // The sub-name is the runtime class's simple name, so each shown class forms its own event
        // under "custom_sdk_ui".
        if (targetObj == null) {
            return;
        }
        // 根据类名生产 事件名称
        String EventName = targetObj.getClass().getSimpleName();
        // 根据Dialog中设置的tag，生成扩展字段
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        // For a BaseDialog the decor view tag is added as "dialogTag"; any exception, such as a
        // null window or a tag that is not a String, is caught and printed so the event is still
        // sent without that field.
        try {
            if (targetObj instanceof BaseDialog) {
                BaseDialog dialog = (BaseDialog) targetObj;
                String pageTag = (String) dialog.getWindow().getDecorView().getTag();
                if (!TextUtils.isEmpty(pageTag)) {
                    props.put("dialogTag", pageTag);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.trackEvent("custom_sdk_ui", EventName, props);
    }

    @Override
    public void trackShare(SocialType socialType, String code) {
        // A null socialType sends nothing; "status" holds the passed code and "type" the social
        // type's simple name.
        if (socialType != null) {
            String type = socialType.getSimpleName();
            // 显示分享的页面事件；
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            props.put("status", code);
            props.put("type", type);
            this.trackEvent("custom_sdk_func", "share", props);
        }

    }

    @Override
    public void trackInvite(SocialType socialType, String code) {
        // Same shape as trackShare, nested under "invite" instead.
        if (socialType != null) {
            String type = socialType.getSimpleName();
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            props.put("status", code);
            props.put("type", type);
            this.trackEvent("custom_sdk_func", "invite", props);
        }

    }

    @Override
    public void trackUserCenter(String code) {
        // The code is recorded as "type" under "user_center".
        Map<String, Object> props = TrackEventUtil.getSuitableMap();
        props.put("type", code);

        this.trackEvent("custom_sdk_func", "user_center", props);
    }

    @Override
    public void trackShowPrivacy() {
        // Sent with a fresh map and no extra fields.
        this.trackEvent("custom_sdk_func", "show_privacy",
                TrackEventUtil.getSuitableMap());
    }

    @Override
    public void trackOperationEvent(String eventSub, Map<String, Object> props) {
        // Context parameters are added to the caller's map, which is then sent flat to AppsFlyer
        // only, with eventSub as the event name; props must be non-null here.
        TrackEventUtil.addContextParams(props);
        trackAppsFlyerNoWrapEvent(eventSub, props);
    }

    @Override
    public void trackAddServer(RoleData data, Map<String, Object> props) {
        // A null data sends nothing; null props are replaced by a fresh map before the role fields
        // and eventCode are added.
        if (data != null) {
            if (props == null) {
                props = TrackEventUtil.getSuitableMap();
            }
            TrackEventUtil.addRoleDataParams(data, props);
            props.put("eventCode", EventCodeHelper.getEventCode("add_server"));
            this.trackEvent("custom_sdk_func", "add_server", props);
        }
    }

    @Override
    public void trackAddServer(RoleData data) {
        // Delegates with null props, so a fresh map is created by the overload above.
        this.trackAddServer(data, null);
    }

    @Override
    public void trackAddServerFailed(RoleData data, int errCode, String msg) {
        // A null data sends nothing; the role fields and error details go under the failed
        // category's "add_server" sub-name.
        if (data != null) {
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addRoleDataParams(data, props);
            props.put("errorCode", String.valueOf(errCode));
            props.put("msg", msg);
            this.trackEvent("custom_sdk_failed", "add_server", props);
        }
    }

    @Override
    public void trackCreateCharacter(RoleData data) {
        // A null data sends nothing; role fields and eventCode are nested under
        // "create_character".
        if (data != null) {
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addRoleDataParams(data, props);
            props.put("eventCode", EventCodeHelper.getEventCode("create_character"));
            this.trackEvent("custom_sdk_func", "create_character", props);
        }
    }

    @Override
    public void trackCreateCharacterFailed(RoleData data, int errCode, String msg) {
        // A null data sends nothing; errCode is converted to a string before sending.
        if (data != null) {
            Map<String, Object> props = TrackEventUtil.getSuitableMap();
            TrackEventUtil.addRoleDataParams(data, props);
            props.put("errorCode", String.valueOf(errCode));
            props.put("msg", msg);
            this.trackEvent("custom_sdk_failed", "create_character", props);
        }
    }

    @Override
    public void trackSDKInit(Map<String, Object> props){
        // Device info is reported before the event itself, and regardless of whether props is
        // null.
        DeviceInfoReporter.trackDeviceInfo(RiverSDKApplicationProxy.getContext());

        if(props == null)
        {
            props = TrackEventUtil.getSuitableMap();
        }
        props.put("eventCode", EventCodeHelper.getEventCode("sdk_init"));
        this.trackEvent("custom_sdk_func", "sdk_init", props);
    }

    @Override
    public void trackGameEvent(String eventType, String eventNameWithParams, String logParams) {
        // Only the exact type "custom_loss" takes the loss path; every other type, including null,
        // goes to trackOtherGameEvent.
        if ("custom_loss".equals(eventType)) {
            this.trackCustomLossEvent(eventType, eventNameWithParams, logParams);
        } else {
            this.trackOtherGameEvent(eventType, eventNameWithParams, logParams);
        }
    }

    private void trackCustomLossEvent(String eventType, String eventName, String bizKey) {
        // The business key is stored under "eventValue". AppsFlyer gets eventType with {eventName:
        // {eventValue: bizKey}}, while Firebase gets eventName with the same inner map, sent flat
        // with flag 1.
        Map<String, Object> properties = TrackEventUtil.getSuitableMap();
        properties.put("eventValue", bizKey);

        trackAppsFlyerEvent(eventType, eventName, properties);
        trackFirebaseEvent(eventName, properties, 1);
    }

    private void trackOtherGameEvent(String eventType, String eventName, String bizKey) {
        // The payload is the single pair {eventName: bizKey}. Example: type "level", name
        // "level_up", key "5" sends AppsFlyer event "level" with flag 9 and Firebase event
        // "level_up" with flag 0, both carrying {"level_up": "5"}.
        Map<String, Object> properties = TrackEventUtil.getSuitableMap();
        properties.put(eventName, bizKey);
        trackEventInSingleAnalytics(AnalyticsProvider.APPSFLYER, eventType, properties, 9, null);
        trackFirebaseEvent(eventName, properties, 0);
    }

}
