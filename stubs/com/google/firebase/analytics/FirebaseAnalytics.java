// Stand-in for Google Analytics for Firebase's com.google.firebase.analytics.FirebaseAnalytics: events and consent are logged, not sent; the app instance id is kept per install.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

public final class FirebaseAnalytics {

    private static final String TAG = "FA";
    private static final String PREFS = "com.google.firebase.analytics";
    private static final String KEY_APP_INSTANCE_ID = "app_instance_id";

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    private static FirebaseAnalytics instance;

    private final Context appContext;
    private final Map<ConsentType, ConsentStatus> consent = new EnumMap<>(ConsentType.class);

    private FirebaseAnalytics(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            instance = new FirebaseAnalytics(appContext);
        }
        return instance;
    }

    /**
     * Writes the event to the log (tag "FA"); nothing is sent.
     */
    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "logEvent name=" + name + " params=" + params);
    }

    /**
     * Keeps the given statuses; types not in the map keep their earlier status.
     */
    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        synchronized (consent) {
            consent.putAll(consentSettings);
            Log.i(TAG, "setConsent " + consent);
        }
    }

    /**
     * 32 hex characters, made once per install and kept in the app's preferences.
     */
    public Task<String> getAppInstanceId() {
        synchronized (this) {
            SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_APP_INSTANCE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_APP_INSTANCE_ID, id).apply();
            }
            return Tasks.forResult(id);
        }
    }
}
