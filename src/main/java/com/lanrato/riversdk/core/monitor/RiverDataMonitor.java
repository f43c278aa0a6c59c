/*
 * Acts as the SDK's single entry point for analytics: callers report login, purchase, UI, network
 * and game events here, and most calls are forwarded to a TrackEventHandler created in init. Until
 * init runs, the handler-backed track methods do nothing because of their null checks. Events that
 * reach the analytics layer pass through an interceptor wrapper, which can drop them before they
 * reach the union analytics backend. Login and purchase calls also open and close named flow
 * tracks in FlowTrackManager. A background HandlerThread sends a play-time report every three
 * minutes while the app is in the foreground, and it carries the elapsed part of a period across
 * background and foreground switches.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsListener;
import com.lanrato.riversdk.analytics.AnalyticsManager;
import com.lanrato.riversdk.analytics.AnalyticsTarget;
import com.lanrato.riversdk.analytics.DataFilter;
import com.lanrato.riversdk.analytics.EventLogInterceptor;
import com.lanrato.riversdk.analytics.RiverUnionAnalytics;
import com.lanrato.riversdk.analytics.TrackListener;
import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.remoteconfig.ConditionEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.DollarEvent;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.analytics.AnalyticsProvider;
import com.lanrato.riversdk.core.monitor.constants.EventType;
import com.lanrato.riversdk.core.monitor.dao.EventDao;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;
import com.lanrato.riversdk.core.monitor.filters.InvalidValueDataFilter;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.monitor.flow.LoginFlowTrack;
import com.lanrato.riversdk.core.monitor.flow.PurchaseFlowTrack;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.EventInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.SDKEventLogInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.SDKInvalidEventInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.SDKTrackNetWorkInterceptor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.listener.FirebaseConditionEventListener;
import com.lanrato.riversdk.core.monitor.listener.RecordEventListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class RiverDataMonitor implements IRiverDataMonitor {

    public static final String TAG = "RiverDataMonitor";

    public static final String EVENTNAME = "eventName";
    public static final String EVENTTYPE = "eventType";
    public static final String EVENTVALUE = "eventValue";

    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed monitor.
     */
    private static volatile RiverDataMonitor instance;

    public static final String DATA_VERSION = "3.2";
    /**
     * Static, so interceptors added before or after init are all consulted by
     * trackNetWorkLoadTime; they match on the request url.
     */
    private static final List<TrackNetworkInterceptor> mTrackNetworkInterceptors = new ArrayList<>();
    /**
     * Static and read by the static InterceptingAnalytics wrapper; an event is dropped if any one
     * of these returns true.
     */
    private static final List<EventInterceptor> mEventInterceptors = new ArrayList<>();
    // Class names of pages that should not be reported
    private static final Set<String> mShowUINameBlackList = new HashSet<>();
    // Class names of pages that should be reported
    private static final Set<String> mShowUINameWhiteList = new HashSet<>();

    public static final boolean DRY_RUN = false;

    /**
     * Upper bound for trackUserActiveDays; only day counts from 1 up to this value are forwarded.
     */
    private static final int MAX_REPORT_ACTIVE_DAYS = 7;
    //firebase一元事件最多上报100次限制
    private static final int MAX_REPORT_DOLLAR_EVENT_TIMES = 100;

    /**
     * Message code for the single kind of message PlayTimeHandler handles.
     */
    private static final int MSG_TRACK_PLAY_TIME = 55;
    /**
     * Three minutes in milliseconds (3 * 60 * 1000 = 180000), the normal gap between play-time
     * reports.
     */
    private static final long TRACK_PLAY_TIME_INTERVAL = 3 * 60 * 1000;
    private boolean mInited;
    private TrackEventHandler mTrackEventHandler;
    private Context mContext;
    private Handler mTrackPlayTimeHandler;
    private HandlerThread mTrackPlayTimeThread;
    /**
     * Wall-clock start of the current play-time period; it is moved by each report and by
     * onForeground, and onBackground subtracts it from now.
     */
    private long mLastTrackPlayTime;
    /**
     * Delay before the next play-time message; onForeground shortens it by the time already spent
     * in the period, and each report resets it to the full interval.
     */
    private long mInterval = TRACK_PLAY_TIME_INTERVAL;

    /**
     * Stays null until the first onForeground calls generatePlayId, so getPlayId returns null
     * before that.
     */
    private AtomicReference<String> mPlayId = new AtomicReference<>();

    private RiverDataMonitor() {

    }

    /**
     * Lazily creates the one instance; the second null check inside the lock stops two threads
     * that both saw null from creating two monitors.
     */
    public static RiverDataMonitor getInstance() {

        if (instance == null) {

            synchronized (RiverDataMonitor.class) {

                if (instance == null) {
                    instance = new RiverDataMonitor();
                }

            }
        }

        return instance;
    }

    /**
     * Empty until setGameVersion is called; getGameVersion returns whatever was last set,
     * including null.
     */
    private String mGameVersion = "";

    /**
     * Decorator around another AnalyticsManager that forwards every call to it, but drops
     * trackEvent calls vetoed by mEventInterceptors; a null delegate turns every call into a
     * no-op.
     */
    private static class InterceptingAnalytics implements AnalyticsManager {

        private final AnalyticsManager delegate;

        public InterceptingAnalytics(AnalyticsManager service) {
            delegate = service;
        }

        /**
         * Asks each interceptor in the order they were added and stops at the first that returns
         * true, so later interceptors are not called for that event; with no interceptors nothing
         * is dropped.
         */
        private boolean shouldIntercept(String eventType, Map<String, Object> params) {

            if (mEventInterceptors.isEmpty()) {
                return false;
            }

            for (EventInterceptor interceptor : mEventInterceptors) {

                if (interceptor.intercept(eventType, params)) {
                    return true;
                }

            }

            return false;
        }

        /**
         * Setup calls are forwarded without consulting interceptors; only event tracking is
         * filtered.
         */
        @Override
        public void init(Context context, List<TrackListener> listenerList, List<AnalyticsTarget> targetList) {
            if (delegate != null) {
                delegate.init(context, listenerList, targetList);
            }
        }

        @Override
        public void init(Context context, List<TrackListener> listenerList, List<AnalyticsTarget> targetList, List<DataFilter> filterList) {
            if (delegate != null) {
                delegate.init(context, listenerList, targetList, filterList);
            }
        }

        @Override
        public void setEventLogInterceptor(EventLogInterceptor interceptor) {
            if (delegate != null) {
                delegate.setEventLogInterceptor(interceptor);
            }
        }

        /**
         * The event name is what each interceptor receives as its first argument; an intercepted
         * event never reaches the delegate, and no listener is told.
         */
        @Override
        public void trackEvent(String eventName, Map<String, Object> params) {

            if (delegate != null && !shouldIntercept(eventName, params)) {
                delegate.trackEvent(eventName, params);
            }

        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> params, int type) {

            if (delegate != null && !shouldIntercept(eventName, params)) {
                delegate.trackEvent(eventName, params, type);
            }
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> params, int type, AnalyticsTarget target, AnalyticsListener listener) {

            if (delegate != null && !shouldIntercept(eventName, params)) {
                delegate.trackEvent(eventName, params, type, target, listener);
            }
        }
    }

    /**
     * The wrapper instance that initAnalytics configures and init hands to the TrackEventHandler,
     * so events the handler sends through it go past the interceptors first.
     */
    private final AnalyticsManager mAnalytics = new InterceptingAnalytics(new RiverUnionAnalytics());


    /**
     * Same as init(context, handler) with no handler, which makes init create a default
     * TrackEventHandler.
     */
    public void init(Context context) {
        init(context, null);
    }

    /**
     * Configures the wrapped backend to report to the AppsFlyer and Firebase targets, with a
     * listener that records events locally and one that reports Remote Config condition events.
     */
    private void initAnalytics(Context context) {

        List<AnalyticsTarget> targets = new ArrayList<>(2);

        targets.add(AnalyticsProvider.APPSFLYER);
        targets.add(AnalyticsProvider.FIREBASE);

        List<TrackListener> listeners = new ArrayList<>();

        //本地记录埋点事件
        listeners.add(new RecordEventListener(context));

        //上报firebase remote config参数事件
        listeners.add(new FirebaseConditionEventListener());

        //过滤掉一些数据上报时的无效参数和值
        List<DataFilter> filters = new ArrayList<>();
        // The filter receives the SDK event types, so invalid parameters and values are removed
        // from those events before upload.
        filters.add(new InvalidValueDataFilter(EventType.SDK_EVENT_TYPES));

        // Uses the init overload that takes filters; after passing through the wrapper it reaches
        // RiverUnionAnalytics with all three lists.
        mAnalytics.init(context, listeners, targets, filters);
        mAnalytics.setEventLogInterceptor(new SDKEventLogInterceptor());
    }

    /**
     * Runs its setup once: mInited is set only at the end, and later calls, including calls with a
     * different handler, are ignored.
     */
    public void init(Context context, TrackEventHandler handler) {

        if (!mInited) {
            // The application context is kept because this singleton lives for the whole process,
            // and a stored Activity context would outlive its Activity.
            mContext = context.getApplicationContext();
            //需要过滤上报的事件
            addEventInterceptor(new SDKInvalidEventInterceptor(EventType.SDK_EVENT_TYPES));
            // Both interceptors go into the static lists before analytics start, so the first
            // events sent are already filtered.
            addTrackNetworkInterceptor(new SDKTrackNetWorkInterceptor());

            initAnalytics(context);
            mTrackEventHandler = handler;
            if (mTrackEventHandler == null) {
                mTrackEventHandler = new TrackEventHandler();
            }
            // The handler sends its events through the intercepting wrapper, never straight to
            // RiverUnionAnalytics.
            mTrackEventHandler.setAnalytics(mAnalytics);

            // This is the start of the first play-time period. onBackground measures from here
            // until onForeground or the first report moves the start.
            mLastTrackPlayTime = System.currentTimeMillis();

            // Activity lifecycle callbacks exist from API 14 on, so foreground and background
            // tracking, and with it the play-time timer, is only wired up on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Application app = (Application) context.getApplicationContext();
                RiverSDKApplicationProxy.registerAppStatusListener(mAppStatusListener);
                app.registerActivityLifecycleCallbacks(new RiverActivityLifecycleCallback());
            }

            // Play-time messages run on their own looper thread, so PlayTimeHandler's report and
            // reschedule run off the main thread.
            mTrackPlayTimeThread = new HandlerThread("TrackPlayTime Thread");
            mTrackPlayTimeThread.start();
            mTrackPlayTimeHandler = new PlayTimeHandler(mTrackPlayTimeThread.getLooper());
            //初始化webview操作表
            WebOperationsDao.getInstance().init(mContext);
            //初始化stageId查找
            StageIdFinder.getInstance().init();

            // Set last, so a failure partway through leaves mInited false and a later init call
            // runs the whole setup again.
            mInited = true;
        }

    }

    /**
     * This and the other handler-backed track methods forward unchanged when a handler exists, and
     * silently drop the call before init.
     */
    @Override
    public void trackEvent(String eventName) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName);
        }

    }

    @Override
    public void trackEvent(String eventType, String eventName) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventType, eventName);
        }
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> map) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventName, map);
        }

    }

    @Override
    public void trackEvent(String eventType, String eventName, Map<String, Object> map) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEvent(eventType, eventName, map);
        }

    }

    /**
     * Sends to a single analytics target rather than all configured targets; the listener is
     * handed to the handler with the call.
     */
    public void trackEventInSingleAnalytics(AnalyticsTarget trackerName, String eventName,
                                            Map<String, Object> params, int enableInternal, AnalyticsListener listener) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackEventInSingleAnalytics(trackerName, eventName, params, enableInternal, listener);
        }

    }


    @Override
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackGameEvent(eventType, eventName, eventValue);
        }
    }

    @Override
    public void trackSDKInit(Map<String, Object> map) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKInit(map);
        }

    }

    @Override
    public void trackSDKRegister(UserType userType) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackSDKRegister(userType);
        }

    }

    /**
     * A fresh LoginFlowTrack is started and registered under FlowTrackManager before the login
     * call event is sent; it stays registered until a login callback finishes and removes the
     * "login" track.
     */
    @Override
    public void trackCallLogin(String providerType) {
        if (mTrackEventHandler != null) {
            // start trace a login flow
            FlowTrack track = new LoginFlowTrack();
            track.startFlow(null);
            FlowTrackManager.setFlowTrack(track);
            mTrackEventHandler.trackCallLogin(providerType);
        }
    }

    public void trackCaptchaVerifyFailed(String appId, String errorCode, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCaptchaVerifyFailed(appId, errorCode, errorMessage);
        }
    }

    public void trackCaptchaVerifyCancel(String appId) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCaptchaVerifyCancel(appId);
        }
    }

    public void trackCaptchaLoadHtmlFailed(String url, int errorCode, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCaptchaLoadHtmlFailed(url, errorCode, errorMessage);
        }
    }

    @Override
    public void trackLoginStatus(String status, Map<String, Object> data) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginStatus(status, data);
        }

    }

    @Override
    @Deprecated
    public void trackLoginFailed(UserType userType, int errorCode, String message) {

    }

    @Override
    public void trackLoginFailed(UserType userType, String failStage, int errorCode, String message) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginFailed(userType, failStage, errorCode, message);
        }

    }

    @Override
    public void trackLoginSuccess(Map<String, Object> params) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginSuccess(params);
        }
    }

    @Override
    public void trackRegisterFailed(int errorCode, String errorMsg) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackRegisterFailed(errorCode, errorMsg);
        }
    }

    @Override
    public void trackCallBind(String type) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCallBind(type);
        }
    }

    /**
     * Besides forwarding, closes any open login flow: finishFlow is called and the "login" entry
     * removed, so a later callback with no open flow only forwards.
     */
    @Override
    @Deprecated
    public void trackLoginCallback(String providerType) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(providerType);
            //回调后直接结束流程
            FlowTrack track = FlowTrackManager.getFlowTrack("login");
            if (null != track) {
                track.finishFlow();
                FlowTrackManager.removeFlowTrack("login");
            }
        }
    }

    /**
     * Same flow closing as the deprecated String overload, but the callback data arrives as a
     * parameter map.
     */
    @Override
    public void trackLoginCallback(Map<String, Object> params) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackLoginCallback(params);
            //回调后直接结束流程
            FlowTrack track = FlowTrackManager.getFlowTrack("login");
            if (null != track) {
                track.finishFlow();
                FlowTrackManager.removeFlowTrack("login");
            }
        }

    }

    /**
     * Starts a purchase flow seeded with the purchase info and registers it before the call event
     * is sent; only trackPurchaseSuccess and the map-based trackPurchaseFailed finish and remove
     * it.
     */
    @Override
    public void trackCallPurchase(PurchaseInfo purchaseInfo) {

        if (mTrackEventHandler != null) {
            // start trace a purchase flow
            PurchaseFlowTrack track = new PurchaseFlowTrack();
            track.startFlow(purchaseInfo);
            FlowTrackManager.setFlowTrack(track);

            mTrackEventHandler.trackCallPurchase(purchaseInfo);
        }
    }

    @Override
    public void trackPurchaseStatus(String stage, Map<String, Object> map) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseStatus(stage, map);
        }
    }

    @Override
    public void trackPurchaseEvent(String eventName, PurchaseInfo purchaseInfo, Map<String, Object> reportMap) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseEvent(eventName, purchaseInfo, reportMap);
        }
    }

    @Override
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String channel) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackConcretePurchase(purchaseInfo, channel);
        }
    }

    /**
     * Unlike trackPurchaseFailed(PurchaseInfo, Map), this overload leaves any open purchase flow
     * registered.
     */
    @Override
    @Deprecated
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> map) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, map);
        }
    }

    /**
     * Drops the report when any network interceptor matches the "url" entry; a null params map is
     * ignored entirely, and a missing url skips the interceptors, so the report is forwarded.
     */
    @Override
    public void trackNetWorkLoadTime(Map<String, Object> params) {

        if (mTrackEventHandler != null && params != null) {
            // The "url" value is cast to String, so the map is expected to hold the url as text
            // under that key.
            String value = (String) params.get("url");
            boolean shouldIntercept = false;

            if (value != null) {
                for (TrackNetworkInterceptor interceptor : mTrackNetworkInterceptors) {

                    if (interceptor.intercept(value)) {
                        shouldIntercept = true;
                        break;
                    }


                }
            }
            if (!shouldIntercept) {
                mTrackEventHandler.trackNetWorkLoadTime(params);
            }
        }

    }

    public void trackNetDecryptFailed(String decryptType, String url, String decryptContent, String decryptKey, String errorMessage) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetDecryptFailed(decryptType, url, decryptContent, decryptKey, errorMessage);
        }
    }

    public void trackNetEncryptFailed(String encryptType, String url, String encryptContent, String encryptKey, String errorMessage) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetEncryptFailed(encryptType, url, encryptContent, encryptKey, errorMessage);
        }
    }

    @Override
    public void trackBindCallback(String providerType) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(providerType);
        }

    }

    @Override
    public void trackBindCallback(Map<String, Object> params) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackBindCallback(params);
        }
    }

    /**
     * Forwards only; this overload also leaves an open purchase flow in FlowTrackManager.
     */
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int errorCode, String message) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, platform, errorCode, message);
        }
    }

    /**
     * After forwarding the failure, finishes and removes the "purchase" flow so a later
     * trackCallPurchase starts clean.
     */
    @Override
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, Object> map) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseFailed(purchaseInfo, map);
            //支付失败，直接结束流程
            FlowTrack track = FlowTrackManager.getFlowTrack("purchase");
            if (null != track) {
                track.finishFlow();
                FlowTrackManager.removeFlowTrack("purchase");
            }
        }
    }

    /**
     * A success ends the purchase flow the same way a map-based failure does.
     */
    @Override
    public void trackPurchaseSuccess(PurchaseInfo purchaseInfo) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPurchaseSuccess(purchaseInfo);
            //支付成功，直接结束流程
            FlowTrack track = FlowTrackManager.getFlowTrack("purchase");
            if (null != track) {
                track.finishFlow();
                FlowTrackManager.removeFlowTrack("purchase");
            }
        }
    }

    @Override
    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackFirstPurchase(purchaseInfo);
        }
    }

    /**
     * Reports the Firebase "one-dollar" condition event once per base amount spent, rounded up and
     * capped at MAX_REPORT_DOLLAR_EVENT_TIMES.
     */
    @Override
    public void trackNDollars(final float dollars) {
        // 收集firebase条件事件，一元事件
        LogHelper.i(TAG, "trackNDollars dollars=" + dollars);
        if (mTrackEventHandler != null) {
            // Each call reads the condition config again, so a Remote Config change applies to the
            // next purchase.
            final ConditionEvent event = RemoteConfigManager.getInstance().getConditionEvent(mContext);
            if (event == null) {
                return;
            }

            // Zero or negative amounts report nothing; this check runs after the config lookup.
            if (dollars <= 0) {
                return;
            }

            DollarEvent dollarEvent = event.getDollarEvent();
            // Only an isWork value of exactly "1" enables the event; null or any other text turns
            // it off.
            if (dollarEvent == null || !"1".equals(dollarEvent.getIsWork())) {
                return;
            }

            try {
                //firebase条件参数里的base以美刀为单位
                int times = (int) Math.ceil(dollars * 1.0f / Integer.valueOf(dollarEvent.getBase()));
                LogHelper.i(TAG, "一元事件需要上报的次数为" + times + "次");
                // Example: dollars 250 with base "1" would need 250 reports, but the cap lowers it
                // to 100.
                final int need = Math.min(times, MAX_REPORT_DOLLAR_EVENT_TIMES);
                // The repeated reports run on TaskExecutor, off the calling thread; each one
                // passes the full dollar amount, not the base.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < need; i++) {
                            mTrackEventHandler.trackNDollars(dollars);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void trackShowPrivacy() {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShowPrivacy();
        }
    }

    @Override
    public void trackInvite(SocialType socialType, String status) {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInvite(socialType, status);
        }
    }

    @Override
    @Deprecated
    public void trackInitEnd() {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackInitEnd();
        }
    }

    @Override
    public void trackOperationEvent(String eventName, Map<String, Object> param) {
        if (null != mTrackEventHandler) {
            mTrackEventHandler.trackOperationEvent(eventName, param);
        }

    }

    /**
     * UI展示时埋点上报
     */
    @Override
    public void trackUIShow(Object object) {

        // A page is reported only if its class name contains a whitelist entry and no blacklist
        // entry; a null object, or an empty whitelist, means nothing is reported.
        if (mTrackEventHandler != null) {

            // only pages in the white list are reported
            boolean shouldReport = false;
            // Matching is by substring of the fully qualified class name; for example, entry
            // "Login" matches com.example.ui.LoginActivity.
            for (String showUIName : mShowUINameWhiteList) {
                if (object != null
                        && object.getClass().getName().contains(showUIName)) {
                    shouldReport = true;
                    break;
                }
            }

            if (shouldReport) {
                // The blacklist wins over the whitelist: with whitelist "Login" and blacklist
                // "com.example.ui", LoginActivity above is not reported.
                for (String showUIName : mShowUINameBlackList) {

                    if (object != null
                            && object.getClass().getName().contains(showUIName)) {
                        shouldReport = false;
                        break;
                    }

                }

                if (shouldReport) {
                    mTrackEventHandler.trackUIShow(object);
                }
            }
        }


    }

    /**
     * api用来跟视图关联的埋点上报
     */
    @Override
    public void trackViewClick(Object object, View view) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackViewClick(object, view);
        }
    }

    @Override
    public void trackVideoCompressFailed(String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackVideoCompressFailed(errorMsg);
        }
    }

    /**
     * 用户活跃天数统计
     */
    @Override
    public void trackUserActiveDays(int days) {
        // Example: days 3 is forwarded; 0, negative values and 8 are dropped.
        if (mTrackEventHandler != null && days > 0 && days <= MAX_REPORT_ACTIVE_DAYS) {
            mTrackEventHandler.trackUserActiveDays(days);
        }
    }

    @Override
    public void trackNetErrorEvent(String eventType, String eventName, String properities, String msg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackNetErrorEvent(eventType, eventName, properities, msg);
        }
    }

    @Override
    public void trackWebLoadTime(Map<String, Object> reportMap) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadTime(reportMap);
        }
    }

    @Override
    public void trackWebLoadError(String url, String msg, int code) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackWebLoadError(url, msg, code);
        }
    }

    @Override
    public void trackShare(SocialType socialType, String status) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackShare(socialType, status);
        }
    }

    @Override
    public void trackAddServer(RoleData roleData) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData);
        }
    }

    @Override
    public void trackAddServer(RoleData roleData, Map<String, Object> ext) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServer(roleData, ext);
        }
    }

    @Override
    public void trackAddServerFailed(RoleData roleData, int code, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackAddServerFailed(roleData, code, errorMsg);
        }
    }

    @Override
    public void trackCreateCharacter(RoleData roleData) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCreateCharacter(roleData);
        }
    }

    @Override
    public void trackCreateCharacterFailed(RoleData roleData, int code, String errorMsg) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackCreateCharacterFailed(roleData, code, errorMsg);
        }
    }

    @Override
    public void trackUseLoginCache(String event, Map<String, Object> reportMap) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUseLoginCache(event, reportMap);
        }
    }

    @Override
    public void trackUserCenter(String param) {
        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackUserCenter(param);
        }
    }

    /**
     * Also called by PlayTimeHandler on its looper thread for each periodic report.
     */
    @Override
    public void trackPlayTime() {

        if (mTrackEventHandler != null) {
            mTrackEventHandler.trackPlayTime();
        }
    }

    /**
     * 添加事件拦截
     */
    @Override
    public void addEventInterceptor(EventInterceptor interceptor) {

        // Null is ignored; interceptors are only appended, never removed, and they apply to events
        // tracked after this call.
        if (interceptor != null) {
            mEventInterceptors.add(interceptor);
        }

    }

    /**
     * Add an interceptor for urls to ignore when tracking network load time
     */
    @Override
    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {

        // Null is ignored; the added interceptor affects later trackNetWorkLoadTime calls whose
        // params carry a url.
        if (interceptor != null) {
            mTrackNetworkInterceptors.add(interceptor);
        }

    }

    /**
     * Specify class names of pages whose display should be tracked
     */
    @Override
    public void addUIShowList(Set<String> showUINameSet) {
        // Entries are merged into the static whitelist and there is no way to remove them here; a
        // null set is ignored.
        if (showUINameSet != null) {
            mShowUINameWhiteList.addAll(showUINameSet);
        }

    }

    /**
     * Specify class names of pages that should not be reported
     */
    @Override
    public void addIgnoreUIShowList(Set<String> showUINameSet) {
        // Blacklist entries take effect in trackUIShow only for pages that already matched the
        // whitelist.
        if (showUINameSet != null) {
            mShowUINameBlackList.addAll(showUINameSet);
        }

    }

    /**
     * Set current game version name
     */
    @Override
    public void setGameVersion(String gameVersion) {
        // Stored as given; the getter returns this value with no validation.
        this.mGameVersion = gameVersion;
    }


    @Override
    public String getGameVersion() {
        return mGameVersion;
    }

    @Override
    public String getPlayId() {
        // Returns the id from the most recent onForeground, which changes each time the app comes
        // back to the foreground.
        return mPlayId.get();
    }

    @Override
    public boolean hasReportedEvent(String eventName) {
        // Before init there is no handler to ask, so every event counts as not yet reported.
        if (mTrackEventHandler != null) {
            return mTrackEventHandler.hasReportedEvent(eventName);
        }
        return false;
    }

    /**
     * Handles the periodic play-time tick: report, start a new period, then schedule the next tick
     * a full interval later, so reports repeat until onBackground removes the pending message.
     */
    private class PlayTimeHandler extends Handler {

        public PlayTimeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_TRACK_PLAY_TIME:
                    LogHelper.i(TAG, "trackPlayTime interval time=" + mInterval / 1000 + "s");
                    // The report is sent before mLastTrackPlayTime moves, so the new period starts
                    // only after the report goes out.
                    trackPlayTime();
                    mLastTrackPlayTime = System.currentTimeMillis();
                    mInterval = TRACK_PLAY_TIME_INTERVAL;
                    // Reschedules itself; the chain only stops when onBackground removes pending
                    // messages.
                    sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
                    break;

            }
        }
    }

    /**
     * Ties the play-time timer to app visibility: foreground resumes the current period and
     * schedules the next report, background stops the timer and saves how far the period got.
     */
    private RiverSDKApplicationProxy.AppStatusListener mAppStatusListener =
            new RiverSDKApplicationProxy.AppStatusListener() {
                @Override
                public void onForeground(boolean isLaunch) {
                    LogHelper.i(TAG, "onForeground isLaunch="+isLaunch);
                    //重新获取playId
                    generatePlayId();
                    // Loads the foreground time that onBackground saved for the unfinished period.
                    long throughTimeInPeroid = EventDao.getInstance().getThroughTimeInPeroid(mContext);
                    // Example: 60000 ms saved means the next report is due in 180000 - 60000 =
                    // 120000 ms, and the period start is moved 60000 ms into the past so later
                    // measurements include it.
                    mInterval = TRACK_PLAY_TIME_INTERVAL - throughTimeInPeroid;
                    mLastTrackPlayTime = System.currentTimeMillis() - throughTimeInPeroid;
                    // This starts the report chain; before the first onForeground, init only sets
                    // the start time and no report is scheduled.
                    mTrackPlayTimeHandler.sendEmptyMessageDelayed(MSG_TRACK_PLAY_TIME, mInterval);
                    // only report when returning to the foreground, not on launch
                    if (!isLaunch) {
                        // A new playId is made on every foreground, but the foreground event
                        // itself is sent only when returning, not at launch.
                        Map<String, Object> params = new HashMap<>();
                        trackEvent("custom_sdk_statistics", "app_foreground", params);
                    }

                }

                @Override
                public void onBackground() {
                    // This measures the foreground time in the current period, counted from the
                    // last play-time report or the start set by onForeground. It is saved so the
                    // next onForeground can shorten its wait.
                    long interval = System.currentTimeMillis() - mLastTrackPlayTime;
                    LogHelper.i(TAG, "onBackground Current period through time=" + interval / 1000 + "s");
                    // Stops the pending report so no play-time is counted while the app is in the
                    // background. Example: period start at T, background at T + 45 s, so 45000 ms
                    // is saved.
                    mTrackPlayTimeHandler.removeMessages(MSG_TRACK_PLAY_TIME);

                    //保存当前周期时间差
                    EventDao.getInstance().saveThroughTimeInPeriod(mContext, interval);

                    // The background event is sent with an empty parameter map through the same
                    // path as other custom_sdk_statistics events.
                    Map<String, Object> params = new HashMap<>();
                    trackEvent("custom_sdk_statistics", "app_background", params);
                }
            };

    /**
     * 同一次启动过程中playId是固定的，切换到后台再跳到前台，mPlayId需要重新生成
     * */
    private void generatePlayId() {
        // Combines the advertising id with the current time, so each foreground session gets a
        // different id even for the same device.
        String uniqueId = SDKInformation.getInstance().getAdvertisingId();
        // The digest of the joined string is stored atomically, so getPlayId never sees a
        // half-written value while this runs.
        mPlayId.set(DigestUtils.digest(uniqueId +System.currentTimeMillis()));
        LogHelper.i(TAG, "playId init success! playId=" + mPlayId);
    }
}
