/*
 * Single manager that links the signed-in SDK account to a Play Games player id. Bind requests go
 * to PgsLoginManager and login requests go to GlobalBindManager. After a normal login, autoBindPgs
 * checks the cached playerId, serverAuthToken and the account's bind flag. When binding is needed
 * it sends a request, and the callbacks record the local bound state through bindPgsStatus.
 */
package com.lanrato.riversdk.playgames;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.global.login.manager.GlobalBindManager;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.pgs.BasePgsManager;

import java.util.Iterator;
import java.util.Map;

/**
 * PGS账号管理类
 */
public class PgsManager extends BasePgsManager {

    private PgsManager() {

    }

    /**
     * 判断当前登录账号是否为Pgs账号的方法
     */
    public boolean isPgsBound() {
        // True only when PGS reports a signed-in player and a profile object exists. This
        // no-argument check is separate from the inherited two-argument overload used in
        // isBindRequired.
        return getInstance().isPgsLoggedIn()
                && (((getInstance().getUserProfile()) != null));
    }

    private static final class PgsManagerHolder {
        private static final PgsManager INSTANCE = new PgsManager();
    }

    public static PgsManager getInstance() {
        return PgsManagerHolder.INSTANCE;
    }

    public void onPgsLoginFailed(Context context, int statusCode) {
        // Only status 300 clears the local bound flag for the current playerId; other codes are
        // just logged.
        if (300 == statusCode) {
            bindPgsStatus(context, PgsManager.getInstance().playerId, false);
        }
        LogHelper.d("PGSManager", "PGS Id登录失败，statusCode:" + statusCode);
    }

    @Override
    public void bindGooglePlay(Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin, String pgsId, String serverAuthToken, RequestCallback<Map<String, String>> requestCallback) {

        // Bind requests go through the PgsLoginManager singleton.
        PgsLoginManager.getInstance().requestServerForPlayGames(activity, userId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, requestCallback);
    }

    @Override
    public void loginWithGooglePlay(final Activity activity, String gpUserId, String authCode, String idToken, boolean isAutoLogin, String pgsId, String serverAuthToken, RequestCallback<Map<String, String>> requestCallback) {

        // Login requests go through GlobalBindManager, and bindPgsInfo below uses this path for
        // automatic binding.
        GlobalBindManager.getInstance().requestServerForPlayGames(activity, gpUserId, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, requestCallback);
    }

    public void autoBindPgs(final Activity activity, Map<String, String> loginData) {
        // For example, suppose playerId and serverAuthToken are both set, getBindPgs returns "0"
        // and the id is not yet marked bound. Then a request goes out with the UID from loginData,
        // an empty authCode and idToken, and isAutoLogin set to false.
        if (isBindRequired(activity)) {
            String UId = loginData.get("UID");
            bindPgsInfo(activity, UId, "", "", false, PgsManager.getInstance().playerId, PgsManager.getInstance().serverAuthToken);
        }
    }

    private boolean isBindRequired(Activity activity) {
        boolean bindRequired = false;
        // A request needs both a cached player id and a server auth token, so without them the
        // answer stays false.
        if (!TextUtils.isEmpty(PgsManager.getInstance().playerId)
                && !TextUtils.isEmpty(PgsManager.getInstance().serverAuthToken)) {
            LogHelper.d("PGSManager", "当前账号是否绑定：" + GlobalUserInformation.getInstance().getBindPgs().equals("1"));
            LogHelper.d("PGSManager", "PGSId是否绑定：" + PgsManager.getInstance().isPgsBound(activity, PgsManager.getInstance().playerId) + ",playId:" + PgsManager.getInstance().playerId);
            // Binding is needed only when the account flag is exactly "0" and the player id is not
            // already recorded as bound; any other flag value skips it.
            bindRequired = GlobalUserInformation.getInstance().getBindPgs().equals("0")
                    && !PgsManager.getInstance().isPgsBound(activity, PgsManager.getInstance().playerId);
        }
        return bindRequired;
    }

    private void bindPgsInfo(final Activity activity, String UID, String authCode, String idToken, boolean isAutoLogin, final String pgsId, final String serverAuthToken) {
        loginWithGooglePlay(activity, UID, authCode, idToken, isAutoLogin, pgsId, serverAuthToken, new RequestCallback<Map<String, String>>() {
            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.e("PGSManager", "bindPGSInfo onFailure,statusCode:" + statusCode + ",errorMsg:" + msg);
                // A 301 failure marks the player id bound, just as a successful bind does.
                if (301 == statusCode) {
                    // Uses the playerId read when the callback runs, not the pgsId argument.
                    bindPgsStatus(activity, PgsManager.getInstance().playerId, true);
                }
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                // Errors leave the bound state untouched and are only logged.
                LogHelper.e("PGSManager", "bindPGSInfo onError,statusCode:" + statusCode + ",errorMsg:" + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                Iterator iter = data.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    LogHelper.i("PGSManager", "bindPGSInfo success key=" + key + "---value=" + val);
                }

                // The id is marked bound only when IS_BIND_PGS is "1"; a missing key gives null
                // and leaves the flag alone.
                if ("1".equals(data.get("IS_BIND_PGS"))) {
                    PgsManager.getInstance().bindPgsStatus(activity, PgsManager.getInstance().playerId, true);
                }
            }
        });
    }

}
