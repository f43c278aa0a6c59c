package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.SDKSettingKeys;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.login.LoginManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps the last successful login reply of each login type, in memory and in the encrypted files
 * of LoginFileCacheUtils, so that a login whose request fails on the network can be replayed from
 * it. Also answers whether the game runs in leisure (casual) mode.
 */
public class LoginCacheManager {

    public static final String TAG = "LoginCacheManager";

    public static final LoginCacheManager INSTANCE = new LoginCacheManager();

    private final Map<UserType, LoginCache> caches = new EnumMap<>(UserType.class);

    private volatile Context context;

    private LoginCacheManager() {
    }

    /**
     * Keeps the application context and loads the cached logins from their files off the main
     * thread.
     */
    public void initialize(Context context) {
        LogHelper.d(TAG, "initialize context=" + context);
        if (context == null) {
            return;
        }
        this.context = context.getApplicationContext();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                for (UserType type : UserType.values()) {
                    loadFromFile(type);
                }
            }
        });
    }

    /**
     * Leisure (casual) mode is switched on by the RiverSDK.OpenLeisureMode meta-data; off when
     * absent.
     */
    public boolean isOpenLeisureMode() {
        return SDKInformation.getInstance().getDataBundle().getBoolData(SDKSettingKeys.OPEN_LEISURE_MODE, false);
    }

    /**
     * The cached login of this type made with this unique id, or null when there is none, it was
     * made with another id, or it has expired.
     */
    public LoginCache getCache(UserType type, String uniqueId) {
        LoginCache cache = getCacheOfType(type);
        if (cache == null) {
            return null;
        }
        String cachedId = cache.getLoginUniqueId() == null ? "" : cache.getLoginUniqueId();
        if (!cachedId.equals(uniqueId == null ? "" : uniqueId)) {
            LogHelper.d(TAG, "getCache unique id differs for " + type);
            return null;
        }
        if (cache.isExpired()) {
            LogHelper.d(TAG, "getCache cache expired for " + type);
            return null;
        }
        return cache;
    }

    /**
     * Stores the login under its type, replacing the earlier one, and writes it to its file.
     */
    public void saveCache(UserType type, LoginCache cache) {
        if (type == null || cache == null) {
            return;
        }
        synchronized (caches) {
            caches.put(type, cache);
        }
        LoginFileCacheUtils.saveCacheInFileAsync(getContext(), cache);
    }

    /**
     * Forgets the cached login of this type and deletes its file.
     */
    public void delCacheByLoginType(Context context, UserType type) {
        if (type == null) {
            return;
        }
        synchronized (caches) {
            caches.remove(type);
        }
        Context ctx = context != null ? context.getApplicationContext() : getContext();
        if (ctx != null) {
            LoginFileCacheUtils.deleteCacheByLoginType(ctx, type);
        }
    }

    /**
     * The login types that have a cached login of this user id.
     */
    public List<UserType> getUserTypeRecordListByUID(String uid) {
        List<UserType> types = new ArrayList<>();
        if (StringUtils.isEmpty(uid)) {
            return types;
        }
        for (UserType type : UserType.values()) {
            LoginCache cache = getCacheOfType(type);
            if (cache == null || cache.getLoginResult() == null) {
                continue;
            }
            JSONObject data = cache.getLoginResult().optJSONObject("data");
            if (data != null && uid.equals(data.optString("UID"))) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * The third-platform types of the list, by their names (as USER_TYPE reports them), joined
     * with commas; "" when there are none.
     */
    public String toThirdPlatformLoginTypeString(List<UserType> types) {
        StringBuilder sb = new StringBuilder();
        if (types != null) {
            for (UserType type : types) {
                if (!LoginManager.isThirdPlatLogin(type)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(type.toString());
            }
        }
        return sb.toString();
    }

    /**
     * Reports that a login failed on the network and was answered from its cached login.
     */
    public void reportEvent(String uniqueId, UserType type, String errorMsg, LoginCache cache) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("userType", type == null ? "" : type.toString());
        properties.put("loginUniqueId", uniqueId);
        properties.put("errorMsg", errorMsg);
        properties.put("cacheTimestamp", cache == null ? "" : cache.getTimestamp());
        RiverDataMonitor.getInstance().trackLoginStatus("login_use_cache", properties);
    }

    private LoginCache getCacheOfType(UserType type) {
        if (type == null) {
            return null;
        }
        synchronized (caches) {
            if (caches.containsKey(type)) {
                return caches.get(type);
            }
        }
        return loadFromFile(type);
    }

    /**
     * Reads the file of this type into memory unless it was read or a login was saved meanwhile;
     * no file gives null.
     */
    private LoginCache loadFromFile(UserType type) {
        Context ctx = getContext();
        if (ctx == null) {
            return null;
        }
        LoginCache cache = LoginFileCacheUtils.getLoginCacheSync(ctx, type);
        synchronized (caches) {
            if (caches.containsKey(type)) {
                return caches.get(type);
            }
            // A type without a file is remembered as null, so its file is not read again.
            caches.put(type, cache);
        }
        return cache;
    }

    private Context getContext() {
        if (context == null && RiverSDKApplicationProxy.getContext() != null) {
            context = RiverSDKApplicationProxy.getContext().getApplicationContext();
        }
        return context;
    }
}
