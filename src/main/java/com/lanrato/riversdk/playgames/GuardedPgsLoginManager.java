/*
 * Routes auto-login either to Play Games or to a wrapped login manager. When PgsManager reports a
 * PGS session with a profile, that profile and the stored user type go to the inherited success
 * handling. Otherwise the call passes unchanged to the wrapped manager. Only autoLogin is
 * redirected; other inherited methods run on this object itself and are not forwarded.
 */
package com.lanrato.riversdk.playgames;

import android.app.Activity;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.manager.GlobalBaseLoginManager2;

import java.util.Map;

import org.json.JSONObject;

/**
 * 封装的Pgs登录管理类
 * 增加判断当前账号是否为PgsId
 */
public class GuardedPgsLoginManager extends GlobalBaseLoginManager2 {

    /**
     * Fallback manager that receives every auto-login while PGS is not bound.
     */
    private final GlobalBaseLoginManager2 globalLoginManager;

    public GuardedPgsLoginManager(GlobalBaseLoginManager2 globalLoginManager) {
        this.globalLoginManager = globalLoginManager;
    }

    //Pgs自动登录
    private void handlePgsLogin(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        // Reached only after isPgsBound in autoLogin has confirmed that a profile exists.
        JSONObject userProfile = PgsManager.getInstance().getUserProfile();
        String userTypeStr = GlobalLoginDao.getInstance().getLoginUserType(activity);
        // An empty or missing stored type stays NULL_TYPE instead of being parsed.
        UserType userType = UserType.NULL_TYPE;
        if (StringUtils.isNotEmpty(userTypeStr)) {
            userType = UserType.toUserType(userTypeStr);
        }
        LogHelper.i("GlobalBaseLoginManager", "PGSManager LOGIN:" + userProfile.toString() + "userType:" + userTypeStr);
        handleCallbackSuccess(activity, userType, null, userProfile, requestCallback);
    }

    @Override
    public void autoLogin(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        if (PgsManager.getInstance().isPgsBound()) {
            handlePgsLogin(activity,requestCallback);
        }else {
            globalLoginManager.autoLogin(activity,requestCallback);
        }
    }
}
