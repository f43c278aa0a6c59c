/*
 * Persists the global edition's login state to Android preferences, on top of the base login store
 * it extends, through one lazily built shared instance. Values go to three storages: the global
 * storage for agreement, migration, user mode, help-view URL, never-show and privacy-rule
 * settings; the inherited login storage for the last password, the function list and the saved
 * accounts; and the inherited realtime storage for bind details and the display name. Passwords
 * are AES-encrypted on each write path and decrypted on each read path, so callers always pass and
 * receive plain text. Server JSON enters through updateUserBindInfo and updateUserProfileInApps,
 * which also mirror values into GlobalUserInformation.
 */
package com.lanrato.riversdk.global.login.dao;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.AESUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class GlobalLoginDao extends LoginDao {
    public static final String TAG = "GlobalLoginDao";
    /**
     * The volatile modifier makes the double-checked locking in getInstance sound, because a
     * thread that sees a non-null reference also sees a fully built object.
     */
    private static volatile GlobalLoginDao instance = null;
    /************  SharedPreferences Storage Name Define  ************/
    protected static String RIVERSDK_GLOBAL_LOGIN_SP_STORAGE = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    /**
     * Singleton Pattern
     */
    private GlobalLoginDao() {
    }

    /**
     * The first null check skips the lock once the instance exists, and the second one inside the
     * lock stops two threads that both passed the first check from each creating an object.
     */
    public static GlobalLoginDao getInstance() {
        if (instance == null) {
            synchronized (GlobalLoginDao.class) {
                if (instance == null) {
                    instance = new GlobalLoginDao();
                }
            }
        }
        return instance;
    }

    /**
     * The argument must be non-null, because it is read with no check. optString returns an empty
     * string for any absent key, so a field missing from the response passes "" to its
     * GlobalUserInformation setter instead of leaving the earlier value in place.
     */
    public void updateUserBindInfo(Context context, UserType type, JSONObject mJsonObj) throws RuntimeException {

        String isBindGP = mJsonObj.optString("IS_BIND_GP");
        GlobalUserInformation.getInstance().setBindGooglePlay(isBindGP);

        String gpName = mJsonObj.optString("GP_NAME");
        GlobalUserInformation.getInstance().setGpName(gpName);

        String gpAccount = mJsonObj.optString("GP_ACCOUNT");
        GlobalUserInformation.getInstance().setGpAccount(gpAccount);

        String isBindFB = mJsonObj.optString("IS_BIND_FB");
        GlobalUserInformation.getInstance().setBindFacebook(isBindFB);

        String fbName = mJsonObj.optString("FB_NAME");
        GlobalUserInformation.getInstance().setFbName(fbName);

        String fbAccount = mJsonObj.optString("FB_ACCOUNT");
        GlobalUserInformation.getInstance().setFbAccount(fbAccount);

        String isBindTW = mJsonObj.optString("IS_BIND_TW");
        GlobalUserInformation.getInstance().setBindTwitter(isBindTW);

        String twName = mJsonObj.optString("TW_NAME");
        GlobalUserInformation.getInstance().setTwName(twName);

        String twAccount = mJsonObj.optString("TW_ACCOUNT");
        GlobalUserInformation.getInstance().setTwAccount(twAccount);

        String isBindLine = mJsonObj.optString("IS_BIND_LINE");
        GlobalUserInformation.getInstance().setBindLine(isBindLine);

        String lineName = mJsonObj.optString("LINE_NAME");
        GlobalUserInformation.getInstance().setLineName(lineName);

        String lineAccount = mJsonObj.optString("LINE_ACCOUNT");
        GlobalUserInformation.getInstance().setLineAccount(lineAccount);

        String isBindNaver = mJsonObj.optString("IS_BIND_NAVER");
        GlobalUserInformation.getInstance().setBindNaver(isBindNaver);

        String naverName = mJsonObj.optString("NAVER_NAME");
        GlobalUserInformation.getInstance().setNaverName(naverName);

        String naverAccount = mJsonObj.optString("NAVER_ACCOUNT");
        GlobalUserInformation.getInstance().setNaverAccount(naverAccount);

        // The bundle keys are the same PREF_ names that the bind getters further down read from
        // the realtime storage, so these two lists must be kept in step.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_IS_BIND_GP", isBindGP);
        bundle.putString("PREF_GP_NAME", gpName);
        bundle.putString("PREF_GP_ACCOUNT", gpAccount);

        bundle.putString("PREF_IS_BIND_FB", isBindFB);
        bundle.putString("PREF_FB_NAME", fbName);
        bundle.putString("PREF_FB_ACCOUNT", fbAccount);

        bundle.putString("PREF_IS_BIND_TW", isBindTW);
        bundle.putString("PREF_TW_NAME", twName);
        bundle.putString("PREF_TW_ACCOUNT", twAccount);

        bundle.putString("PREF_IS_BIND_LINE", isBindLine);
        bundle.putString("PREF_LINE_NAME", lineName);
        bundle.putString("PREF_LINE_ACCOUNT", lineAccount);

        bundle.putString("PREF_IS_BIND_NAVER", isBindNaver);
        bundle.putString("PREF_NAVER_NAME", naverName);
        bundle.putString("PREF_NAVER_ACCOUNT", naverAccount);

        // getInstance() returns this same singleton, so the bundle is handed to the inherited
        // setRealtimeBundle of this object.
        getInstance().setRealtimeBundle(context, bundle);
    }

    /**
     * 设置用户协议同意状态
     *
     * @param context
     * @param state   true->用户协议同意.  false->用户协议未同意
     */
    public void setAgreementState(Context context, boolean state) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AGREEMENT_STATE", state);
    }

    /**
     * 获取用户协议同意状态
     *
     * @param context
     * @return true->用户协议同意.  false->用户协议未同意
     */
    public boolean getAgreementState(Context context) {
        // Returns false when nothing has been stored yet, so a fresh install counts as not having
        // agreed.
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_AGREEMENT_STATE", false);
    }

    /**
     * 设置客户端迁移前保存的访客登录状态
     *
     * @param context
     * @param state   true->用户登陆成功后尝试客户端迁移    false->无用户登陆信息，不需要进行客户端迁移
     */
    public void setMigrateCodeLoginState(Context context, boolean state) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FIRST_MIGRATE_CODE_LOGIN", state);
    }

    /**
     * 获取客户端迁移前保存的访客登录状态
     *
     * @param context
     * @return true->用户登陆成功后尝试客户端迁移  false->无用户登陆信息，不进行客户端迁移
     */
    public boolean getMigrateCodeLoginState(Context context) {
        // Defaults to false, so with no stored flag no client migration is tried after login.
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FIRST_MIGRATE_CODE_LOGIN", false);
    }

    /**
     * 获取用户类型(User Mode)
     *
     * @param context
     * @return 1 normal user  2 guest user
     */
    public String getUserMode(Context context) {
        // With nothing stored, "2" is returned, which the existing doc marks as a guest user.
        return ApplicationPrefUtils.getString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_USER_MODE", "2");
    }

    /**
     * 设置用户类型(User Mode)
     *
     * @param context
     * @param userMode 1 normal user  2 guest user
     */
    public void setUserMode(Context context, String userMode) {
        ApplicationPrefUtils.setString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_USER_MODE", userMode);
    }


    /**
     * 设置末次成功的登录账号的密码
     *
     * @param context
     * @param pwd     明文密码，非空时加密后保存
     */
    @Override
    public void setLastLoginPwd(Context context, String pwd) {
        // An empty or null password is stored unencrypted as it is, and getLastLoginPwd skips
        // decryption for it, so clearing the password round-trips as an empty value.
        if(StringVerifyUtil.isNotEmpty(pwd)){
            pwd = AESUtils.aesEncrypt(pwd);
        }
        // The value goes to the inherited login storage, not the global one, so it sits beside the
        // saved account list.
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", pwd);
    }

    /**
     * 获取末次成功的登录账号的密码
     *
     * @param context
     * @return 末次成功的登录账号的密码
     */
    @Override
    public String getLastLoginPwd(Context context) {
        String pwd = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", "");

        // Only a non-empty stored value is decrypted, and the default "" is returned unchanged.
        if(StringVerifyUtil.isNotEmpty(pwd)) {
            pwd = AESUtils.aesDecrypt(pwd);
        }
        return pwd;
    }

    /**
     * 设置GameHelper同意用户协议后的跳转链接
     *
     * @param context
     * @param url
     */
    public void setWebFloatViewUrl(Context context, String url) {
        ApplicationPrefUtils.setString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FLOAT_VIEW_URL", url);
    }

    /**
     * 获取GameHelper同意用户协议后的跳转链接
     *
     * @param context
     */
    public String getWebFloatViewUrl(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FLOAT_VIEW_URL", "");
    }

    /**
     * 设置GameHelper功能列表数据
     *
     * @param context
     * @param functionInfo
     */
    public void setFloatViewFunInfo(Context context, FunctionInfo functionInfo) {
        // A null argument writes an empty string, which getFloatViewFunInfo turns back into null,
        // so passing null clears the cached list.
        if (functionInfo != null) {
            Gson gson = new Gson();
            String json = gson.toJson(functionInfo);
            // The object is stored as Gson JSON in the login storage, and the getter must parse it
            // with the same class.
            ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FLOAT_VIEW_FUN_INFO", json);
        } else {
            ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FLOAT_VIEW_FUN_INFO", "");
        }
    }

    /**
     * 获取GameHelper功能列表数据
     *
     * @param context
     */
    public FunctionInfo getFloatViewFunInfo(Context context) {
        String json = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FLOAT_VIEW_FUN_INFO", "");

        // Both a stored empty string and an absent key (default "") give null without reaching
        // Gson.
        if (StringVerifyUtil.isEmpty(json)) {
            return null;
        }

        // A parse failure, such as JSON written from an older shape of FunctionInfo, is logged and
        // gives null, so callers have to handle null either way.
        try {
            Gson gson = new Gson();
            return gson.fromJson(json, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
        }
        return null;
    }

    /********************
     设置横幅交互不再显示
     *********************/
    public void setGameHelperShowStatus(Context context, boolean isNeverShow) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FLOATVIEW_NEVER_SHOW", isNeverShow);
    }

    public boolean getGameHelperShowStatus(Context context) {
        // Defaults to false, so the banner shows until setGameHelperShowStatus(context, true) is
        // stored.
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_FLOATVIEW_NEVER_SHOW", false);
    }

    public void setShowPrivacyRule(Context context, int rule) {
        ApplicationPrefUtils.setInt(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_SHOW_PRIVACY_RULE", rule);
    }

    public int getShowPrivacyRule(Context context) {
        // Returns 0 when no rule has been stored.
        return ApplicationPrefUtils.getInt(context, RIVERSDK_GLOBAL_LOGIN_SP_STORAGE, "PREF_SHOW_PRIVACY_RULE", 0);
    }

    /**
     * Bind flags fall back to "0" and names and accounts to "" when the realtime storage has no
     * entry for the key.
     */
    public String isBindGooglePlay(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_GP", "0");
    }

    public String getGPName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GP_NAME", "");
    }

    public String getGPAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_GP_ACCOUNT", "");
    }

    public String isBindFacebook(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_FB", "0");
    }

    public String getFBName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_FB_NAME", "");
    }

    public String getFBAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_FB_ACCOUNT", "");
    }

    public String isBindTwitter(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_TW", "0");
    }

    public String getTWName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_TW_NAME", "");
    }

    public String getTWAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_TW_ACCOUNT", "");
    }

    public String isBindLine(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_LINE", "0");
    }

    public String getLineName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LINE_NAME", "");
    }

    public String getLineAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LINE_ACCOUNT", "");
    }

    public String isBindNaver(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_IS_BIND_NAVER", "0");
    }


    public String getNaverName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_NAVER_NAME", "");
    }

    public String getNaverAccount(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_NAVER_ACCOUNT", "");
    }

    /**
     * Shares the realtime storage with the bind values and is written by updateUserProfileInApps
     * when the response holds DISPLAY_NAME.
     */
    public String getDisPlayName(Context context) {
        return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_DISPLAY_NAME", "");
    }

    public void setDisPlayName(Context context, String displayName) {
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_DISPLAY_NAME", displayName);
    }

    @Override
    public void updateUserProfileInApps(Context context, UserType userType, JSONObject mJsonObj) {
        // The base update runs first, then the display name is layered on top.
        super.updateUserProfileInApps(context, userType, mJsonObj);
        // Unlike updateUserBindInfo, an absent DISPLAY_NAME key leaves the stored and in-memory
        // name untouched, and a null object is tolerated.
        if (mJsonObj != null && mJsonObj.has("DISPLAY_NAME")) {
            String displayName = mJsonObj.optString("DISPLAY_NAME");
            setDisPlayName(context, displayName);
            GlobalUserInformation.getInstance().setDisplayName(displayName);
        }
    }

    @Override
    public void updateUserProfileInMemory(Context context, String userName, String password, UserType userType) {
        // Credentials are saved only for NORMAL_TYPE with both name and password non-empty. A
        // guest login, or a normal login without a password, skips saving but still sets the type
        // and auto-login flag below.
        if (UserType.NORMAL_TYPE == userType) {
            if (StringVerifyUtil.isNotEmpty(userName) && StringVerifyUtil.isNotEmpty(password)) {
                //帐号信息保存
                setLastLoginAccount(context, userName);
                // setLastLoginPwd and addAccountInfo each encrypt the plain password on their own
                // path, so the plain value must be passed to both.
                setLastLoginPwd(context,password);
                addAccountInfo(context, userName, password);
            }
        }
        setUserType(context, userType);
        setAutoLoginFlag(context, true);
    }

    /******************************************************************************
     *----------------------- 以下为 登录帐号管理 -----------------------
     ******************************************************************************/
    @Override
    public void addAccountInfo(Context context, String userName, String password) {
        // Empty input is dropped here, before encryption, so the base class never receives an
        // empty encrypted entry.
        if (StringVerifyUtil.isEmpty(userName) || StringVerifyUtil.isEmpty(password)) {
            return;
        }

        // Encrypting before the super call means the base class stores cipher text, which
        // getAllAccountInfo decrypts when it reads the list back.
        password = AESUtils.aesEncrypt(password);
        super.addAccountInfo(context, userName, password);
    }

    @Override
    public ArrayList<UserInfo> getAllAccountInfo(Context context) {
        // Reads the raw list from the inherited login storage. An empty or absent value gives an
        // empty list, never null.
        String userAccountsStr = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> userAccountsList = new ArrayList<UserInfo>();

        if (StringVerifyUtil.isNotEmpty(userAccountsStr)) {
            String[] userAccountsArr = userAccountsStr.split(",");
            // String.split never returns null. It gives a zero-length array only when the string
            // holds nothing but commas, for example ",,", in which case an empty list is returned.
            if (userAccountsArr == null || userAccountsArr.length == 0) {
                return userAccountsList;
            }

            // 每条记录格式为 "帐号-加密密码"
            for (int i = 0; i < userAccountsArr.length; i++) {
                // Each stored record has the form "name-encryptedPassword", and records are joined
                // by commas. A record with no "-" is skipped. The split is made at the last "-"
                // only, so a name that contains "-" stays whole.
                String tempArr[] = userAccountsArr[i].split("-(?=[^-]*$)");
                // Java's split drops trailing empty strings, so a record such as "name-" splits to
                // one element and is skipped. "a-b-XYZ" splits to "a-b" and "XYZ".
                if (tempArr.length < 2) {
                    continue;
                }
                String mName = tempArr[0];
                String mPwd = tempArr[1];

                // Each password is decrypted here, so every returned UserInfo holds the plain text
                // that was passed to addAccountInfo.
                userAccountsList.add(new UserInfo(mName, AESUtils.aesDecrypt(mPwd)));
            }
        }
        return userAccountsList;
    }


}
