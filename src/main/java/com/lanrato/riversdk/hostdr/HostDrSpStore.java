/*
 * Persists the SDK's API host list and brand host through PreferenceUtils in a SharedPreferences
 * file of their own, named by SP_STORAGE_NAME. saveApiHosts flattens the hosts into one string of
 * "host-priority," pairs under PREF_API_HOSTS, and getApiHosts parses that string back into a map
 * keyed by host. The brand host is a plain string under PREF_BRAND_HOST. The SharePrefUtil getters
 * and setters scope every read and write to that file, and the convenience methods take their
 * Context from RiverSDKApplicationProxy.
 */
package com.lanrato.riversdk.hostdr;

import android.content.Context;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.net.host.dr.model.HostInfo;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

public class HostDrSpStore implements SharePrefUtil {

    public static final String TAG = "HostDRSP";

    private static final String SP_STORAGE_NAME = "RIVERSDK_HOSTDR_SP_STORAGE";

    private Context getContext(){
        return RiverSDKApplicationProxy.getContext();
    }

    /**
     * 保存API可用Host
     *
     * @param hostInfos host列表
     */
   public void saveApiHosts(Collection<HostInfo> hostInfos) {
        // An empty or null collection leaves the stored list as it was rather than clearing it.
        if(null == hostInfos || hostInfos.size() == 0){

            return;
        }

        // Example: host "a.host" with priority 1 and host "b-c.host" with priority 2 are stored as
        // "a.host-1,b-c.host-2,".
        StringBuilder sb = new StringBuilder();
        for(HostInfo info : hostInfos){

            sb.append(info.getHost());
            sb.append("-");
            sb.append(info.getHostPriority());
            sb.append(",");
        }

        LogHelper.i(TAG, "saveApiHost sb:" + sb.toString());
        setString(getContext(), "PREF_API_HOSTS", sb.toString());
    }

    /**
     * 获取品牌域名
     */
    public String getBrandHost() {
        // Returns an empty string when no brand host has been saved.
        return getString(getContext(), "PREF_BRAND_HOST", "");
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return PreferenceUtils.get(context, SP_STORAGE_NAME, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return PreferenceUtils.get(context, SP_STORAGE_NAME, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return PreferenceUtils.get(context, SP_STORAGE_NAME, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return PreferenceUtils.get(context, SP_STORAGE_NAME, key, defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.put(context, SP_STORAGE_NAME, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        PreferenceUtils.put(context, SP_STORAGE_NAME, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.put(context, SP_STORAGE_NAME, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.put(context, SP_STORAGE_NAME, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.put(context, SP_STORAGE_NAME, key, value);
    }

    /**
     * 保存品牌域名
     *
     * @param host 品牌域名
     */
    public void saveBrandHost(String host) {
        // A null or empty host is ignored, so a brand host saved earlier stays in place.
        if(StringUtils.isNotEmpty(host)){
            LogHelper.i(TAG, "saveBrandHost host:" + host);
            setString(getContext(), "PREF_BRAND_HOST", host);
        }
    }

    /**
     * 获取Api Host
     *
     * @return Map<String, HostInfo>
     */
    public Map<String, HostInfo> getApiHosts() {
        String hosts = getString(getContext(), "PREF_API_HOSTS", "");
        LogHelper.i(TAG, "getApiHosts hosts:" + hosts);
        // The result is never null; an empty map comes back when nothing is stored.
        Map<String, HostInfo> map = new ArrayMap<String, HostInfo>();
        if (StringUtils.isEmpty(hosts)) {

            return map;
        }

        // Java's split drops the trailing empty element left by the final comma, so
        // "a.host-1,b-c.host-2," yields exactly two entries.
        String[] strs = hosts.split(",");
        if (strs.length == 0){
            return map;
        }


        for(String str : strs){
            LogHelper.i(TAG, "getApiHosts strs:" + Arrays.toString(strs));
            if(StringUtils.isEmpty(str)){
                continue;
            }

            // Splits at the last "-" only, so a host that itself contains "-" is kept; a
            // malformed entry is skipped.
            String[] hostInfo  = str.split("-(?=[^-]*$)");
            if(hostInfo.length != 2){
                continue;
            }

            try {
                LogHelper.i(TAG, "getApiHosts hostInfo:" + Arrays.toString(hostInfo));
                // A priority that is not an integer throws NumberFormatException, which skips only
                // that entry. A host listed twice keeps the last priority read.
                map.put(hostInfo[0], new HostInfo(Integer.parseInt(hostInfo[1]), hostInfo[0]));
            } catch (Exception e){
                continue;
            }
        }
        return map;
    }
}
