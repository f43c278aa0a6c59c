/*
 * Lazily created singleton that wraps the default FirebaseApp for messaging tokens, topic
 * subscription, Remote Config and analytics consent. Methods that need the default app first pass
 * through checkFirebaseAppStatus, which initializes Firebase on demand from the given Context.
 * Results come back through Tasks listeners and become ResultCallback or RemoteConfigCallback
 * calls. Failure messages are read from string resources and reported under the FAILED code.
 * Consent setting is synchronous and acts only on the status strings it accepts.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.firebase.ResultCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.EnumMap;
import java.util.Map;

public class FirebaseWrapper {
    private static final String TAG = "FirebaseWrapper";
    private static volatile FirebaseWrapper instance;

    /**
     * Result codes; FAILED (0) is the code this class passes to ResultCallback.onFailed.
     */
    public static final Integer SUCCESS = 1;
    public static final Integer CANCEL = -1;
    public static final Integer FAILED = 0;

    private FirebaseWrapper() {
    }

    /**
     * Returns true when the default FirebaseApp exists or can be created from the context; a null
     * context gives false without trying. FirebaseApp.getInstance throws IllegalStateException
     * when no default app exists, which leads to one init attempt and a second lookup; any
     * exception there gives false.
     */
    private boolean checkFirebaseAppStatus(Context activity) {
        if (activity != null) {
            try {
                FirebaseApp.getInstance();
                return true;
            } catch (IllegalStateException e) {
                try {
                    init(activity);
                    FirebaseApp.getInstance();
                    return true;
                } catch (Exception exception) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Double-checked locking; instance is volatile, so another thread never sees a partly built
     * object.
     */
    public static FirebaseWrapper getInstance() {
        if (instance == null) {
            synchronized (FirebaseWrapper.class) {
                if (instance == null) {
                    instance = new FirebaseWrapper();
                }
            }
        }
        return instance;
    }


    /**
     * Fetches the Firebase Cloud Messaging registration token. When checkFirebaseAppStatus fails,
     * neither callback method is called, so callers must not wait on one. A failed task reports a
     * localized resource string, not the task's exception.
     */
    public void getInstanceId(final Context context, final ResultCallback<String> callback) {
        if (checkFirebaseAppStatus(context)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            if (task.isSuccessful()) {
                                callback.onSuccess(task.getResult());
                            } else {
                                String errorResult = ResourceUtils.getString(context, "r1_firebase_get_token_failed");
                                callback.onFailed(FAILED, errorResult);
                            }
                        }
                    });
        }
    }

    /**
     * FirebaseApp.initializeApp returns null when no default options can be loaded from resources;
     * the getInstance that follows in checkFirebaseAppStatus then throws and the check returns
     * false.
     */
    public FirebaseApp init(Context context) {
        return FirebaseApp.initializeApp(context);
    }

    /**
     * Sets a one-hour (3600 s) minimum fetch interval, then fetches and activates. The listener is
     * scoped to the activity, so it is dropped if the activity stops first. The callback runs only
     * on a successful task, and a null callback is allowed.
     */
    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        //设置Firebase远程配置的最小拉取间隔
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        if (checkFirebaseAppStatus(activity)) {
            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // Applied to the Remote Config instance once the default app is available.
            remoteConfig.setConfigSettingsAsync(configSettings);

            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            if (callback != null && task.isSuccessful()) {
                                callback.onComplete(remoteConfig);
                            }
                        }
                    });
        }
    }

    /**
     * One status is applied to all four consent types. Only "0" turns it to DENIED, so "1" and
     * "10" both give GRANTED; for example "10" passes the contains check and stays GRANTED. Any
     * other string, such as "2", leaves consent unchanged.
     */
    public void setFirebaseConsentMode(Context context, String dmaStatus) {
        // String.contains matches "1", "0", "10" and also the empty string; null and the empty
        // string are rejected before it.
        if (dmaStatus != null && !dmaStatus.isEmpty() && "10".contains(dmaStatus)) {
            LogHelper.d(TAG, "setFirebaseConsentMode dmaStatus = " + dmaStatus);
            FirebaseAnalytics.ConsentStatus status = FirebaseAnalytics.ConsentStatus.GRANTED;
            if ("0".equals(dmaStatus)) {
                status = FirebaseAnalytics.ConsentStatus.DENIED;
            }
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consents = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consents.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
            consents.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
            consents.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
            consents.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
            FirebaseAnalytics.getInstance(context).setConsent(consents);
        }
    }

    /**
     * Success reports a resource string rather than task data. An exception thrown synchronously
     * by FirebaseMessaging is caught and reported as FAILED with its message.
     */
    public void subscribeToTopic(final Context context, String topic, final ResultCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String successResult = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_success");
                            if (task.isSuccessful()) {
                                callback.onSuccess(successResult);
                            } else {
                                String failedResult = ResourceUtils.getString(context, "r1_firebase_subscribe_topic_failed");
                                callback.onFailed(FAILED, failedResult);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }
    }

    /**
     * Mirrors subscribeToTopic, with the unsubscribe resource strings.
     */
    public void unsubscribeFromTopic(final Context context, String topic, final ResultCallback<String> callback) {
        try {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            String successResult = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_success");
                            if (task.isSuccessful()) {
                                callback.onSuccess(successResult);
                            } else {
                                String failedResult = ResourceUtils.getString(context, "r1_firebase_unsubscribe_topic_failed");
                                callback.onFailed(FAILED, failedResult);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(FAILED, e.getMessage().toString());
        }

    }

    /**
     * Receives the Remote Config instance after a successful fetchAndActivate.
     */
    public interface RemoteConfigCallback {
        void onComplete(FirebaseRemoteConfig firebaseRemoteConfig);
    }
}
