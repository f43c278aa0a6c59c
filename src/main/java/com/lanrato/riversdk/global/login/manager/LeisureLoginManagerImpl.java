package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;

import com.lanrato.riversdk.account.GlobalLoginDao;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.cache.LoginCache;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.util.Map;

/**
 * Login manager of the default user mode when leisure (casual) mode is on: a guest whose guest
 * login is still cached is logged in from that cache at once, so the game starts without waiting
 * for the server; every other case logs in as the default manager does.
 */
public class LeisureLoginManagerImpl extends GlobalBaseLoginManager {

    private static final String TAG = "LeisureLoginManagerImpl";

    @Override
    public void autoLogin(Activity activity, RequestCallback<Map<String, String>> loginCallback) {
        String savedUserType = GlobalLoginDao.getInstance().getLastUserType(activity);
        // No saved type means a guest, as in the default manager.
        boolean isGuest = StringUtils.isEmpty(savedUserType)
                || UserType.toUserType(savedUserType) == UserType.NULL_TYPE
                || UserType.toUserType(savedUserType) == UserType.ANYNOMOUS_TYPE;
        // directLogin caches the guest login under the advertising id it logs in with.
        String gpid = SDKInformation.getInstance().getAdvertisingId();
        if (isGuest && StringUtils.isNotEmpty(gpid)) {
            LoginCache cache = LoginCacheManager.INSTANCE.getCache(UserType.ANYNOMOUS_TYPE, gpid);
            if (cache != null) {
                LogHelper.d(TAG, "autoLogin replays the cached guest login");
                handleCallbackSuccess(activity, cache.getLoginType(), gpid, cache.getLoginResult(), true, loginCallback);
                return;
            }
        }
        super.autoLogin(activity, loginCallback);
    }
}
