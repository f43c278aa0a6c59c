/*
 * Declares the calls through which SDK code reports what happens: initialization, login and
 * registration, binding, purchases, sharing and invites, server and character creation, web and
 * network timing, and free-form or game events. Most actions come as overloads that differ only in
 * how much is passed: a bare name, a typed model such as PurchaseInfo or RoleData, a property map,
 * or an error code and message. Implementations decide how each call becomes the events that are
 * sent.
 */
package com.lanrato.riversdk.core.monitor.handler;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * Turns each SDK and game event into the events sent to the analytics targets.
 */
public interface IEventHandler {

    /**
     * The simplest form, with no event type and no properties.
     */
    void trackEvent(String eventName);

    void trackEvent(String eventType, String eventName);

    /**
     * props is sent nested under eventName, as the single entry of the event's data.
     */
    void trackEvent(String eventType, String eventName, Map<String, Object> props);

    void trackEvent(String eventName, Map<String, Object> props);

    /**
     * Asks by event name only, so two reports that share a name but differ in type count as the
     * same event.
     */
    boolean hasReportedEvent(String eventName);

    /**
     * Takes the page as a plain Object, with the same argument shape as
     * RiverAutoTrackHelper.trackViewOnClick.
     */
    void trackViewClick(Object object, View view);

    void trackInitEnd();

    void trackSDKRegister(UserType type);

    void trackCallLogin(String loginType);

    void trackLoginStatus(String loginStatus, Map<String, Object> props);

    void trackLoginCallback(Map<String, Object> props);

    void trackLoginCallback(String type);

    void trackWebLoadError(String url, String msg, int errorCode);

    void trackLoginSuccess(Map<String, Object> props);

    /**
     * Has no stage argument; the overload below adds the stage at which the login failed.
     */
    @Deprecated
    void trackLoginFailed(UserType type, int errCode, String msg);

    void trackLoginFailed(UserType type, String stage, int errCode, String msg);

    void trackBindCallback(String type);

    void trackBindCallback(Map<String, Object> props);

    void trackCallBind(String type);

    void trackNetErrorEvent(String eventType, String eventCode, String customParam, String url);

    void trackPlayTime();

    void trackRegisterFailed(int errCode, String errMsg);

    void trackWebLoadTime(Map<String, Object> props);

    void trackNetWorkLoadTime(Map<String, Object> props);

    void trackUserActiveDays(int activeDays);

    void trackUseLoginCache(String useCacheType, Map<String, Object> props);

    void trackPurchaseStatus(String status, Map<String, Object> props);

    /**
     * Marks the purchase call itself, before any channel is chosen; the next two methods also name
     * the purchase channel.
     */
    void trackCallPurchase(PurchaseInfo info);

    void trackPurchaseEvent(String purchaseChannelName, PurchaseInfo info, Map<String, Object> props);

    void trackConcretePurchase(PurchaseInfo info, String channelName);

    /**
     * These overloads report a failure with a property map, additionally with the platform that
     * failed, or with a code and message in place of a map.
     */
    void trackPurchaseFailed(PurchaseInfo info, Map<String, Object> props);

    void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, Map<String, Object> props);

    void trackPurchaseFailed(PurchaseInfo info, PlatformInfo.Platform platform, int errCode, String msg);

    void trackPurchaseSuccess(PurchaseInfo info);

    void trackFirstPurchase(PurchaseInfo info);

    void trackNDollars(float amount);

    void trackVideoCompressFailed(String msg);

    void trackUIShow(Object targetObj);

    void trackShare(SocialType socialType, String code);

    void trackInvite(SocialType socialType, String code);

    void trackUserCenter(String code);

    void trackShowPrivacy();

    void trackOperationEvent(String eventSub, Map<String, Object> props);

    void trackAddServer(RoleData data, Map<String, Object> props);

    /**
     * Same as the overload above, but without extra properties.
     */
    void trackAddServer(RoleData data);

    void trackAddServerFailed(RoleData data, int errCode, String msg);

    void trackCreateCharacter(RoleData data);

    void trackCreateCharacterFailed(RoleData data, int errCode, String msg);

    void trackSDKInit(Map<String, Object> props);

    void trackGameEvent(String eventType, String eventNameWithParams, String logParams);
}
