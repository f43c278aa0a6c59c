/*
 * Acts as the delegate a host Application forwards its lifecycle calls to. attachBaseContext
 * applies a stored language and picks a platform-specific SdkInitializer from a resource code.
 * onCreate then stores the Application, installs activity lifecycle tracking, runs that
 * initializer, queues router setup on a background task chain and gives the data monitor its UI
 * lists. The activity callbacks keep a static current activity and a started-activity count, and
 * from these report foreground and background switches to AppStatusListeners. SDK stage events are
 * fanned out separately through dispatchSDKLifecycleCallbacks. attachBaseContext must run before
 * onCreate, or mApplicationProxy is still null and its onCreate is skipped.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.manager.AdPlatformManager;
import com.lanrato.riversdk.api.SdkInitializer;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.LocaleUtils;
import com.lanrato.riversdk.core.view.DebugTipDialog;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;
import com.lanrato.riversdk.deeplink.DeepLinkHandler;
import com.lanrato.riversdk.platform.PlatformFactory;
import com.lanrato.riversdk.router2.RouterFacade;
import com.lanrato.riversdk.scheduler.TaskManager;
import com.lanrato.riversdk.task.RiverTask;
import com.lanrato.riversdk.threadpool.ThreadPoolManager;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class RiverSDKApplicationProxy {
    public static final String TAG = "RiverSDKApplicationProxy";
    /**
     * Static so the static getters can reach it; assigned only in onCreate, so it is null before
     * that.
     */
    protected static Application application;
    private SdkInitializer mApplicationProxy;

    /**
     * Set on create and resume, and cleared on destroy only when the destroyed activity is this
     * one.
     */
    private static Activity mCurrentActivity;
    private static boolean mCurrentActivityInForeground;
    /**
     * Started activities minus stopped ones, leaving out the stop/start pair of an activity
     * recreated for a configuration change.
     */
    private int foregroundActivityCount = 0;
    /**
     * Set when an activity stops for a configuration change and consumed by the next
     * onActivityStarted, so the recreated activity does not add to the count.
     */
    private boolean isChangingConfigActivity = false;
    /**
     * Armed in onActivityStarted when the app is leaving the background, and cleared in
     * onActivityResumed once the foreground switch has been reported.
     */
    private boolean willSwitchToForeground = false;
    private boolean isForegroundNow = false;
    /**
     * True until the first foreground report, and passed to onForeground so listeners can tell
     * first launch from a return.
     */
    private boolean isLaunch = true;

    /**
     * CopyOnWriteArraySet lets listeners register or unregister while a notification loop is
     * iterating, and a second add of the same listener is ignored.
     */
    private static final CopyOnWriteArraySet<AppStatusListener> mAppStatusListeners = new CopyOnWriteArraySet<>();
    private static final CopyOnWriteArraySet<SDKLifecycleCallback> sdkLifecycleCallbacks = new CopyOnWriteArraySet<SDKLifecycleCallback>();

    /**
     * The stored language is a numeric string parsed into a locale code, for example "3" gives
     * setLocale(3). A non-numeric value is only logged, and the locale is still applied and the
     * platform still chosen.
     */
    public Context attachBaseContext(Application app, Context baseContext) {
        String lang = SDKInformation.getInstance().getLanguage(baseContext);
        if (!TextUtils.isEmpty(lang)) {
            try {
                UserInfoStore.getInstance().setLocale(Integer.parseInt(lang));
            } catch (NumberFormatException nfe) {
                LogHelper.e(TAG, "NumberFormatException language=" + lang);
                LogHelper.e(TAG, nfe.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }

        Context context = LocaleUtils.applyLocale(baseContext);
        // PTCODE is read from the localized context and selects which SdkInitializer the factory
        // builds.
        String ptCode = ResourceUtils.getString(context, "PTCODE");
        mApplicationProxy = PlatformFactory.createApplication(ptCode);
        return context;
    }

    public void onLowMemory(Application application) {
    }

    public void onTerminate(Application application) {
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        // Re-runs font-size suppression and locale application after a configuration change; the
        // Resources returned here is not kept.
        getResources(application, application.getResources());
        LocaleUtils.applyLocale(application.getApplicationContext());
    }

    public void onCreate(final Application app) {
        // Stored first so getContext and getApplication work for anything the steps below trigger.
        application = app;

        // Registered before the initializer runs, so activities it starts are already tracked.
        registerActivityListener(application);

        if (mApplicationProxy != null) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }

        // 路由注册放到线程池执行
        RiverTask initTask = new RiverTask("RiverRouterInit", 3, true) {
            @Override
            public void execute() {
                // The thread pool executor is set before router init, so work the router starts
                // uses TaskExecutor's executor.
                ThreadPoolManager.getInstance().setExecutor(TaskExecutor.getInstance().getExecutor());
                RouterFacade.getInstance().init(app.getApplicationContext());
            }
        };

        // The chain runs router init at maximum thread priority off the calling thread, so
        // onCreate returns before routing is ready.
        initTask.setThreadPriority(Thread.MAX_PRIORITY);
        TaskManager.getInstance().newChain().add(initTask).start();

        RiverDataMonitor.getInstance().init(app.getApplicationContext());

        // The SDK's own dialogs and the demo package are left out of the monitor's UI tracking;
        // full class names and package names are mixed in one set.
        Set<String> ignoreUIList = new HashSet<>();
        ignoreUIList.add(SDKProgressDialog.class.getName());
        ignoreUIList.add(SnackBar.class.getName());
        ignoreUIList.add(DebugTipDialog.class.getName());
        ignoreUIList.add("com.lanrato.riversdk.demo");
        RiverDataMonitor.getInstance().addIgnoreUIShowList(ignoreUIList);

        // Activity class names and package names of the SDK and of login and billing libraries
        // whose screens the monitor records.
        Set<String> uiList = new HashSet<>();
        uiList.add("com.lanrato.riversdk"); //riversdk
        uiList.add("com.android.billingclient.api.ProxyBillingActivity");  //google
        uiList.add("com.google.android.gms.auth.api.signin.internal.SignInHubActivity"); //google
        uiList.add("com.google.android.gms.common.api.GoogleApiActivity"); //google
        uiList.add("com.google.firebase.auth.internal.GenericIdpActivity"); //firebase
        uiList.add("com.google.firebase.auth.internal.RecaptchaActivity"); //firebase
        uiList.add("com.facebook.FacebookActivity"); //facebook
        uiList.add("com.facebook.CustomTabMainActivity"); //facebook
        uiList.add("com.facebook.CustomTabActivity"); //facebook
        uiList.add("com.gaa.sdk.auth.SignInActivity");
        uiList.add("com.gaa.sdk.iap.ProxyActivity");
        uiList.add("com.twitter.sdk.android"); //twitter
        uiList.add("com.vk.api.sdk.ui");
        RiverDataMonitor.getInstance().addUIShowList(uiList);
    }

    public void onTrimMemory(Application application, int level) {
    }

    public Resources getResources(Application application, Resources resources) {
        // Returns the Resources produced by ResourceUtils.forbidFontChange.
        return ResourceUtils.forbidFontChange(application, resources);
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        if (application != null)
            return application.getApplicationContext();
        // Before onCreate the context comes from the current activity instead; with neither
        // available the result is null.
        Activity currentActivity = getCurrentActivity();
        return currentActivity != null ? currentActivity.getApplicationContext() : null;
    }

    public static abstract interface AppStatusListener {

        /**
         * 进入前台
         * @param isLaunch true： 应用启动后第一次进入前台    false：应用被切换到后台后再次进入前台
         *
         */
        void onForeground(boolean isLaunch);

        /**
         * 后台
         */
        void onBackground();
    }

    private void registerActivityListener(Application application) {
        // registerActivityLifecycleCallbacks exists only from API 14, so older devices get no
        // tracking and no foreground or background events.
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                    //处理深度链接
                    if (AppUtils.shouldHandleIntent(activity)) {
                        DeepLinkHandler.handle(activity, activity.getIntent());
                    }

                    mCurrentActivity = activity;
                }

                public void onActivityDestroyed(Activity activity) {
                    LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                    // Another activity may already have become current through its own create or
                    // resume, so only a match clears the reference.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivity = null;
                        mCurrentActivityInForeground = false;
                    }
                }

                public void onActivityPaused(Activity activity) {
                    LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                    AdPlatformManager.getInstance().onPause(activity);

                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivityInForeground = false;
                    }
                }

                public void onActivityResumed(Activity activity) {
                    LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                    AdPlatformManager.getInstance().onResume(activity);

                    mCurrentActivity = activity;
                    mCurrentActivityInForeground = true;

                    // The switch is reported only with the screen on; if it is off, the flag stays
                    // armed and a later resume with the screen on reports it.
                    if (willSwitchToForeground && isInteractive(activity)) {
                        isForegroundNow = true;
                        LogHelper.d(TAG, "switch to foreground");
                        notifyAppStatusListeners(true, isLaunch);
                        isLaunch = false;
                    }

                    // The flag is cleared only after a report, so a resume on a dark screen leaves
                    // it set.
                    if (isForegroundNow) {
                        willSwitchToForeground = false;
                    }
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
                }

                public void onActivityStarted(Activity activity) {
                    LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                    // At launch the count is 0, so the flag is armed and the count becomes 1, and
                    // the resume reports onForeground(true). A second activity then starts with
                    // count 1 while in the foreground, so nothing is armed and the count becomes
                    // 2.
                    if (foregroundActivityCount == 0 || !isForegroundNow) {
                        willSwitchToForeground = true;
                    }
                    // On rotation the stop sets the flag without lowering the count, and this
                    // start clears it without raising it, so the count stays the same and no
                    // background event fires.
                    if (isChangingConfigActivity) {
                        isChangingConfigActivity = false;
                        return;
                    }
                    foregroundActivityCount++;
                }

                public void onActivityStopped(Activity activity) {
                    LogHelper.i(TAG, "onActivityStopped activity=" + activity);

                    if (activity.isChangingConfigurations()) {
                        RiverSDKApplicationProxy.this.isChangingConfigActivity = true;
                        return;
                    }

                    RiverSDKApplicationProxy.this.foregroundActivityCount--;
                    // When the last activity stops and the count drops from 1 to 0, the app is
                    // marked background and listeners get onBackground; the isLaunch argument is
                    // not used on this path.
                    if (foregroundActivityCount == 0) {
                        isForegroundNow = false;
                        notifyAppStatusListeners(false, RiverSDKApplicationProxy.this.isLaunch);
                    }
                }

            });
        }
    }

    private boolean isInteractive(Context context) {
        // API 20 and later use isInteractive; older versions fall back to isScreenOn.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isInteractive = false;
        if (Build.VERSION.SDK_INT >= 20) {
            isInteractive = pm.isInteractive();
        } else {
            isInteractive = pm.isScreenOn();
        }
        return isInteractive;
    }

    private static void notifyAppStatusListeners(boolean isForeground, boolean islaunch) {
        // An empty set simply exits without notifying anyone.
        if (mAppStatusListeners.size() > 0) {
            for (AppStatusListener listener : mAppStatusListeners) {
                if (isForeground) {
                    listener.onForeground(islaunch);
                } else {
                    listener.onBackground();
                }
            }
        }
    }

    /**
     * Each registered callback gets the method for the stage, for example 2 calls onLogin on every
     * callback; a stage outside 1–5 calls nothing.
     */
    public static void dispatchSDKLifecycleCallbacks(int stage) {
        if (sdkLifecycleCallbacks.isEmpty()) {
            return;
        }

        for (SDKLifecycleCallback callback : sdkLifecycleCallbacks) {
            switch (stage) {
                case SDKLifecycleCallback.INIT_STAGE:
                    callback.onInit();
                    break;
                case SDKLifecycleCallback.LOGIN_STAGE:
                    callback.onLogin();
                    break;
                case SDKLifecycleCallback.LOGOUT_STAGE:
                    callback.onLogout();
                    break;
                case SDKLifecycleCallback.ENTER_SERVER_STAGE:
                    callback.onEnterServer();
                    break;
                case SDKLifecycleCallback.ON_DESTROY:
                    callback.onDestroy();
                    break;
            }
        }
    }

    /**
     * 获取用于显示的Activity实例
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * 获取当前Activity是否在前台
     *
     * @return 是否,true 是，false 否
     */
    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }

    private String getActivityName(final Activity activity) {
        return activity.getClass().getCanonicalName();
    }

    /**
     * 注册应用状态监听
     *
     * @param listener
     */
    public static void registerAppStatusListener(AppStatusListener listener) {
        // Null is ignored, and a listener already registered is not added twice.
        if (listener != null) {
            mAppStatusListeners.add(listener);
        }
    }

    /**
     * 注销应用状态监听
     *
     * @param listener
     */
    public static void unregisterAppStatusListener(AppStatusListener listener) {
        // Null is ignored, and removing a listener that was never registered has no effect.
        if (listener != null) {
            mAppStatusListeners.remove(listener);
        }
    }

    public static void registerSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        if (callback != null) {
            // Null is ignored, and the set keeps one entry per callback.
            sdkLifecycleCallbacks.add(callback);
        }
    }

    public static void unregisterSDKLifecycleCallbacks(SDKLifecycleCallback callback) {
        if (callback != null) {
            sdkLifecycleCallbacks.remove(callback);
        }
    }

    public interface SDKLifecycleCallback {
        /**
         * These values are the stage arguments dispatchSDKLifecycleCallbacks switches on.
         */
        int INIT_STAGE = 1;
        int LOGIN_STAGE = 2;
        int LOGOUT_STAGE = 3;
        int ENTER_SERVER_STAGE = 4;
        int ON_DESTROY = 5;

        void onInit();

        void onLogin();

        void onLogout();

        void onEnterServer();

        void onDestroy();
    }
}
