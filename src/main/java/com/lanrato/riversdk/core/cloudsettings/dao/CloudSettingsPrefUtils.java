/*
 * Every read and write goes to PreferenceUtils with one fixed file name, passing the caller's
 * Context and key straight through, so cloud settings never share a file with the SDK's other
 * stores. Getters hand the caller's default to PreferenceUtils unchanged. Because it implements
 * SharePrefUtil, code written against that interface can use this store or another one without
 * change.
 */
package com.lanrato.riversdk.core.cloudsettings.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

/**
 * Stores the cloud settings (keys in CloudSettingsSharePreKey) in their own shared-preferences
 * file, RIVERSDK_CLOUD_SETTINGS_SP_STORAGE.
 */
public class CloudSettingsPrefUtils implements SharePrefUtil {

    private static final String TAG = "CloudSettingsPrefUtils";

    /**
     * Renaming this file would leave values saved under the old name unread, since every method
     * here looks only in this one file.
     */
    private static final String CLOUD_SETTINGS_STORAGE = "RIVERSDK_CLOUD_SETTINGS_SP_STORAGE";

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, CLOUD_SETTINGS_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, CLOUD_SETTINGS_STORAGE, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, CLOUD_SETTINGS_STORAGE, key, value);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, CLOUD_SETTINGS_STORAGE, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, CLOUD_SETTINGS_STORAGE, key, value);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, CLOUD_SETTINGS_STORAGE, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, CLOUD_SETTINGS_STORAGE, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PreferenceUtils.getLong(context, CLOUD_SETTINGS_STORAGE, key, defaultValue);
    }

    /**
     * Writes every entry of the bundle in one edit, so a whole cloud-settings reply is stored
     * together.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Bundle entries land in the same file as the single-value setters, so each key can be
        // read back with the getter for its type.
        PreferenceUtils.putBundle(context, CLOUD_SETTINGS_STORAGE, bundle);
    }
}
