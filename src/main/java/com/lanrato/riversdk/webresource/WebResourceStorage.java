/*
 * Keeps web resource data in the preference file named by storageName, as a KeyValueStore. Each
 * generic getter and setter forwards to PreferenceUtils with that file name. The typed helpers
 * store the resource version, resource list and HTML list under fixed keys. Reads fall back to 0
 * for the version and an empty string for both lists, so callers see those values until something
 * is saved.
 */
package com.lanrato.riversdk.webresource;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.core.model.KeyValueStore;

public class WebResourceStorage implements KeyValueStore {

    public static final String TAG = "WebResourceDao";

    /**
     * Static and not final, so reassigning it changes the preference file used by every instance.
     */
    protected static String storageName = "RIVERSDK_WEB_STORAGE";

    public void saveResourceVersion(Context context, int version){
        // Uses the same key that getResourceVersion reads, which returns 0 until a version is
        // saved.
        setInt(context, "PREF_RESOURCE_VERSION", version);
    }

    public void saveResourceList(Context context, String resources){
        setString(context, "PREF_RESOURCE_LIST", resources);
    }

    public int getResourceVersion(Context context){
        return getInt(context, "PREF_RESOURCE_VERSION", 0);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defaultVal) {
        return PreferenceUtils.getBoolean(context, storageName, key, defaultVal);
    }

    @Override
    public int getInt(Context context, String key, int defaultVal) {
        return PreferenceUtils.getInt(context, storageName, key, defaultVal);
    }

    @Override
    public long getLong(Context context, String key, long defaultVal) {
        return PreferenceUtils.getLong(context, storageName, key, defaultVal);
    }

    @Override
    public String getString(Context context, String key, String defaultVal) {
        return PreferenceUtils.getString(context, storageName, key, defaultVal);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, storageName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle data) {
        PreferenceUtils.putBundle(context, storageName, data);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, storageName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, storageName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, storageName, key, value);
    }

    /**
     * 记录html列表
     * @param context
     * @param htmlList
     */
    public void saveHtmlList(Context context,String htmlList){
        setString(context,"PREF_HTML_LIST",htmlList);
    }

    /**
     * 获取资源列表
     * @param context
     * @return
     */
    public String getResourceList(Context context){
        // Returns an empty string, not null, when no resource list has been saved.
        return getString(context, "PREF_RESOURCE_LIST", "");
    }

    /**
     * 获取html列表
     * @param context
     * @return
     */
    public String getHtmlList(Context context){
        // Reads the key written by saveHtmlList, with an empty string when nothing has been saved.
        return getString(context, "PREF_HTML_LIST", "");
    }
}
