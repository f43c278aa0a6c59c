// Stand-in for AppsFlyer's com.appsflyer.AppsFlyerLib: nothing is sent; the conversion listener hears only the conversion data given to setConversionData, events are logged and accepted once a dev key is set.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final String PREFS = "appsflyer-data";
    private static final String KEY_UID = "AF_INSTALLATION";
    private static final String KEY_LAUNCHED = "AF_LAUNCHED";
    /**
     * Error code given to logEvent listeners while no dev key is set.
     */
    private static final int NO_DEV_KEY = 41;

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private String customerUserId;
    /**
     * collectAndroidId, collectImei, logLevel, consentData and uninstallToken are stored but never
     * read here, while AppsFlyer applies them to what it collects, logs and sends.
     */
    private boolean collectAndroidId;
    private boolean collectImei;
    private boolean debugLog;
    private AFLogger.LogLevel logLevel = AFLogger.LogLevel.NONE;
    private AppsFlyerConsent consentData;
    private String uninstallToken;
    private boolean started;
    private boolean firstLaunch;
    private Map<String, Object> installConversionData;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        this.devKey = key;
        this.conversionListener = listener;
        log("init devKey=" + key);
        return this;
    }

    /**
     * Starts once per process. The conversion listener then hears the install's conversion data,
     * if some was given (setConversionData), with is_first_launch true only on the first start of
     * this install; with none given it hears nothing.
     */
    public void start(Context context, String key) {
        synchronized (this) {
            if (key != null) {
                devKey = key;
            }
            if (started) {
                return;
            }
            if (devKey == null || devKey.isEmpty()) {
                Log.w(TAG, "start: no dev key, AppsFlyer not started");
                return;
            }
            started = true;
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            firstLaunch = !prefs.getBoolean(KEY_LAUNCHED, false);
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
            log("start customerUserId=" + customerUserId);
        }
        deliverConversionData();
    }

    /**
     * Not in AppsFlyer's API: sets the conversion data AppsFlyer holds for this install (what its
     * servers would answer). The conversion listener hears it once AppsFlyer has started: at start,
     * or now if it already has.
     */
    public void setConversionData(Map<String, Object> data) {
        synchronized (this) {
            installConversionData = new HashMap<>(data);
        }
        deliverConversionData();
    }

    private void deliverConversionData() {
        final AppsFlyerConversionListener listener;
        final Map<String, Object> conversionData;
        synchronized (this) {
            if (!started || installConversionData == null || conversionListener == null) {
                return;
            }
            listener = conversionListener;
            conversionData = new HashMap<>(installConversionData);
            conversionData.putIfAbsent("is_first_launch", firstLaunch);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataSuccess(conversionData);
            }
        });
    }

    public synchronized void setCustomerUserId(String id) {
        this.customerUserId = id;
    }

    public synchronized void setCollectAndroidID(boolean isCollect) {
        this.collectAndroidId = isCollect;
    }

    public synchronized void setCollectIMEI(boolean isCollect) {
        this.collectImei = isCollect;
    }

    public synchronized void setDebugLog(boolean shouldEnable) {
        this.debugLog = shouldEnable;
    }

    public synchronized void setLogLevel(AFLogger.LogLevel level) {
        this.logLevel = level;
    }

    public synchronized void setConsentData(AppsFlyerConsent consent) {
        this.consentData = consent;
        log("setConsentData " + consent);
    }

    /**
     * A fixed string here, where AppsFlyer's returns its SDK version number.
     */
    public String getSdkVersion() {
        return "stand-in";
    }

    /**
     * "<first use time in ms>-<19 random digits>", made once per install and kept in the app's
     * preferences.
     */
    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            long random = new SecureRandom().nextLong() & Long.MAX_VALUE;
            uid = System.currentTimeMillis() + "-" + String.format("%019d", random);
            prefs.edit().putString(KEY_UID, uid).apply();
        }
        return uid;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues, null);
    }

    /**
     * Logs the event (tag "AppsFlyer"); the listener hears success once a dev key is set, else
     * an error.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, final AppsFlyerRequestListener listener) {
        final boolean hasKey;
        synchronized (this) {
            hasKey = devKey != null && !devKey.isEmpty();
        }
        Log.i(TAG, "logEvent name=" + eventName + " values=" + eventValues + (hasKey ? "" : " (no dev key)"));
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (hasKey) {
                    listener.onSuccess();
                } else {
                    listener.onError(NO_DEV_KEY, "No dev key");
                }
            }
        });
    }

    public synchronized void updateServerUninstallToken(Context context, String token) {
        this.uninstallToken = token;
        log("updateServerUninstallToken token=" + token);
    }

    private void log(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
