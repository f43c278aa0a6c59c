/*
 * Persists the SDK's push-notification state as key/value pairs: when the permission prompt was
 * last shown and how many times, the messaging token, and pending notification data. A lazily
 * created singleton implements SharePrefUtil. Every typed accessor forwards to
 * ApplicationPrefUtils with the same storage name, so all keys share one store. The named getters
 * and setters wrap the generic ones with fixed keys and defaults.
 */
package com.lanrato.riversdk.core.firebase.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class FirebaseDao implements SharePrefUtil {

    /**
     * Volatile so that a thread seeing a non-null reference also sees the fully constructed
     * object, which the double-checked locking in getInstance relies on.
     */
    private static volatile FirebaseDao instance = null;

    private FirebaseDao() {
    }

    /**
     * Returns the one shared instance, creating it on the first call. The field is read into a
     * local outside the lock and read again inside it, so two threads racing on the first call
     * still create only one object.
     */
    public static FirebaseDao getInstance() {
        FirebaseDao tempInstance = instance;
        if (tempInstance == null) {
            synchronized (FirebaseDao.class) {
                tempInstance = instance;
                if (tempInstance == null) {
                    instance = tempInstance = new FirebaseDao();
                }
            }
        }
        return tempInstance;
    }

    /**
     * Storage name passed to every ApplicationPrefUtils call below; changing it points all reads
     * at a different store, so values saved earlier are no longer found.
     */
    protected static String RIVERSDK_FIREBASE_SP_STORAGE = "RIVERSDK_FIREBASE_SP_STORAGE";

    public void setLastShowPermissionDialogTime(Context context, long timeStamp) {
        setLong(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", timeStamp);
    }

    public long getLastShowPermissionDialogTime(Context context) {
        // Defaults to 0 when nothing was saved; FirebaseManager only compares against this once
        // the count is non-zero, and by then handleShowPermissionDialog has written a time.
        return getLong(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", 0);
    }

    public void setLastShowPermissionDialogCount(Context context, int count) {
        setInt(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", count);
    }

    public int getLastShowPermissionDialogCount(Context context) {
        return getInt(context, "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", 0);
    }

    public void setFirebaseToken(Context context, String firebaseToken) {
        setString(context, "PREF_FCM_TOKEN", firebaseToken);
    }

    public String getFirebaseToken(Context context) {
        // Returns an empty string, not null, when no token has been stored.
        return getString(context, "PREF_FCM_TOKEN", "");
    }

    public void setNotificationData(Context context, String data) {
        setString(context, "PREF_NOTIFICATION_DATA", data);
    }

    public String getNotificationData(Context context) {
        return getString(context, "PREF_NOTIFICATION_DATA", "");
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_FIREBASE_SP_STORAGE, key, defValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        ApplicationPrefUtils.setString(context, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_FIREBASE_SP_STORAGE, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_FIREBASE_SP_STORAGE, key, defValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        ApplicationPrefUtils.setBundle(context, RIVERSDK_FIREBASE_SP_STORAGE, bundle);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return ApplicationPrefUtils.getLong(context, RIVERSDK_FIREBASE_SP_STORAGE, key, defValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        ApplicationPrefUtils.setLong(context, RIVERSDK_FIREBASE_SP_STORAGE, key, value);
    }
}
