// Stand-in for Firebase Cloud Messaging's com.google.firebase.messaging.FirebaseMessaging: a registration token made from the app id and this install's id; topics are accepted locally.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_INSTALLATION_ID = "installation_id";
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private static FirebaseMessaging instance;

    private final FirebaseApp app;

    private FirebaseMessaging(FirebaseApp app) {
        this.app = app;
    }

    /**
     * Throws IllegalStateException while there is no default FirebaseApp, as Firebase does.
     */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging(app);
        }
        return instance;
    }

    /**
     * "<installation id>:<digest>", where the digest is SHA-256 of the app id and the installation
     * id: the same token for the same install and app, a new one once the app data is cleared.
     */
    public Task<String> getToken() {
        String installationId = getInstallationId();
        String appId = app.getOptions().getApplicationId();
        return Tasks.forResult(installationId + ":" + digest(appId + ":" + installationId));
    }

    /**
     * Succeeds for a valid topic name and fails with IllegalArgumentException otherwise.
     */
    public Task<Void> subscribeToTopic(String topic) {
        return checkTopic(topic);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return checkTopic(topic);
    }

    private static Task<Void> checkTopic(String topic) {
        String name = topic != null && topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        if (name == null || !TOPIC_NAME.matcher(name).matches()) {
            return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
        }
        return Tasks.forResult(null);
    }

    /**
     * A random id kept in the app's preferences: 22 URL-safe Base64 characters, like a Firebase
     * installation id.
     */
    private synchronized String getInstallationId() {
        SharedPreferences prefs = app.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            prefs.edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
