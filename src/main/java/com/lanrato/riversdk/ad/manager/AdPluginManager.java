/*
 * Drives the ad platforms from the app side. The three-argument init validates its inputs,
 * registers the AppsFlyer factory and starts the platforms. Activity and application hooks forward
 * to AdPlatformManager, and onCreate also starts the launch helper with the stored request bundle.
 * The platform's unique id is cached in the static apps field. That field is filled from memory
 * first, then from the AuthTokenStore, then from the current platform.
 */
package com.lanrato.riversdk.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.ResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.login2.AuthTokenStore;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AD SDK集成管理器
 */
public class AdPluginManager {

    public static final String TAG = "ADPlugin";

    public static final String FIRST_RUN_FLAG = "FirstRunFlag";
    public static final String INSTALL_TIME = "install_time";
    public static final String CURRENT_TIME = "current_time";
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String NON_ORGANIC = "Non-organic";
    public static final String AF_STATUS = "af_status";

    /**
     * Double-checked locking singleton; volatile makes the fully built instance visible to threads
     * that skip the lock.
     */
    private volatile static AdPluginManager instance = null;

    private DataMap sdkConfigMap;

    /**
     * Static and shared by every instance; set only by the three-argument init.
     */
    private static Bundle requestBundle;

    /**
     * Cached unique id, shared by getApps, saveApps, refreshApps and onCreate.
     */
    private static String apps;

    private AuthTokenStore authTokenStore = new AuthTokenStore();

    private AdPluginManager() {
    }

    public static AdPluginManager getInstance() {
        if (instance == null) {
            synchronized (AdPluginManager.class) {
                if (instance == null) {
                    instance = new AdPluginManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context, DataMap sdkConfigMap, Bundle bundle) {
        LogHelper.d(TAG, "init context=" + context + " sdkConfigMap=" + sdkConfigMap + " requestBundle=" + bundle);
        // Both inputs must be non-null and non-empty; otherwise init fails before anything is
        // registered.
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if (bundle == null || bundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        AdPluginManager.requestBundle = bundle;
        this.sdkConfigMap = sdkConfigMap;
        // The AppsFlyer key from the config map becomes the registration's config key. Order
        // matters, since AdPlatformManager.init only starts platforms registered before it runs.
        String appsKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        // 注册客户端AD集成厂商
        AdPlatformManager.getInstance().registerFactory(appsKey, new AppsFlyerPlatformFactory());

        // 初始化已注册的集成平台
        AdPlatformManager.getInstance().init(context);
    }

    /**
     * Second step, run after the platforms are up (AdPluginInitTask): readies the Adjust event
     * token mapping, which AdjustEventManager needs before its first event, and hands the Firebase
     * token to the platforms.
     */
    public void init(Context context) {
        LogHelper.d(TAG, "init context=" + context);
        AdjustEventManager.getInstance().init(context);
        initFirebaseToken(context);
    }

    public void refreshApps(Context context) {
        if (context == null) {
            context = RiverSDKApplicationProxy.getCurrentActivity();
        }

        // Always re-reads the current platform's unique id, overwriting any cached value.
        apps = AdPlatformManager.getInstance().getUniqueId();
    }

    public void saveApps(Context context) {
        // Refreshes the cache from the platform, then persists it; context must be non-null
        // because its application context is taken.
        apps = AdPlatformManager.getInstance().getUniqueId();
        if (authTokenStore != null) {
            authTokenStore.saveApps(context.getApplicationContext(), getApps());
        }
    }

    /**
     * Activity 走onCreate时调用
     */
    public void onCreate(Context context) {
        Activity activity;
        // A non-null context must be an Activity, since it is cast directly; when it is null, the
        // proxy's current activity is used.
        if (context == null) {
            activity = RiverSDKApplicationProxy.getCurrentActivity();
        } else {
            activity = (Activity) context;
        }

        AdPlatformManager.getInstance().create(activity);

        // Read after create, so the platforms have already been given the activity.
        apps = AdPlatformManager.getInstance().getUniqueId();

        // requestBundle is null unless init(Context, DataMap, Bundle) has run first.
        AdLaunchHelper.onLaunch(activity.getApplicationContext(), requestBundle);
    }

    /**
     * Hands over the activity the platforms start with: the same start as onCreate, for callers
     * that do not forward the Activity's onCreate.
     */
    public void setContext(Context context) {
        if (context == null && RiverSDKApplicationProxy.getCurrentActivity() == null) {
            LogHelper.w(TAG, "setContext: no activity to start the ad platforms with");
            return;
        }
        onCreate(context);
    }

    /**
     * Application 走onCreate时调用
     *
     * @param app Application
     */
    public void initApplication(Application app) {
        // The AppsFlyer callback is notified first. Then the enabled platforms get onResume on the
        // main thread, with whatever activity is current when the task runs.
        hookAppsFlyerCallback(app);
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdPlatformManager.getInstance().onResume(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onStart(Activity activity) {

    }

    public void onResume(Context context) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * The AppsFlyer id: the current platform's unique id, as getApps gives it.
     */
    public String getAppsflyerId() {
        return getApps();
    }

    public String getApps() {
        // Lookup order: memory cache, then the AuthTokenStore, then the current platform; each
        // result is kept in apps for later calls.
        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(TAG, "getApps use memory mApps=" + apps);
            return apps;
        }

        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            // Without an application context, the cached value is returned as it is, and it may be
            // null or empty.
            return apps;
        }

        if (authTokenStore != null) {
            apps = authTokenStore.getApps(context);
            if (StringUtils.isNotEmpty(apps)) {
                LogHelper.i(TAG, "getApps use sp mApps=" + apps);
                return apps;
            }
        }

        apps = AdPlatformManager.getInstance().getUniqueId();
        LogHelper.i(TAG, "getApps use api mApps=" + apps);
        // Only this last path maps null to an empty string.
        return apps == null ? "" : apps;
    }

    // 查找AppsFlyer注册的生命周期回调，并手动回调onActivityResumed
    private void hookAppsFlyerCallback(Application application) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && null != application) {
            try {
                // Reads Application's private callback list by reflection. Any failure, such as a
                // missing field or a list of another type, is caught and printed, so app start
                // carries on.
                Field mActivityLifecycleCallbacksFiled = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                mActivityLifecycleCallbacksFiled.setAccessible(true);
                Object mCallbacks = mActivityLifecycleCallbacksFiled.get(application);
                if (null == mCallbacks) return;

                ArrayList<Application.ActivityLifecycleCallbacks> list = (ArrayList<Application.ActivityLifecycleCallbacks>) mCallbacks;
                // Iterates a copy, so changes to the platform's list during the loop do not
                // disturb it.
                CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> arrayList = new CopyOnWriteArrayList();
                arrayList.addAll(list);

                if (arrayList.isEmpty()) return;
                for (Application.ActivityLifecycleCallbacks tmpCallback : arrayList) {
                    Package aPackage = tmpCallback.getClass().getPackage();
                    if (null == aPackage) {
                        LogHelper.d(TAG, "Current Package Class:" + tmpCallback.getClass());
                        continue;
                    }
                    String packageName = aPackage.getName();
                    LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
                    // Matches by a package name containing "appsflyer"; only the first match is
                    // notified, and then the method returns.
                    if (packageName.contains("appsflyer")) {
                        notifyResumed(tmpCallback);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyResumed(final Application.ActivityLifecycleCallbacks callback) {
        // Posted to the main thread, where activity lifecycle callbacks are normally delivered.
        TaskExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    public void initFirebaseToken(final Context context) {
        // The token arrives asynchronously. On success it goes to each enabled platform as the
        // uninstall token; on failure the platforms get no token.
        FirebaseWrapper.getInstance().getInstanceId(context, new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LogHelper.d(TAG, "Firebase token=" + result);
                AdPlatformManager.getInstance().updateUninstallToken(context, result);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
            }
        });
    }
}
