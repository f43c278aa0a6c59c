package com.lanrato.riversdk.core.monitor;

import android.view.View;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.monitor.interceptor.EventInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;
import java.util.Set;

/**
 * The SDK's event tracking: what the SDK and the game report, and the lists and interceptors that
 * decide what is reported.
 */
public interface IRiverDataMonitor {

    void trackEvent(String eventName);

    void trackEvent(String eventType, String eventName);

    void trackEvent(String eventName, Map<String, Object> map);

    void trackEvent(String eventType, String eventName, Map<String, Object> map);

    void trackGameEvent(String eventType, String eventName, String eventValue);

    void trackSDKInit(Map<String, Object> map);

    void trackSDKRegister(UserType userType);

    void trackCallLogin(String providerType);

    void trackLoginStatus(String status, Map<String, Object> data);

    @Deprecated
    void trackLoginFailed(UserType userType, int errorCode, String message);

    void trackLoginFailed(UserType userType, String failStage, int errorCode, String message);

    void trackLoginSuccess(Map<String, Object> params);

    void trackRegisterFailed(int errorCode, String errorMsg);

    void trackCallBind(String type);

    @Deprecated
    void trackLoginCallback(String providerType);

    void trackLoginCallback(Map<String, Object> params);

    void trackCallPurchase(PurchaseInfo purchaseInfo);

    void trackPurchaseStatus(String stage, Map<String, Object> map);

    void trackPurchaseEvent(String eventName, PurchaseInfo purchaseInfo, Map<String, Object> reportMap);

    void trackConcretePurchase(PurchaseInfo purchaseInfo, String channel);

    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> map);

    void trackNetWorkLoadTime(Map<String, Object> params);

    void trackBindCallback(String providerType);

    void trackBindCallback(Map<String, Object> params);

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String message);

    void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, Object> map);

    void trackPurchaseSuccess(PurchaseInfo purchaseInfo);

    void trackFirstPurchase(PurchaseInfo purchaseInfo);

    void trackNDollars(float dollars);

    void trackShowPrivacy();

    void trackInvite(SocialType socialType, String status);

    @Deprecated
    void trackInitEnd();

    void trackOperationEvent(String eventName, Map<String, Object> param);

    void trackUIShow(Object object);

    void trackViewClick(Object object, View view);

    void trackVideoCompressFailed(String errorMsg);

    void trackUserActiveDays(int days);

    void trackNetErrorEvent(String eventType, String eventName, String properities, String msg);

    void trackWebLoadTime(Map<String, Object> reportMap);

    void trackWebLoadError(String url, String msg, int code);

    void trackShare(SocialType socialType, String status);

    void trackAddServer(RoleData roleData);

    void trackAddServer(RoleData roleData, Map<String, Object> ext);

    void trackAddServerFailed(RoleData roleData, int code, String errorMsg);

    void trackCreateCharacter(RoleData roleData);

    void trackCreateCharacterFailed(RoleData roleData, int code, String errorMsg);

    void trackUseLoginCache(String event, Map<String, Object> reportMap);

    void trackUserCenter(String param);

    void trackPlayTime();

    void addEventInterceptor(EventInterceptor interceptor);

    void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor);

    void addUIShowList(Set<String> showUINameSet);

    void addIgnoreUIShowList(Set<String> showUINameSet);

    void setGameVersion(String gameVersion);

    String getGameVersion();

    String getPlayId();

    boolean hasReportedEvent(String eventName);
}
