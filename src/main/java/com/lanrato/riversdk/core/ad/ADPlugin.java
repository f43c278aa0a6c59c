/*
 * Sets up ad attribution and event tracking. initAdSdk configures ADManager from the SDK config
 * map and starts AppsFlyerLib with a conversion listener. The activity hooks refresh the AppsFlyer
 * unique id, start install reporting through SDKTrackerManager and activate Facebook app events.
 * initAdSdk must run before onCreate and onResume, which read the bundle and config map it stores.
 * Install conversion results go to a callback set through setInstallConversionResultCallback, and
 * notifyAppsflyerInitFinished uses reflection to replay a resume event to the AppsFlyer lifecycle
 * callback.
 */
package com.lanrato.riversdk.core.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.ad.sdk.ADManager;
import com.ad.sdk.config.ADConfig;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.DataMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Description: 统计处理<br>
 */
public class ADPlugin {
    public static final String TAG = "ADPlugin";

    public static final String CURRENT_TIME = "current_time";
    public static final String INSTALL_TIME = "install_time";
    //启动app状态 Non-organic:非自然安装,organic:自然安装
    public static final String AF_STATUS = "af_status";
    public static final String NON_ORGANIC = "Non-organic";
    //是否首次启动app
    public static final String IS_FIRST_LAUNCH = "is_first_launch";
    public static final String FIRST_RUN_FLAG = "FirstRunFlag";

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile ADPlugin instance = null;
    private DataMap mSdkConfigMap;
    /**
     * Static, and passed to SDKTrackerManager.onCreate, which removes the url entry from this same
     * Bundle.
     */
    private static Bundle mRequestBundle;
    /**
     * Latest AppsFlyer unique id, refreshed on init, onCreate and onResume and read through
     * getApps.
     */
    private static String mApps;
    private ResultCallback<Map<String, String>> mInstallConversionResultCallback;


    public static ADPlugin getInstance() {
        if (instance == null) {
            synchronized (ADPlugin.class) {
                if (instance == null) {
                    instance = new ADPlugin();
                }
            }
        }
        return instance;
    }


    /**
     * Throws IllegalArgumentException for a null or empty config map or bundle. AdWords tracking
     * is enabled only when ADWORDS_APP_ID is non-empty, and AppsFlyer inside ADManager only when
     * APPFLYER_KEY is non-empty.
     */
    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle requestBundle) {
        if (sdkConfigMap == null || sdkConfigMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }
        if (requestBundle == null || requestBundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        mRequestBundle = requestBundle;
        mSdkConfigMap = sdkConfigMap;

        ADConfig adConfig = new ADConfig();
        String adwordsAppid = sdkConfigMap.getStringData("ADWORDS_APP_ID");
        String installLabel = sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_LABEL");
        String installValue =  sdkConfigMap.getStringData("ADWORDS_APP_INSTALL_VALUE");
        if (!StringVerifyUtil.isEmpty(adwordsAppid)) {
            adConfig.setAdWords(true, adwordsAppid, installLabel, installValue);
        }

        String appsFlyerKey = sdkConfigMap.getStringData("APPFLYER_KEY");

        // The sender id comes from the gcm_defaultSenderId string resource and is passed to
        // AppsFlyer along with the key.
        String senderId = ResourceUtils.getString(context,"gcm_defaultSenderId");
        LogHelper.d(TAG,"-----report senderId:" + senderId);
        if (!StringVerifyUtil.isEmpty(appsFlyerKey)) {
            adConfig.setAppsFlyer(true, appsFlyerKey, senderId);
        }
        ADManager.init(adConfig);
        mApps = ADManager.getInstance().getAppsFlyerUniqueId(context.getApplicationContext());
        AppsFlyerLib.getInstance().setDebugLog(true);
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.VERBOSE);
        //调用onInstallConversionDataLoaded方法时，获取转换跟踪数据
        AppsFlyerConversionListener conversionListener = getConversionListener();
        AppsFlyerLib.getInstance().init(appsFlyerKey, conversionListener, context);
    }


    public void onCreate(Activity activity) {

        // The stored request bundle is handed to SDKTrackerManager, which starts install reporting
        // for this launch.
        ADManager.getInstance().onCreate(activity);
        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity.getApplicationContext());
        SDKTrackerManager.onCreate(activity.getApplicationContext(), mRequestBundle);
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {

        mApps = ADManager.getInstance().getAppsFlyerUniqueId(activity.getApplicationContext());
        // Requires initAdSdk to have run, since it reads mSdkConfigMap.
        String facebookAppId = mSdkConfigMap.getStringData("FACEBOOK_APP_ID");
        AppEventsLogger.activateApp(activity.getApplicationContext(), facebookAppId);
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Returns an empty string rather than null before any id has been read.
     */
    public String getApps() {
        return mApps == null ? "" : mApps;
    }

    /**
     * 转化跟踪回调
     *
     * @return
     */
    public AppsFlyerConversionListener getConversionListener() {
        LogHelper.d(TAG, "getConversionListener");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            /**
             * ConversionData.
             * */
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                LogHelper.d(TAG, "onInstallConversionDataLoaded conversionData size=" + conversionData.size());
                // Copies the conversion data into a new map, so the callback receives its own map
                // rather than the one passed in.
                Map<String, String> params = new HashMap<>();
                for (String key : conversionData.keySet()) {
                    LogHelper.d(TAG, "key:" + key + ",value:" + (String) conversionData.get(key));
                    params.put(key, conversionData.get(key));
                }
                // Fires only for a non-organic first launch: af_status must equal Non-organic and
                // is_first_launch must be the string true. For example, af_status Organic or
                // is_first_launch false produces no callback; code 1 marks success.
                if (mInstallConversionResultCallback != null && NON_ORGANIC.equals(conversionData.get(AF_STATUS)) && "true".equals(conversionData.get(IS_FIRST_LAUNCH))) {
                    LogHelper.d(TAG, "非自然安装，首次启动app");
                    mInstallConversionResultCallback.onSuccess(1, params);
                }
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                LogHelper.d(TAG, "error getting conversion data: " + errorMessage);
                // Each failure reaches the callback, if one is set, with code 0 and the library's
                // message.
                if (mInstallConversionResultCallback != null) {
                    mInstallConversionResultCallback.onFailure(0, errorMessage);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                //忽略
                LogHelper.d(TAG, "onAppOpenAttribution");
            }

            @Override
            public void onAttributionFailure(String s) {
                //忽略
                LogHelper.d(TAG, "onAttributionFailure");
            }

        };
        return conversionListener;
    }

    public void setInstallConversionResultCallback(ResultCallback<Map<String, String>> callback) {
        mInstallConversionResultCallback = callback;
    }



    /**
     * Reads the private mActivityLifecycleCallbacks list of Application by reflection and finds
     * the first callback whose class package name contains appsflyer. It then replays
     * onActivityResumed to that callback on the main thread for the current activity. A missing
     * field, denied access or an unexpected field type is printed and ignored, leaving the
     * callbacks untouched.
     */
    public void notifyAppsflyerInitFinished(Application application) {

        // 通过反射找到Appsflyer注册的ActivityLifecycleCallbacks，手动通知其onActivityResumed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {    //14

            if (application != null) {
                try {
                    Field f_mActivityLifecycleCallbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                    f_mActivityLifecycleCallbacks.setAccessible(true);
                    Object obj_mActivityLifecycleCallbacks = f_mActivityLifecycleCallbacks.get(application);
                    if (obj_mActivityLifecycleCallbacks != null) {
                        ArrayList<Application.ActivityLifecycleCallbacks> arrays = (ArrayList<Application.ActivityLifecycleCallbacks>) obj_mActivityLifecycleCallbacks;
                        if (!arrays.isEmpty()) {

                            for (Application.ActivityLifecycleCallbacks array : arrays) {
                                String packageName = array.getClass().getPackage().getName();
                                LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
                                if (packageName.contains("appsflyer")) {
                                    notifyActivityOnResumed(array);
                                    // Stops at the first match, so at most one callback is
                                    // notified.
                                    break;
                                }
                            }
                        }
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * Posted to the main thread, where lifecycle callbacks normally run. The activity is taken
     * from RiverSDKApplicationProxy when the post runs, not when it is queued.
     */
    private void notifyActivityOnResumed(final Application.ActivityLifecycleCallbacks array) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                array.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }
}
