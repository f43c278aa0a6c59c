/*
 * Saves, loads and clears the login check result through AuthTokenStore, stored as the JSON text
 * from AuthInfo.toJson. loadAuthInfo rebuilds it with AuthInfo.fromJson. Each call creates its own
 * AuthTokenStore.
 */
package com.lanrato.riversdk.auth;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.login2.AuthTokenStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 登录验证信息管理类
 */
public class AuthInfoManager {

    private static final String TAG = "AuthInfoManager";

    /**
     * 保存身份验证信息
     */
    public static void saveAuthInfo(Context context, AuthInfo info) {
        // info must be non-null: it is dereferenced here, before the try block.
        LogHelper.d(TAG, "updateCacheToken" + info.toString());
        try {
            JSONObject object = info.toJson();
            AuthTokenStore store = new AuthTokenStore();
            store.saveAuthToken(context, object.toString());
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    /**
     * 获取本地存储的身份验证信息
     */
    public static AuthInfo loadAuthInfo(Context context) {
        AuthTokenStore store = new AuthTokenStore();
        String authInfoStr = store.getAuthToken(context);
        if(StringUtils.isNotEmpty(authInfoStr)) { // 获取到本地存储的验证信息
            LogHelper.d(TAG, "loadCachedAuthToken current authToken exist!" + authInfoStr);
            try {
                return AuthInfo.fromJson(new JSONObject(authInfoStr));
            } catch (JSONException e) {
                LogHelper.exception(TAG, e);
            }
        }
        // Callers must handle null. It is returned both when nothing is stored and when the stored
        // text is not valid AuthInfo JSON.
        return null;
    }

    /**
     * 清除本地 AuthInfo
     */
    public static void clearAuthInfo(Context context) {
        LogHelper.d(TAG, "clearAuthInfo");
        new AuthTokenStore().clearAuthToken(context);
    }

}
