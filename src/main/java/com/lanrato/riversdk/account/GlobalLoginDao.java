/*
 * Keeps the global SDK's login state in shared preferences on top of AuthTokenStore, as a
 * singleton. Many methods read or write one key with a fixed default in one of three files: the
 * base store's account and user info files, and this class's own file. Passwords are encrypted
 * with CryptoUtil on save and decrypted on read, both for the saved password and for each account
 * list entry. Several overridden getters fall back to a key in this class's own file when the base
 * store has no value, reading it once and deleting it. saveBindInfo copies a server reply into
 * GlobalUserInformation and the user info file together.
 */
package com.lanrato.riversdk.account;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.CryptoUtil;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.login2.AuthTokenStore;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 全球sdk登录模块持久化数据
 */

public class GlobalLoginDao extends AuthTokenStore {
    public static final String TAG = "GlobalLoginDao";
    /**
     * Name of this class's own preference file, apart from the base store's account and user info
     * files. It holds the agreement, float view, age dialog, privacy rule and user mode values. It
     * also holds the fallback keys that getUserType, getUsername, getPassword, isAutoLogin and
     * isAutoLogon read once and delete.
     */
    protected static String sharedPrefsName = "RIVERSDK_GLOBAL_LOGIN_SP_STORAGE";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static GlobalLoginDao INSTANCE;

    private GlobalLoginDao() {

    }

    /**
     * Checks once without the lock for the common case, then again inside it, so two threads
     * racing on the first call still create only one instance.
     */
    public static GlobalLoginDao getInstance() {
        if (INSTANCE == null) {
            synchronized (GlobalLoginDao.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GlobalLoginDao();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns the base store's user type when it is non-empty; otherwise reads PREF_USERTYPE from
     * this class's file and deletes it. The value found there is not written back here, so only
     * the first call after the key exists returns it; later calls return whatever the base store
     * gives.
     */
    @Override
    public String getUserType(Context context) {
        String userType = super.getUserType(context);
        if (StringUtils.isNotEmpty(userType)) {
            return userType;
        }

        if (PreferenceUtils.contains(context, sharedPrefsName, "PREF_USERTYPE")) {
            userType = PreferenceUtils.getString(context, sharedPrefsName, "PREF_USERTYPE", "");
            PreferenceUtils.remove(context, sharedPrefsName, "PREF_USERTYPE");
        }

        return userType;
    }

    /**
     * False until setAgreementState stores true.
     */
    public boolean isAgreementState(Context context) {
        return PreferenceUtils.getBoolean(context, sharedPrefsName, "PREF_AGREEMENT_STATE", false);
    }

    /**
     * Reads the comma-separated PREF_ACCOUNTS list from the base store's account file and turns
     * each name-password entry into a UserInfo. An empty or missing list gives an empty list,
     * never null.
     */
    @Override
    public ArrayList<UserInfo> getAccounts(Context context) {
        String accountInfos = PreferenceUtils.getString(context, AuthTokenStore.accountPrefsName, "PREF_ACCOUNTS", "");
        ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
        if (StringUtils.isNotEmpty(accountInfos)) {
            String[] strs = accountInfos.split(",");
            if (strs != null && strs.length != 0) {
                for (int i = 0; i < strs.length; i++) {
                    String user = strs[i];
                    // The last dash separates the name from the password; an entry without a dash
                    // is skipped.
                    int sep = user.lastIndexOf('-');
                    if (sep < 0) {
                        continue;
                    }
                    // Example: the entry "ann-b-X1" gives the name "ann-b" and the password
                    // decrypted from "X1", so dashes inside a name are kept.
                    String userName = user.substring(0, sep);
                    String pwd = user.substring(sep + 1);
                    // Each password is decrypted here because saveAccount encrypts it before the
                    // base store keeps the entry.
                    userInfos.add(new UserInfo(userName, CryptoUtil.getInstance().decrypt(pwd)));
                }
            }
        }
        return userInfos;
    }

    public String getDisplayName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_DISPLAY_NAME", "");
    }

    public String getEmailName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_EMAIL_NAME", "");
    }

    public String getFbAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_FB_ACCOUNT", "");
    }

    public String getFbName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_FB_NAME", "");
    }

    /**
     * Returns null both when nothing is stored (saveFloatViewFunInfo with null stores "") and when
     * the stored JSON fails to parse; the parse error is only logged.
     */
    public FunctionInfo getFloatViewFunInfo(Context context) {
        String floatViewFunInfo = PreferenceUtils.getString(context, AuthTokenStore.accountPrefsName, "PREF_FLOAT_VIEW_FUN_INFO", "");
        if (StringUtils.isEmpty(floatViewFunInfo)) {
            return null;
        }

        FunctionInfo functionInfo = null;
        try {
            functionInfo = GsonUtil.getGson().fromJson(floatViewFunInfo, FunctionInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getFloatViewFunInfo error:" + e.toString());
        }
        return functionInfo;
    }

    public String getGpAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_GP_ACCOUNT", "");
    }

    public String getGpName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_GP_NAME", "");
    }

    public boolean isFloatViewNeverShow(Context context) {
        return PreferenceUtils.getBoolean(context, sharedPrefsName, "PREF_FLOATVIEW_NEVER_SHOW", false);
    }

    public String getHuaweiAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_HUAWEI_ACCOUNT", "");
    }

    public String getHuaweiName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_HUAWEI_NAME", "");
    }

    public String getLineAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_LINE_ACCOUNT", "");
    }

    public String getLineName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_LINE_NAME", "");
    }

    public boolean isFirstMigrateCodeLogin(Context context) {
        return PreferenceUtils.getBoolean(context, sharedPrefsName, "PREF_FIRST_MIGRATE_CODE_LOGIN", false);
    }

    /**
     * Copies the bind state of every platform from a server reply into GlobalUserInformation, then
     * stores the same values in the user info file through saveUserInfo. dataObject must not be
     * null. optString yields "" for a missing key, so an absent field overwrites the stored value
     * with "" rather than keeping it.
     */
    public void saveBindInfo(Context context, UserType type, JSONObject dataObject) throws RuntimeException {
        //gp
        String isBindGp = dataObject.optString("IS_BIND_GP");
        GlobalUserInformation.getInstance().setBindGooglePlay(isBindGp);

        String gpName = dataObject.optString("GP_NAME");
        GlobalUserInformation.getInstance().setGpName(gpName);

        String gpAccount = dataObject.optString("GP_ACCOUNT");
        GlobalUserInformation.getInstance().setGpAccount(gpAccount);

        //fb
        String isBindFb = dataObject.optString("IS_BIND_FB");
        GlobalUserInformation.getInstance().setBindFacebook(isBindFb);

        String fbName = dataObject.optString("FB_NAME");
        GlobalUserInformation.getInstance().setFbName(fbName);

        String fbAccount = dataObject.optString("FB_ACCOUNT");
        GlobalUserInformation.getInstance().setFbAccount(fbAccount);

        //tw
        String isBindTw = dataObject.optString("IS_BIND_TW");
        GlobalUserInformation.getInstance().setBindTwitter(isBindTw);

        String twName = dataObject.optString("TW_NAME");
        GlobalUserInformation.getInstance().setTwName(twName);

        String twAccount = dataObject.optString("TW_ACCOUNT");
        GlobalUserInformation.getInstance().setTwAccount(twAccount);

        //line
        String isBindLine = dataObject.optString("IS_BIND_LINE");
        GlobalUserInformation.getInstance().setBindLine(isBindLine);

        String lineName = dataObject.optString("LINE_NAME");
        GlobalUserInformation.getInstance().setLineName(lineName);

        String lineAccount = dataObject.optString("LINE_ACCOUNT");
        GlobalUserInformation.getInstance().setLineAccount(lineAccount);

        //naver
        String isBindNaver = dataObject.optString("IS_BIND_NAVER");
        GlobalUserInformation.getInstance().setBindNaver(isBindNaver);

        String naverName = dataObject.optString("NAVER_NAME");
        GlobalUserInformation.getInstance().setNaverName(naverName);

        String naverAccount = dataObject.optString("NAVER_ACCOUNT");
        GlobalUserInformation.getInstance().setNaverAccount(naverAccount);

        //huawei
        String isBindHw = dataObject.optString("IS_BIND_HW");
        // The reply's IS_BIND_HW flag is saved below under a different key name, the one
        // getIsBindHuawei reads.
        GlobalUserInformation.getInstance().setBindHuawei(isBindHw);

        String isBindPgs = dataObject.optString("IS_BIND_PGS");
        GlobalUserInformation.getInstance().setBindPgs(isBindPgs);

        String huaweiName = dataObject.optString("HUAWEI_NAME");
        GlobalUserInformation.getInstance().setHuaweiName(huaweiName);

        String huaweiAccount = dataObject.optString("HUAWEI_ACCOUNT");
        GlobalUserInformation.getInstance().setHuaweiAccount(huaweiAccount);

        //vk
        String isBindVk = dataObject.optString("IS_BIND_VK");
        GlobalUserInformation.getInstance().setBindVk(isBindVk);

        String vkName = dataObject.optString("VK_NAME");
        GlobalUserInformation.getInstance().setVkName(vkName);

        String vkAccount = dataObject.optString("VK_ACCOUNT");
        GlobalUserInformation.getInstance().setVkAccount(vkAccount);

        //email
        String isBindEmail = dataObject.optString("IS_BIND_EMAIL");
        GlobalUserInformation.getInstance().setIsBindEmail(isBindEmail);

        String emailName = dataObject.optString("EMAIL_NAME");
        GlobalUserInformation.getInstance().setEmailName(emailName);

        //phone
        String isBindPhone = dataObject.optString("IS_BIND_PHONE");
        GlobalUserInformation.getInstance().setIsBindPhone(isBindPhone);
        String phoneName = dataObject.optString("PHONE_NAME");
        GlobalUserInformation.getInstance().setPhoneName(phoneName);

        //third
        String isBindThird = dataObject.optString("IS_BIND_THIRD");
        // IS_BIND_THIRD goes to setBindStatus in memory and to PREF_IS_BIND_THIRD in the file,
        // which getIsBindThird reads back.
        GlobalUserInformation.getInstance().setBindStatus(isBindThird);

        //preference of save
        Bundle bundle = new Bundle();

        // Each key here must match its getter and an entry of BIND_INFO_KEYS. Otherwise the getter
        // reads a different key, or clearBindInfo leaves the value behind.
        bundle.putString("PREF_IS_BIND_GP", isBindGp);
        bundle.putString("PREF_GP_NAME", gpName);
        bundle.putString("PREF_GP_ACCOUNT", gpAccount);

        bundle.putString("PREF_IS_BIND_FB", isBindFb);
        bundle.putString("PREF_FB_NAME", fbName);
        bundle.putString("PREF_FB_ACCOUNT", fbAccount);

        bundle.putString("PREF_IS_BIND_TW", isBindTw);
        bundle.putString("PREF_TW_NAME", twName);
        bundle.putString("PREF_TW_ACCOUNT", twAccount);

        bundle.putString("PREF_IS_BIND_LINE", isBindLine);
        bundle.putString("PREF_LINE_NAME", lineName);
        bundle.putString("PREF_LINE_ACCOUNT", lineAccount);

        bundle.putString("PREF_IS_BIND_NAVER", isBindNaver);
        bundle.putString("PREF_NAVER_NAME", naverName);
        bundle.putString("PREF_NAVER_ACCOUNT", naverAccount);
        //huawei
        bundle.putString("PREF_IS_BIND_HUAWEI", isBindHw);
        bundle.putString("PREF_HUAWEI_NAME", huaweiName);
        bundle.putString("PREF_HUAWEI_ACCOUNT", huaweiAccount);

        //vk
        bundle.putString("PREF_IS_BIND_VK", isBindVk);
        bundle.putString("PREF_VK_NAME", vkName);
        bundle.putString("PREF_VK_ACCOUNT", vkAccount);

        bundle.putString("PREF_IS_BIND_PGS", isBindPgs);

        bundle.putString("PREF_IS_BIND_EMAIL", isBindEmail);

        //phone
        bundle.putString("PREF_IS_BIND_PHONE", isBindPhone);

        //third
        bundle.putString("PREF_IS_BIND_THIRD", isBindThird);

        // The whole bundle goes to the base store's saveUserInfo in one call, after every
        // in-memory field is already set.
        getInstance().saveUserInfo(context, bundle);
    }

    public String getNaverAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_NAVER_ACCOUNT", "");
    }

    public String getNaverName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_NAVER_NAME", "");
    }

    public String getPhoneName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_PHONE_NAME", "");
    }

    public void setAgreementState(Context context, boolean state) {
        PreferenceUtils.putBoolean(context, sharedPrefsName, "PREF_AGREEMENT_STATE", state);
    }

    /**
     * Nothing stored counts as 1, so the dialog shows by default. Only a stored 1 shows it, so
     * setShowAgeClassificationDialog(context, 0) or any other number hides it.
     */
    public boolean isShowAgeClassificationDialog(Context context) {
        return PreferenceUtils.getInt(context, sharedPrefsName, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", 1) == 1;
    }

    public void setFloatViewNeverShow(Context context, boolean isNeverShow) {
        PreferenceUtils.putBoolean(context, sharedPrefsName, "PREF_FLOATVIEW_NEVER_SHOW", isNeverShow);
    }

    /**
     * 0 when setShowPrivacyRule was never called.
     */
    public int getShowPrivacyRule(Context context) {
        return PreferenceUtils.getInt(context, sharedPrefsName, "PREF_SHOW_PRIVACY_RULE", 0);
    }

    public void setFirstMigrateCodeLogin(Context context, boolean state) {
        PreferenceUtils.putBoolean(context, sharedPrefsName, "PREF_FIRST_MIGRATE_CODE_LOGIN", state);
    }

    public String getTwAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_TW_ACCOUNT", "");
    }

    public String getTwName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_TW_NAME", "");
    }

    /**
     * Returns true at once when the base store says so. Otherwise the answer comes from
     * PREF_AUTO_LOGON_FLAG in this class's file, which is read and then deleted, so a true found
     * there is returned only on that first call.
     */
    @Override
    public boolean isAutoLogon(Context context) {
        boolean autoLogon = super.isAutoLogon(context);
        if (autoLogon) {
            return true;
        }

        if (PreferenceUtils.contains(context, sharedPrefsName, "PREF_AUTO_LOGON_FLAG")) {
            autoLogon = PreferenceUtils.getBoolean(context, sharedPrefsName, "PREF_AUTO_LOGON_FLAG", false);
            PreferenceUtils.remove(context, sharedPrefsName, "PREF_AUTO_LOGON_FLAG");
        }

        return autoLogon;
    }

    /**
     * Defaults to "2" when setUserMode was never called.
     */
    public String getUserMode(Context context) {
        return PreferenceUtils.getString(context, sharedPrefsName, "PREF_USER_MODE", "2");
    }

    /**
     * Same read-once fallback as isAutoLogon, on PREF_AUTOLOGIN_V2. Example: with the base store
     * false and that key holding true, the first call returns true and later calls return false
     * until the base store reports true.
     */
    @Override
    public boolean isAutoLogin(Context context) {
        boolean autoLogin = super.isAutoLogin(context);
        if (autoLogin) {
            return true;
        }

        if (PreferenceUtils.contains(context, sharedPrefsName, "PREF_AUTOLOGIN_V2")) {
            autoLogin = PreferenceUtils.getBoolean(context, sharedPrefsName, "PREF_AUTOLOGIN_V2", false);
            PreferenceUtils.remove(context, sharedPrefsName, "PREF_AUTOLOGIN_V2");
        }

        return autoLogin;
    }

    public String getVkAccount(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_VK_ACCOUNT", "");
    }

    public String getVkName(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_VK_NAME", "");
    }

    /**
     * Only a non-empty password is encrypted; null or "" is stored as given, and getPassword then
     * skips decryption for it.
     */
    @Override
    public void savePassword(Context context, String pwd) {
        String encodePwd = pwd;
        if (StringUtils.isNotEmpty(encodePwd)) {
            encodePwd = CryptoUtil.getInstance().encrypt(pwd);
        }
        PreferenceUtils.putString(context, AuthTokenStore.accountPrefsName, "PREF_PWD", encodePwd);
    }

    public String getFloatViewUrl(Context context) {
        return PreferenceUtils.getString(context, sharedPrefsName, "PREF_FLOAT_VIEW_URL", "");
    }

    /**
     * Each bind getter returns "0" when its key was never saved or was removed by clearBindInfo;
     * otherwise it returns the server's string as saveBindInfo stored it.
     */
    public String getIsBindEmail(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_EMAIL", "0");
    }

    public String getIsBindFb(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_FB", "0");
    }

    public String getIsBindGp(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_GP", "0");
    }

    public String getIsBindHuawei(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_HUAWEI", "0");
    }

    /**
     * Writes the same key that saveBindInfo fills, so the next saveBindInfo call overwrites it.
     */
    public void setIsBindEmail(Context context, String bindStatus) {
        PreferenceUtils.putString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_EMAIL", bindStatus);
    }

    public String getIsBindLine(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_LINE", "0");
    }

    public void setIsBindPhone(Context context, String bindStatus) {
        PreferenceUtils.putString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_PHONE", bindStatus);
    }

    public String getIsBindNaver(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_NAVER", "0");
    }

    /**
     * Only the file is written here; saveUserData also updates GlobalUserInformation.
     */
    public void setDisplayName(Context context, String displayName) {
        PreferenceUtils.putString(context, AuthTokenStore.userInfoPrefsName, "PREF_DISPLAY_NAME", displayName);
    }

    public String getIsBindPgs(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_PGS", "0");
    }

    public void setUserMode(Context context, String userMode) {
        PreferenceUtils.putString(context, sharedPrefsName, "PREF_USER_MODE", userMode);
    }

    public String getIsBindPhone(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_PHONE", "0");
    }

    public void setFloatViewUrl(Context context, String url) {
        PreferenceUtils.putString(context, sharedPrefsName, "PREF_FLOAT_VIEW_URL", url);
    }

    public String getIsBindThird(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_THIRD", "0");
    }

    public String getIsBindTw(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_TW", "0");
    }

    /**
     * Same read-once fallback as getUserType, on PREF_USERNAME.
     */
    @Override
    public String getUsername(Context context) {
        String name = super.getUsername(context);
        if (StringUtils.isNotEmpty(name)) {
            return name;
        }

        if (PreferenceUtils.contains(context, sharedPrefsName, "PREF_USERNAME")) {
            name = PreferenceUtils.getString(context, sharedPrefsName, "PREF_USERNAME", "");
            PreferenceUtils.remove(context, sharedPrefsName, "PREF_USERNAME");
        }

        return name;
    }

    public String getIsBindVk(Context context) {
        return PreferenceUtils.getString(context, AuthTokenStore.userInfoPrefsName, "PREF_IS_BIND_VK", "0");
    }

    /**
     * Prefers the base store's PREF_PWD; only when that is empty does it read, then delete,
     * PREF_PWD from this class's file. Whichever value is found is decrypted, so both places must
     * hold text from CryptoUtil.encrypt. An empty result is returned without decryption.
     */
    @Override
    public String getPassword(Context context) {
        String pwd = PreferenceUtils.getString(context, AuthTokenStore.accountPrefsName, "PREF_PWD", "");
        if (StringUtils.isEmpty(pwd)) {
            if (PreferenceUtils.contains(context, sharedPrefsName, "PREF_PWD")) {
                pwd = PreferenceUtils.getString(context, sharedPrefsName, "PREF_PWD", "");
                PreferenceUtils.remove(context, sharedPrefsName, "PREF_PWD");
            }
        }

        if (StringUtils.isNotEmpty(pwd)) {
            pwd = CryptoUtil.getInstance().decrypt(pwd);
        }
        return pwd;
    }

    /**
     * 是否展示年龄分级弹窗
     *
     * @param state 1-展示，其他-不展示
     */
    public void setShowAgeClassificationDialog(Context context, int state) {
        PreferenceUtils.putInt(context, sharedPrefsName, "PREF_SHOW_AGE_CLASSIFICATION_DIALOG", state);
    }

    /**
     * 展示隐私条例事件
     */
    public void setShowPrivacyRule(Context context, int rule) {
        PreferenceUtils.putInt(context, sharedPrefsName, "PREF_SHOW_PRIVACY_RULE", rule);
    }

    /**
     * A null FunctionInfo stores "", which getFloatViewFunInfo reads back as null.
     */
    public void saveFloatViewFunInfo(Context context, FunctionInfo functionInfo) {
        if (functionInfo != null) {
            String floatViewFunInfo = GsonUtil.getGson().toJson(functionInfo);
            PreferenceUtils.putString(context, AuthTokenStore.accountPrefsName, "PREF_FLOAT_VIEW_FUN_INFO", floatViewFunInfo);
        } else {
            PreferenceUtils.putString(context, AuthTokenStore.accountPrefsName, "PREF_FLOAT_VIEW_FUN_INFO", "");
        }
    }

    /**
     * Lets the base store save the reply first, then stores DISPLAY_NAME in the file and in
     * GlobalUserInformation.
     */
    @Override
    public void saveUserData(Context context, UserType userType, JSONObject data) {
        super.saveUserData(context, userType, data);
        if (data != null) {
            // has() keeps the previous display name when the reply has no DISPLAY_NAME, while an
            // empty value that is present in the reply does replace it.
            if (data.has("DISPLAY_NAME")) {
                String displayName = data.optString("DISPLAY_NAME");
                setDisplayName(context, displayName);
                GlobalUserInformation.getInstance().setDisplayName(displayName);
            }
        }
    }

    /**
     * Credentials are saved only for NORMAL_TYPE with both name and password non-empty. Every
     * other case still saves the user type and turns auto login on. Example: a login of another
     * type with an empty password records only its type and auto login.
     */
    @Override
    public void saveLoginInfo(Context context, String username, String pwd, UserType userType) {
        if (UserType.NORMAL_TYPE == userType) {
            if (StringUtils.isNotEmpty(username) && StringUtils.isNotEmpty(pwd)) {
                saveUsername(context, username);
                // savePassword and saveAccount each encrypt the plain password once, so pwd must
                // be plain text here.
                savePassword(context, pwd);
                saveAccount(context, username, pwd);
            }
        }
        saveUserType(context, userType);
        setAutoLogin(context, true);
    }

    /**
     * Saves the role the game entered with, in memory and in the user info file (see setRoleInfo).
     */
    public void saveRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        setRoleInfo(context, serverCode, roleId, roleName, roleLevel);
    }

    /**
     * Keys saveBindInfo writes to the user info file.
     */
    private static final String[] BIND_INFO_KEYS = {
            "PREF_IS_BIND_GP", "PREF_GP_NAME", "PREF_GP_ACCOUNT",
            "PREF_IS_BIND_FB", "PREF_FB_NAME", "PREF_FB_ACCOUNT",
            "PREF_IS_BIND_TW", "PREF_TW_NAME", "PREF_TW_ACCOUNT",
            "PREF_IS_BIND_LINE", "PREF_LINE_NAME", "PREF_LINE_ACCOUNT",
            "PREF_IS_BIND_NAVER", "PREF_NAVER_NAME", "PREF_NAVER_ACCOUNT",
            "PREF_IS_BIND_HUAWEI", "PREF_HUAWEI_NAME", "PREF_HUAWEI_ACCOUNT",
            "PREF_IS_BIND_VK", "PREF_VK_NAME", "PREF_VK_ACCOUNT",
            "PREF_IS_BIND_PGS", "PREF_IS_BIND_EMAIL", "PREF_IS_BIND_PHONE", "PREF_IS_BIND_THIRD"};

    /**
     * Removes the bind state saveBindInfo stored; the bind getters then report "0" again.
     */
    public void clearBindInfo(Context context) {
        // One remove per key, 25 in all, covering the flags, names and accounts that saveBindInfo
        // writes. PREF_DISPLAY_NAME and the in-memory GlobalUserInformation are left as they are.
        for (String key : BIND_INFO_KEYS) {
            PreferenceUtils.remove(context, AuthTokenStore.userInfoPrefsName, key);
        }
    }

    /**
     * Clears the whole user info file of the current login (session, tokens and bind state).
     */
    public void clearUserInfo(Context context) {
        clearLoginData(context);
    }

    /**
     * Whether the current login is bound to an account (IS_BINDING, or a normal account), as
     * saveUserData stored it.
     */
    public boolean hasBindInfo(Context context) {
        return loadBindState(context);
    }

    /**
     * The platform type of the current binding; NULL_TYPE clears it.
     */
    public void setBindType(Context context, UserType userType) {
        // A null type is ignored and leaves the stored value unchanged; otherwise the enum's
        // toString() is stored.
        if (userType != null) {
            setRealtimeString(context, "PREF_BIND_TYPE", userType.toString());
        }
    }

    /**
     * Whether the bind guide should be shown after this login (set after a third-platform login,
     * cleared after a migrate-code login or a logout).
     */
    public void setNeedBindState(Context context, boolean needBind) {
        // Stored in this class's own file, unlike the bind values, which live in the user info
        // file.
        PreferenceUtils.putBoolean(context, sharedPrefsName, "PREF_NEED_BIND", needBind);
    }

    /**
     * Whether the last login through the login view was a successful third-platform login, so
     * that the next auto login can go through the server cache instead of the platform again.
     */
    public void setThirdPlatLoginSuccess(Context context, boolean success) {
        PreferenceUtils.putBoolean(context, sharedPrefsName, "PREF_THIRD_PLAT_LOGIN_SUCCESS", success);
    }

    /**
     * Reads the flag that setThirdPlatLoginSuccess writes; false when it was never set.
     */
    public boolean canServerCacheLogin(Context context) {
        return PreferenceUtils.getBoolean(context, sharedPrefsName, "PREF_THIRD_PLAT_LOGIN_SUCCESS", false);
    }

    /**
     * The server keeps a login for this device once a login has succeeded here and auto login is
     * still on (a logout turns it off).
     */
    public boolean isServerCacheValid(Context context) {
        // Both checks must hold, and the second runs only when the first is true. isAutoLogin may
        // read and delete its fallback key, so calling this also consumes that key.
        return isAutoLogin(context) && StringUtils.isNotEmpty(loadFirstLoginUid(context));
    }

    /**
     * Same as isAutoLogin, including its read-once fallback.
     */
    public boolean isAutoLoginEnabled(Context context) {
        return isAutoLogin(context);
    }

    /**
     * The guest login id: the advertising id, or the device id stored in its place.
     */
    public String getLoginId(Context context) {
        return getAdvertisingId(context);
    }

    /**
     * The type of the last successful login, as saved by saveLoginAccount; "" when none.
     */
    public String getLastUserType(Context context) {
        // Goes through getUserType, so its read-once fallback applies here too; getLoginUserType
        // below does the same.
        return getUserType(context);
    }

    public void saveLastUserType(Context context, UserType userType) {
        saveUserType(context, userType);
    }

    public String getLoginUserType(Context context) {
        return getUserType(context);
    }

    /**
     * getLoginUsername and getSavedAccount both return getUsername's result, fallback included.
     */
    public String getLoginUsername(Context context) {
        return getUsername(context);
    }

    /**
     * Returns the decrypted password, as getSavedPassword does.
     */
    public String getLoginPassword(Context context) {
        return getPassword(context);
    }

    /**
     * The account and password the login view fills in (the last normal login's).
     */
    public String getSavedAccount(Context context) {
        return getUsername(context);
    }

    public String getSavedPassword(Context context) {
        return getPassword(context);
    }

    /**
     * Stores the name through the base store's saveUsername; the account list is not touched.
     */
    public void setSavedAccount(Context context, String account) {
        saveUsername(context, account);
    }

    /**
     * Goes through the overriding savePassword, so the password is encrypted before it is stored.
     */
    public void setSavedPassword(Context context, String password) {
        savePassword(context, password);
    }

    /**
     * Same decrypted list as getAccounts.
     */
    public ArrayList<UserInfo> getAccountList(Context context) {
        return getAccounts(context);
    }

    /**
     * The DMA agreement state ("2" when never set).
     */
    public String getDmaType(Context context) {
        return loadStatus(context);
    }

    public void saveUserMode(Context context, String userMode) {
        setUserMode(context, userMode);
    }

    public void saveFunctionInfo(Context context, FunctionInfo functionInfo) {
        saveFloatViewFunInfo(context, functionInfo);
    }

    public void saveThirdLoginInfo(Context context, String platform) {
        saveThirdPlatform(context, platform);
    }

    /**
     * Saves the user data of a login reply (see saveUserData).
     */
    public void saveLoginData(Context context, UserType userType, JSONObject data) {
        saveUserData(context, userType, data);
    }

    public void savePlatformUserInfo(Context context, UserType userType, JSONObject data) {
        saveUserData(context, userType, data);
    }

    /**
     * Records a successful login: the credentials of a normal login, the login type and auto login
     * (see saveLoginInfo).
     */
    public void saveLoginAccount(Context context, String username, String pwd, UserType userType) {
        saveLoginInfo(context, username, pwd, userType);
    }

    /**
     * Identical to saveLoginAccount; both call saveLoginInfo.
     */
    public void saveLoginRecord(Context context, String username, String pwd, UserType userType) {
        saveLoginInfo(context, username, pwd, userType);
    }

    /**
     * Encrypts the password before the base store keeps the account, which matches getAccounts
     * decrypting each entry. An empty account or password stores nothing. Callers pass plain text;
     * a password that is already encrypted would be encrypted twice.
     */
    @Override
    public void saveAccount(Context context, String account, String pwd) {
        if (StringUtils.isEmpty(account) || StringUtils.isEmpty(pwd)) {
            return;
        }

        String encodePwd = CryptoUtil.getInstance().encrypt(pwd);
        super.saveAccount(context, account, encodePwd);
    }
}
