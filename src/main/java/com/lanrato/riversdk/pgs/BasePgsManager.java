/*
 * Holds the Play Games sign-in state of the session: the player id and server auth token from the
 * auth handler, the login and failed flags, the user profile, and a per-player bind flag saved in
 * the RIVERSDK_PGS_STORAGE preferences. checkSignedInAccount stores the PgsAuthHandler;
 * authenticate then asks it for an authorization bundle. When the bundle yields both a player id
 * and a token and no first-login uid is stored, bindGooglePlay is asked for the bind status. Each
 * branch of these callbacks calls the completion callback when one is given. A bound reply sets
 * the login flag and saves the bind flag under the player id.
 */
package com.lanrato.riversdk.pgs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.e.PgsAuthHandler;
import com.lanrato.riversdk.pgsauth.PgsAuthCallbacks.CompletionCallback;

import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: BasePgsManager
 * @Description: Google Play Games 登录与绑定状态管理
 */

public class BasePgsManager {

    public static final String TAG = "PGSManager";
    /**
     * Preferences file shared by savePrefBoolean and loadPrefBoolean; the keys written into it are
     * player ids.
     */
    public static final String PREFS_NAME = "RIVERSDK_PGS_STORAGE";
    /**
     * Keys read from the authorization bundle in fetchPgsIdAuth.
     */
    public static final String SERVER_AUTH_TOKEN_KEY = "SERVER_AUTH_TOKEN";
    public static final String PLAYER_ID_KEY = "PLAYER_ID";
    /**
     * Stays null until checkSignedInAccount runs.
     */
    private PgsAuthHandler authHandler = null;
    /**
     * Both are filled only from a successful authorization bundle and kept across reset.
     */
    protected String playerId;
    protected String serverAuthToken;
    private boolean hasPgsLogin = false;
    private boolean hasPgsBind = false;
    private boolean pgsLoginFailed = false;
    private JSONObject userProfile = null;

    public JSONObject getUserProfile() {
        return userProfile;
    }

    /**
     * Persists the flag under playerId as the key, so a later isPgsBound for the same player reads
     * it back.
     */
    public void bindPgsStatus(Context context, String playerId, boolean hasPGSBind) {
        this.hasPgsBind = hasPGSBind;
        savePrefBoolean(context,playerId, hasPGSBind);
    }

    /**
     * 检测对应pgsId配置是否存在
     * @return
     */
    public boolean isAppIdConfigured(){
        // Configured only when the SDK's data bundle holds a non-empty Play Games app id.
        String pgsId = SDKInformation.getInstance().getDataBundle().getStringData("com.google.android.gms.games.APP_ID");
        if (StringUtils.isNotEmpty(pgsId)){
            return true;
        }
        return false;
    }

    public boolean isPgsLoginFailed() {
        return pgsLoginFailed;
    }

    /**
     * playerId, serverAuthToken and hasPgsBind are left as they are; only the profile and the two
     * session flags go back to their defaults.
     */
    public void reset() {
        this.userProfile = null;
        this.hasPgsLogin = false;
        this.pgsLoginFailed = false;
    }

    /**
     * Drops the Play Games session state cached for the previous account, as reset does.
     */
    public void clearCache() {
        reset();
    }

    public String getPlayerId() {
        return playerId;
    }

    public void savePrefBoolean(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, PREFS_NAME, key, value);
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void authenticate(Activity activity, CompletionCallback callback){
        LogHelper.i(TAG, "run on thread-getPGSId");
        // Runs on the calling thread; nothing here switches threads.
        fetchPgsIdAuth(activity, callback);
    }

    public boolean isPgsLoggedIn() {
        return hasPgsLogin;
    }

    private void checkPgsBinding(final Activity activity, final CompletionCallback callback) {
        // A stored first-login uid skips the bind lookup and completes at once.
        final String firstLoginUid = UserInfoStore.getInstance().getFirstLoginUid();
        LogHelper.i(TAG,"第一次登录的Uid:"+firstLoginUid);
        if (!StringUtils.isEmpty(firstLoginUid)) {
            if(callback != null){
                callback.onCompleted();
            }
            return;
        }
        // Only the player id and token carry values; user id, auth code and id token go as empty
        // strings and isAutoLogin as false.
        bindGooglePlay(activity, "", "", "", false, playerId, serverAuthToken, new RequestCallback<Map<String, String>>() {
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure,statusCode:" + statusCode + ",errorMsg:" + errorMsg);
                if (callback != null) {
                    // The callback runs before the failed flag is set, so code in onCompleted
                    // still reads the previous value; the same order holds in onSuccess and
                    // onError.
                    callback.onCompleted();
                }
                BasePgsManager.this.setPgsLoginFailed(true);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> result) {
                LogHelper.i(TAG, "run on thread-requestBindStatus onSuccess:");
                if (callback != null) {
                    callback.onCompleted();
                }

                // Only the string "1" counts as bound; any other value or a missing key leaves
                // every flag unchanged.
                if ("1".equals(result.get("IS_BIND_PGS"))) {
                    BasePgsManager.this.bindPgsStatus(activity, playerId, true);
                    BasePgsManager.this.setPgsLoggedIn(true);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e(TAG, "run on thread-requestBindStatus onFailure,statusCode:" + statusCode + ",errorMsg:" + errorMsg);
                if(callback != null){
                    callback.onCompleted();
                }
                BasePgsManager.this.setPgsLoginFailed(true);
            }
        });
    }

    public boolean isPgsBound(Context context,String playerId) {
        // Overwrites the in-memory flag with the stored one for this player, defaulting to false,
        // so asking about another player replaces it.
        hasPgsBind = loadPrefBoolean(context, playerId, false);
        return hasPgsBind;
    }

    public void setPgsLoginFailed(Boolean pgsLoginFail) {
        pgsLoginFailed = pgsLoginFail;
    }

    /**
     * 启动谷歌验证
     * @param activity
     * @param authHandler
     */
    public void checkSignedInAccount(Activity activity, PgsAuthHandler authHandler){
        this.authHandler = authHandler;
        // The handler is kept so that a later authenticate uses the same one.
        authHandler.authorize(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME);
    }

    public void setPgsLoggedIn(boolean hasPGSLogin) {
        hasPgsLogin = hasPGSLogin;
    }

    /**
     * 默认空实现
     */
    public void loginWithGooglePlay(final Activity activity, final String gpUserId, final String authCode, final String idToken,
                                    final boolean isAutoLogin, final String pgsId, final String serverAuthToken,
                                    final RequestCallback<Map<String, String>> callback) {

    }

    /**
     * 默认空实现
     */
    public void bindGooglePlay(final Activity activity, final String userId,
                               final String authCode, final String idToken,
                               final boolean isAutoLogin, final String pgsId,
                               final String serverAuthToken,
                               final RequestCallback<Map<String, String>> callback) {

    }

    public void setUserProfile(JSONObject userProfile) {
        this.userProfile = userProfile;
    }

    public boolean loadPrefBoolean(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, PREFS_NAME, key, defaultValue);
    }

    /**
     * 登录PGS弹窗获取授权
     * @param activity
     * @param completionCallback
     */
    protected void fetchPgsIdAuth(final Activity activity,final CompletionCallback completionCallback){
        // checkSignedInAccount must come first, or authHandler is null here.
        authHandler.authorizeWithCallback(activity, new PgsAuthHandler.PgsAuthCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle params) {
                // A null bundle completes the callback and returns, as onFailed does.
                if (params == null) {
                    LogHelper.e(TAG, "fetchPGSId params is null");
                    if(completionCallback != null){
                        completionCallback.onCompleted();
                    }
                    return;
                }
                // Bundle.getString gives null for an absent key, which the emptiness check below
                // treats as missing.
                playerId = params.getString(PLAYER_ID_KEY);
                serverAuthToken = params.getString(SERVER_AUTH_TOKEN_KEY);
                LogHelper.i(TAG, "fetchPGSIdAuth onSuccess playerId="+playerId+",mServerAuthToken:"+serverAuthToken);
                // If either the player id or the token is empty, the callback completes right away.
                if(StringUtils.isNotEmpty(playerId) && StringUtils.isNotEmpty(serverAuthToken)){
                    checkPgsBinding(activity, completionCallback);
                } else if(completionCallback != null){
                    completionCallback.onCompleted();
                }
            }

            @Override
            public void onFailed() {
                if(completionCallback != null){
                    completionCallback.onCompleted();
                }
            }
        });
    }
}
