/*
 * Turns a Play Games login profile into the string map handed to callers, and sends PGS-id login
 * failures on to PgsManager. One shared instance exists, reached through getInstance. PgsManager
 * also uses it to send Google Play bind requests to the server.
 */
package com.lanrato.riversdk.playgames;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.manager.GlobalBaseLoginManager2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * PGS账号登录管理
 */
public class PgsLoginManager extends GlobalBaseLoginManager2 {
    private PgsLoginManager() {
        super();
    }

    /**
     * The holder class defers creating the instance until getInstance first runs, and JVM class
     * initialization makes that creation happen once across threads.
     */
    private static final class PgsLoginManagerHolder {
        private static final PgsLoginManager INSTANCE = new PgsLoginManager();
    }

    public static PgsLoginManager getInstance() {
        return PgsLoginManagerHolder.INSTANCE;
    }

    /**
     * 通过PgsId进行登录，登录失败的Pgs对应的处理
     *
     * @param activity
     * @param statusCode
     */
    @Override
    protected void handlePGSIdLoginFailure(Activity activity, int statusCode) {
        // Status-specific handling, such as the 300 case, lives in PgsManager.onPgsLoginFailed.
        PgsManager.getInstance().onPgsLoginFailed(activity, statusCode);
    }

    @Override
    protected void loginSuccessCallback(Activity activity, UserType userType, String loginTypeL, JSONObject profile, RequestCallback<Map<String, String>> callback) {
        // optString yields an empty string for an absent key, so every map entry below is present
        // and non-null even when the profile lacks that field.
        String UID = profile.optString("UID");
        String timeStr = profile.optString("TIMESTAMP");
        String accountStr = profile.optString("LOGIN_ACCOUNT");
        String gameToken = profile.optString("GAME_TOKEN");
        String loginToken = profile.optString("LOGIN_TOKEN");
        String sidStr = profile.optString("SID");
        String pidStr = profile.optString("PID");
        String completeStr = profile.optString("NEED_COMPLETE");

        String remarkStr = profile.optString("REMARK");

        String is_upgrade = profile.optString("IS_UPGRADE");
        String upgrade_name = profile.optString("UPGRADE_NAME");
        String is_bind_pgs = profile.optString("IS_BIND_PGS");

        Map<String, String> res = new HashMap<>();
        res.put("USER_TYPE", userType.toString());

        res.put("UID", UID);
        // The login type string travels under the msg key, not under a type key.
        res.put("msg", loginTypeL);

        res.put("TIMESTAMP", timeStr);
        res.put("LOGIN_ACCOUNT", accountStr);
        res.put("GAME_TOKEN", gameToken);
        res.put("LOGIN_TOKEN", loginToken);
        res.put("SID", sidStr);
        res.put("PID", pidStr);
        res.put("NEED_COMPLETE", completeStr);

        res.put("REMARK", remarkStr);

        res.put("IS_UPGRADE", is_upgrade);
        res.put("UPGRADE_NAME", upgrade_name);
        res.put("IS_BIND_PGS", is_bind_pgs);

        // The callback always receives status code 1 here.
        callback.onSuccess(1, res);
    }
}
