/*
 * Singleton over one shared-preferences file. It holds the push token, cached notification data, a
 * condition event string, and the time and count of the last permission prompt. Every getter and
 * setter delegates to PreferenceUtils with the same SP_NAME file. The typed SharePrefUtil methods
 * are also public, so callers can read or write any key in that file.
 */
package com.lanrato.riversdk.push;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

/**
 * @Description: 本地保存状态
 */
public class LocalStore implements SharePrefUtil {

    private static volatile LocalStore instance;
    /**
     * Every key in this class is read and written in this one preferences file.
     */
    protected static String SP_NAME = "RIVERSDK_FIREBASE_SP_STORAGE";

    private LocalStore() {
    }

    /**
     * Double-checked locking on a volatile field. The private constructor leaves getInstance as
     * the only way to get the object.
     */
    public static LocalStore getInstance() {
        if (null == instance) {
            synchronized (LocalStore.class) {
                if (null == instance) {
                    instance = new LocalStore();
                }
            }
        }
        return instance;
    }

    /**
     * The push token as last accepted by the server; "" clears it so the next token is uploaded
     * again.
     */
    public void saveFirebaseToken(Context context,String value) {
        // saveDeviceToken and savePushConfig write this same key, so whichever save runs last
        // decides what getFirebaseToken returns.
        setString(context,"PREF_FCM_TOKEN", value);
    }

    /**
     * Same as saveFirebaseToken: the stored push token, cleared with "" on logout or account switch.
     */
    public void saveDeviceToken(Context context, String value) {
        saveFirebaseToken(context, value);
    }

    /**
     * Same as saveFirebaseToken: the stored push token, cleared with "" on logout or account switch.
     */
    public void savePushConfig(Context context, String value) {
        saveFirebaseToken(context, value);
    }

    public String getFirebaseToken(Context context) {
        // Returns "" when no token was ever saved, the same as after a save with "".
        return getString(context,"PREF_FCM_TOKEN", "");
    }

    public void saveNotificationData(Context context,String value) {
        setString(context,"PREF_NOTIFICATION_DATA", value);
    }

    public String getCachedNotificationData(Context context) {
        return getString(context,"PREF_NOTIFICATION_DATA", "");
    }

    /**
     * 保存系统权限弹框的时间
     */
    public void savePromptTime(Context context,long value) {
        setLong(context,"PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", value);
    }

    /**
     * 获取系统权限弹框的时间
     */
    public long getLastPromptTime(Context context) {
        // Returns 0 when no prompt time was ever saved.
        return getLong(context,"PREF_LAST_SHOW_PERMISSION_DIALOG_TIME", 0l);
    }

    /**
     * 保存系统权限弹框的次数
     */
    public void savePromptCount(Context context,int value) {
        setInt(context,"PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", value);
    }

    /**
     * 获取系统权限弹框的次数
     */
    public int getPromptCount(Context context) {
        // Returns 0 when no count was saved. The stored count changes only through
        // savePromptCount.
        return getInt(context,"PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT", 0);
    }

    public void saveConditionEvent(Context context, String value) {
        setString(context,"PREF_CONDITION_EVENT", value);
    }

    public String getConditionEvent(Context context) {
        // Returns "" when no condition event was saved.
        return getString(context,"PREF_CONDITION_EVENT", "");
    }

    @Override
    public boolean getBool(Context context, String key, boolean defval) {
        return PreferenceUtils.getBoolean(context, SP_NAME, key, defval);
    }

    @Override
    public int getInt(Context context, String key, int defval) {
        return PreferenceUtils.getInt(context, SP_NAME, key, defval);
    }

    @Override
    public long getLong(Context context, String key, long defval) {
        return PreferenceUtils.getLong(context, SP_NAME, key, defval);
    }

    @Override
    public String getString(Context context, String key, String defval) {
        return PreferenceUtils.getString(context, SP_NAME, key, defval);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, SP_NAME, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle data) {
        // Writes the whole Bundle into the shared file, with no key of its own, so its entries sit
        // next to the named keys above.
        PreferenceUtils.putBundle(context, SP_NAME, data);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, SP_NAME, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, SP_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, SP_NAME, key, value);
    }

}
