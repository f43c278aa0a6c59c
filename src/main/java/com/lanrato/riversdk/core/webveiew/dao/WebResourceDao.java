/*
 * Keeps the web cache's bookkeeping in one named preference store: a resource version number, plus
 * resource and html lists held as strings. Every SharePrefUtil method passes the same
 * RIVERSDK_WEB_STORAGE name to ApplicationPrefUtils. The typed helpers and the generic accessors
 * therefore read and write one shared set of keys.
 */
package com.lanrato.riversdk.core.webveiew.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.core.model.SharePrefUtil;

public class WebResourceDao implements SharePrefUtil {
    public static final String TAG = "WebResourceDao";
    /**
     * Name of the preference store that every accessor in this class uses.
     */
    protected static String RIVERSDK_WEB_STORAGE = "RIVERSDK_WEB_STORAGE";

    public void setVersion(Context context, int version) {
        setInt(context, "PREF_RESOURCE_VERSION", version);
    }

    public int getVersion(Context context) {
        // Returns 0 when no version has been saved yet.
        return getInt(context, "PREF_RESOURCE_VERSION", 0);
    }


    public void setResourceList(Context context, String list) {
        setString(context, "PREF_RESOURCE_LIST", list);
    }

    public String getResourceList(Context context) {
        // An empty string is returned for a list never saved, so callers cannot tell it apart from
        // a saved empty string.
        return getString(context, "PREF_RESOURCE_LIST", "");
    }

    public void setHtmlList(Context context, String list) {
        setString(context, "PREF_HTML_LIST", list);
    }

    public String getHtmlList(Context context) {
        // Same empty-string default as the resource list.
        return getString(context, "PREF_HTML_LIST", "");
    }

    @Override
    public void setBool(Context context, String key, boolean values) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_WEB_STORAGE, key, values);
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_WEB_STORAGE, key, defValue);
    }

    @Override
    public void setString(Context context, String key, String values) {
        ApplicationPrefUtils.setString(context, RIVERSDK_WEB_STORAGE, key, values);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_WEB_STORAGE, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return ApplicationPrefUtils.getInt(context, RIVERSDK_WEB_STORAGE, key, defValue);
    }

    @Override
    public void setInt(Context context, String key, int values) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_WEB_STORAGE, key, values);
    }

    @Override
    public void setBundle(Context context, Bundle values) {
        // Takes no key: the whole Bundle goes to ApplicationPrefUtils for this store, and how its
        // entries are keyed is left to that helper.
        ApplicationPrefUtils.setBundle(context, RIVERSDK_WEB_STORAGE, values);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return ApplicationPrefUtils.getLong(context, RIVERSDK_WEB_STORAGE, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long values) {
        ApplicationPrefUtils.setLong(context, RIVERSDK_WEB_STORAGE, key, values);
    }
}
