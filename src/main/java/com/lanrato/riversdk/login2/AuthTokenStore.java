/*
 * Persists login data through PreferenceUtils in two preference files: the one named by
 * accountPrefsName keeps data across logins (credentials, the saved-account list, flags, device
 * ids), and the one named by userInfoPrefsName holds the current session (tokens, uid, role, bind
 * and logon state). The SharePrefUtil overrides read and write the account file, while the
 * protected realtime helpers read and write the session file. Most typed getters and setters are
 * thin wrappers that pass a fixed key and default to one of these. saveUserData and setRoleInfo
 * first set values on the UserInfoStore singleton and then write the session file, so memory and
 * storage change in one call. clearLoginData wipes only the session file.
 */
package com.lanrato.riversdk.login2;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.model.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录相关数据的get/set等方法<br>
 * 继承之后，可以重写userInfoPrefsName，accountPrefsName 这两个字段的值<br>
 * AuthTokenStore.userInfoPrefsName = "somestring";<br>
 * AuthTokenStore.accountPrefsName = "somestring";<br>
 */
public class AuthTokenStore implements SharePrefUtil {
    public static final String TAG = "LoginDao";

    //最多保存的账号个数
    public static final int MAX_ACCOUNTS = 6;

    /**存放实时数据的文件名*/
    protected static String userInfoPrefsName = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
    /**存放登录数据的文件名*/
    protected static String accountPrefsName = "RIVERSDK_LOGIN_SP_STORAGE";

    /** 清除实时数据的key value */
    public void clearLoginData(Context context) {
        // Removes every entry of the session file, so tokens, uid, role, bind and logon state read
        // back as their defaults afterwards, while the account file (saved accounts, credentials,
        // flags) is left untouched.
        PreferenceUtils.clear(context, userInfoPrefsName);
    }
    /**
     * 获取是否绑定的标识
     * @return
     */
    public boolean loadBindState(Context context) {
        // Reads the session file, so this falls back to false after clearLoginData; saveUserData
        // writes this key along with the other session values.
        return getRealtimeBool(context, "PREF_ISBIND", false);
    }

    public void saveBindState(Context context, boolean isBind) {
        setRealtimeBool(context, "PREF_ISBIND", isBind);
    }


    /**
     * setValue and setRealtimeValue differ only in the target file; both go through putValue,
     * which stores nothing for null or for types other than String, Integer and Boolean.
     */
    public void setValue(Context context, String key, Object value) {
        putValue(context, accountPrefsName, key, value);
    }

    public void setRealtimeValue(Context context, String key, Object value) {
        putValue(context, userInfoPrefsName, key , value);
    }

    public void saveScreenOrientation(Context context, int screenOrientation) {
        setInt(context, "PREF_SCREEN_ORIENTATION", screenOrientation);
    }

    public int loadScreenOrientation(Context context) {
        // Returns -1 when no orientation has been saved yet.
        return getInt(context, "PREF_SCREEN_ORIENTATION", -1);
    }

    public boolean isAutoLogin(Context context) {
        // Uses the key PREF_AUTOLOGIN_V2, which is separate from PREF_AUTO_LOGON_FLAG read by
        // isAutoLogon; saveLoginInfo sets only that other key, so the two flags can hold different
        // values.
        return getBool(context, "PREF_AUTOLOGIN_V2", false);
    }

    public void setAutoLogin(Context context, boolean flag) {
        setBool(context, "PREF_AUTOLOGIN_V2", flag);
    }

    public String loadPreUid(Context context) {
        return getString(context, "PREF_PRE_UID", "");
    }

    public void savePreUid(Context context, String uid) {
        setString(context, "PREF_PRE_UID", uid);
    }

    public int loadFirstRunFlag(Context context) {
        // Defaults to 1 when nothing is stored, so a fresh install reads 1 until saveFirstRunFlag
        // writes another value.
        return getInt(context, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void saveFirstRunFlag(Context context, int flag) {
        setInt(context, "PREF_FIRST_LOGON_FLAG", flag);
    }

    public String loadAppLanguage(Context context){
        return getString(context, "PREF_APPLANGUAGE", "");
    }

    public void saveAppLanguage(Context context, String appLanguage){
        setString(context, "PREF_APPLANGUAGE", appLanguage);
    }

    public String getApps(Context context){
        return getString(context, "PREF_APPS", "");
    }

    public void saveApps(Context context, String apps){
        setString(context, "PREF_APPS", apps);
    }

    public void saveLocale(Context context, int appLocale) {
        setInt(context, "PREF_APP_LOCALE", appLocale);
    }

    public int loadLocale(Context context) {
        return getInt(context, "PREF_APP_LOCALE", 0);
    }

    public int loadDeepLinkFlag(Context context) {
        return getInt(context, "PREF_DEEPLINK_FLAG", 0);
    }

    public void saveDeepLinkFlag(Context context, int deeplinkFlag) {
        setInt(context, "PREF_DEEPLINK_FLAG", deeplinkFlag);
    }

    public String loadDeepLinkURL(Context context) {
        return getString(context, "PREF_DEEPLINK_URL", "");
    }

    public void saveDeepLinkURL(Context context, String deeplink) {
        setString(context, "PREF_DEEPLINK_URL", deeplink);
    }

    public String loadFirstLoginAccount(Context context) {
        return getString(context, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void saveFirstLoginAccount(Context context, String loginaccount) {
        setString(context, "PREF_FIRST_LOGINACCOUNT", loginaccount);
    }

    public String loadFirstLoginUid(Context context) {
        return getString(context, "PREF_FIRST_USERID", "");
    }

    public void saveFirstLoginUid(Context context, String userid) {
        setString(context, "PREF_FIRST_USERID", userid);
    }

    public String getAdvertisingId(Context context) {
        return getString(context, "PREF_GPID", "");
    }

    public void saveAdvertisingId(Context context, String gpid) {
        setString(context, "PREF_GPID", gpid);
    }

    /**
     * The install id SDKInformation generates once and keeps for this install.
     */
    public String getInstanceId(Context context) {
        // Kept in the account file, so clearLoginData leaves it in place; it reads as an empty
        // string until saveInstanceId runs.
        return getString(context, "PREF_INSTANCE_ID", "");
    }

    public void saveInstanceId(Context context, String instanceId) {
        setString(context, "PREF_INSTANCE_ID", instanceId);
    }

    public String getCustomUserId(Context context) {
        return getString(context, "PREF_CUSTOM_USERID", "");
    }

    public void setCustomUserId(Context context, String customuserid) {
        setString(context, "PREF_CUSTOM_USERID", customuserid);
    }

    public String loadThirdPlatform(Context context) {
        return getString(context, "PREF_THRID_PLATFORM", "");
    }

    public void saveThirdPlatform(Context context, String platform) {
        setString(context, "PREF_THRID_PLATFORM", platform);
    }

    public String getRealtimeUsername(Context context) {
        // Same key name as getUsername, but in the session file, so the two values are stored
        // independently.
        return getRealtimeString(context, "PREF_USERNAME", "");
    }

    public void setRealtimeUsername(Context context, String realtimeUsername) {
        this.setRealtimeString(context, "PREF_USERNAME", realtimeUsername);
    }

    public String loadToken(Context context) {
        // Written by saveUserData from LOGIN_TOKEN; reads as an empty string after clearLoginData.
        return getRealtimeString(context, "PREF_LOGIN_TOKEN", "");
    }

    public String getGameToken(Context context) {
        return getRealtimeString(context, "PREF_GAME_TOKEN", "");
    }

    public String loadTimeStamp(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String loadUserId(Context context) {
        return getRealtimeString(context, "PREF_USERID", "");
    }

    /**
     * The login account saveUserData stored for the current login (the binding account once the
     * user is bound).
     */
    public String loadLoginAccount(Context context) {
        return getRealtimeString(context, "PREF_LOGINACCOUNT", "");
    }

    public void setRealtimeUserId(Context context, String userId) {
        this.setRealtimeString(context, "PREF_USERID", userId);
    }

    /**
     * The Google account of the Google Play binding, saved with the other bind info.
     */
    public String loadGoogleAccount(Context context) {
        return getRealtimeString(context, "PREF_GP_ACCOUNT", "");
    }

    public String loadServerId(Context context){
        return getRealtimeString(context,"PREF_SERVER_CODE","");
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context,"PREF_ROLE_ID", "");
    }

    public String loadRoleId(Context context) {
        // Alias of getRoleId; both read the same session key.
        return getRoleId(context);
    }

    public String loadRoleName(Context context) {
        return getRealtimeString(context,"PREF_ROLE_NAME", "");
    }

    public String loadRoleLevel(Context context) {
        return getRealtimeString(context,"PREF_ROLE_LEVEL", "");
    }

    /**
     * 保存角色信息到内存和实时数据
     */
    public void setRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
        // The in-memory values are set first, and then the same four strings are written to the
        // session file in one putBundle call, so loadServerId, loadRoleId, loadRoleName and
        // loadRoleLevel read back what is set here.
        UserInfoStore.getInstance().setServerCode(serverCode);
        UserInfoStore.getInstance().setRoleId(roleId);
        UserInfoStore.getInstance().setRoleName(roleName);
        UserInfoStore.getInstance().setRoleLevel(roleLevel);
        Bundle bundles = new Bundle(4);
        bundles.putString("PREF_SERVER_CODE", serverCode);
        bundles.putString("PREF_ROLE_ID", roleId);
        bundles.putString("PREF_ROLE_NAME", roleName);
        bundles.putString("PREF_ROLE_LEVEL", roleLevel);
        this.setRealtimeBundle(context, bundles);
    }

    public boolean loadLoginState(Context context) {
        return getRealtimeBool(context, "PREF_LOGON_STATUS", false);
    }
    public void setLoginState(Context context, boolean status) {
        setRealtimeBool(context, "PREF_LOGON_STATUS", status);
    }

    /**DMM 游戏ID及其签名*/
    public String getDmmGamesId(Context context) {
        return getString(context,"PREF_DMM_GAMESID", "");
    }

    public String getDmmGamesIdSignature(Context context) {
        return getString(context,"PREF_DMM_GAMESID_SIGNATURE", "");
    }

    public void saveDmmGamesId(Context context, String dmmGamesId, String dmmGamesIdSignature){
        // The id and its signature both go to the account file in one putBundle call, unlike role
        // info, which goes to the session file; getDmmGamesId and getDmmGamesIdSignature read them
        // back.
        Bundle bundles = new Bundle(4);
        bundles.putString("PREF_DMM_GAMESID", dmmGamesId);
        bundles.putString("PREF_DMM_GAMESID_SIGNATURE", dmmGamesIdSignature);
        this.setBundle(context, bundles);
    }

    public String loadStatus(Context context) {
        // Defaults to the string "2" when no state has been saved.
        return getString(context,"PREF_DMA_AGREEMENT_STATE", "2");
    }
    public void saveStatus(Context context, String dmaAgreementState) {
        this.setString(context, "PREF_DMA_AGREEMENT_STATE", dmaAgreementState);
    }

    /**
     * 清除授权登录信息
     */
    public void clearAuthToken(Context context) {
        // Removes only the PREF_AUTH_LOGIN key from the account file, so getAuthToken returns an
        // empty string afterwards while the other account data stays.
        PreferenceUtils.remove(context,accountPrefsName,  "PREF_AUTH_LOGIN");
    }

    public void saveAuthToken(Context context, String authLogin) {
        this.setString(context, "PREF_AUTH_LOGIN", authLogin);
    }

    public String getAuthToken(Context context){
        return getString(context, "PREF_AUTH_LOGIN", "");
    }

    /**
     * 清除保存的账号列表
     */
    public void clearAccounts(Context context) {
        // Removes the whole comma-joined list that getAccounts, saveAccount and deleteAccount
        // share.
        PreferenceUtils.remove(context, accountPrefsName,  "PREF_ACCOUNTS");
    }

    public List<UserInfo> getAccounts(Context context) {
        // The list is stored as name-password entries joined by commas, newest first and usually
        // with a trailing comma, e.g. "c-9,a-1,".
        String accounts = this.getString(context, "PREF_ACCOUNTS", "");

        List<UserInfo> list = new ArrayList<UserInfo>();

        if (StringUtils.isNotEmpty(accounts)) {
            // String.split drops trailing empty strings, so a trailing comma adds no empty entry;
            // a value made only of commas yields an empty array and therefore an empty list.
            String[] arr = accounts.split(",");
            if (arr == null || arr.length == 0) {
                return list;
            }
            for (int i = 0; i < arr.length; i++) {
                // The last dash ends the name: the stored password (Base64) holds none.
                int sep = arr[i].lastIndexOf('-');
                // Each entry needs a dash, as saveAccount writes them; with none, lastIndexOf
                // gives -1 and substring(0, -1) throws. For "a-b-c" the name is "a-b" and the
                // password is "c".
                UserInfo ui = new UserInfo(arr[i].substring(0, sep), arr[i].substring(sep + 1));
                list.add(ui);
            }
        }
        return list;
    }

    /***
     * 删除自动登录用户信息
     */
    public void deleteAccount(Context context, String username) {
        String accountStr = this.getString(context, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(accountStr)) {
            String[] arr = accountStr.split(",");
            if (arr == null || arr.length == 0) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            for (int i=0;i<arr.length;i++) {
                // An entry is dropped whenever username occurs anywhere in its text, in the name
                // or the password part, so deleting "bo" also removes "bob-x"; each kept entry is
                // written back followed by a comma.
                if (!arr[i].contains(username)) {
                    sb.append(arr[i]).append(",");
                }
            }
            // If every entry was removed, an empty string is stored, which getAccounts reads as no
            // accounts.
            this.setString(context, "PREF_ACCOUNTS", sb.toString());
        }
    }

    public void saveAccount(Context context, String username, String password) {
        // Nothing is stored when either part is empty, so each entry written here has text on both
        // sides of its dash.
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return;
        }
        String accountStr = this.getString(context, "PREF_ACCOUNTS", "");
        // Worked trace with "a-1,b-2," stored: saving b/3 finds b and replaces "b-2" with "b-3",
        // giving "a-1,b-3,"; saving b/2 leaves the string unchanged; saving c/9 prepends, giving
        // "c-9,a-1,b-2,".
        String s = username + "-" + password;
        String result = accountStr;
        if (StringUtils.isNotEmpty(accountStr)) {

            String[] arr = accountStr.split(",");
            if (arr == null || arr.length == 0) {
                return;
            }

            boolean isExist = false;
            // Entries are split at their last dash, as in getAccounts, and the name must equal
            // username exactly; the loop stops at the first match.
            for (String it : arr) {
                int sep = it.lastIndexOf('-');
                String itemUsername = it.substring(0, sep);
                String itemPassword = it.substring(sep + 1);
                if (itemUsername.equals(username)) {
                    if (!itemPassword.equals(password)) {   // 用户存在，但是密码不一样
                        // String.replace swaps every occurrence of the old entry text in the
                        // stored string for the new one, so an updated account keeps its place in
                        // the list.
                        result = accountStr.replace(it, s);
                    }
                    isExist = true;
                    break;
                }
            }

            if(!isExist) {  // 如果用户不存在
                // With fewer than MAX_ACCOUNTS entries the new one is prepended. Otherwise only
                // the new entry plus the first five stored ones are kept, six in all, and the
                // entries at the tail, which were added earliest, are dropped.
                if (arr.length < MAX_ACCOUNTS) {
                    result = s + "," + accountStr;
                } else {
                    StringBuffer sb = new  StringBuffer();
                    sb.append(s).append(",");
                    for (int i = 0;i < 5;i++) {
                        sb.append(arr[i]).append(",");
                    }
                    result = sb.toString();
                }
            }
        } else {
            // The first entry is written with a trailing comma, the same shape the other branches
            // keep.
            result = s + ",";
        }
        this.setString(context, "PREF_ACCOUNTS", result);
    }

    /**
     * 获取用户名
     *
     * @return
     */
    public String getUsername(Context context) {
        // Account-file username, set by saveLoginInfo for normal logins; it is not the session
        // PREF_USERNAME read by getRealtimeUsername.
        return this.getString(context, "PREF_USERNAME", "");
    }

    public void saveUsername(Context context, String username) {
        this.setString(context, "PREF_USERNAME", username);
    }

    /**
     * 获取用户自己的密码
     *
     * @return
     */
    public String getPassword(Context context) {
        return this.getString(context, "PREF_PWD", "");
    }

    public void savePassword(Context context, String password) {
        this.setString(context, "PREF_PWD", password);
    }

    public boolean isAutoLogon(Context context) {
        // Reads PREF_AUTO_LOGON_FLAG, which is distinct from PREF_AUTOLOGIN_V2 read by
        // isAutoLogin.
        return this.getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    public void setAutoLogonFlag(Context context, boolean autoLogonFlag) {
        this.setBool(context, "PREF_AUTO_LOGON_FLAG", autoLogonFlag);
    }

    public UserType loadUserType(Context context) {
        // With nothing stored, the name of UserType.NULL_TYPE is passed to toUserType.
        String userTypeName = this.getRealtimeString(context, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString());
        return UserType.toUserType(userTypeName);
    }

    public void setCurrentUserType(Context context, UserType userType) {
        // A null type is ignored and the previous value stays; this session key is separate from
        // the account-file PREF_USERTYPE written by saveUserType.
        if (userType != null) {
            this.setRealtimeString(context, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    public String getUserType(Context context) {
        return this.getString(context, "PREF_USERTYPE", "");
    }

    public void saveUserType(Context context, UserType userType) {
        if (userType != null) {
            this.setString(context, "PREF_USERTYPE", userType.toString());
        }
    }

    /**
     * 保存登录返回的用户数据
     * @param uc
     * @param uType
     * @param row
     */
    public void saveUserData(Context uc, UserType uType, JSONObject row){

        if(row ==null){
            return;
        }
        if(row.optString("ID") == null || row.optString("LOGIN_ACCOUNT") == null)
        {
            LogHelper.e(TAG, "saveUserData:important params is null");
            return;
        }
        LogHelper.i(TAG, "saveUserData uid:" + row.optString("ID"));
        //row表示登录返回信息

        String uid = row.optString("ID");
        // Memory is updated first through UserInfoStore; the session file is written only once, at
        // the end of the method.
        UserInfoStore.getInstance().setUserId(uid);
        // The same uid and login account also become the first-login values, but only in memory;
        // the account-file keys read by loadFirstLoginUid and loadFirstLoginAccount are not
        // written here.
        UserInfoStore.getInstance().setFirstLoginUid(uid);

        String bindingUser = row.optString("BINDING_USER");
        UserInfoStore.getInstance().setBindingUser(bindingUser);

        String loginAccount = row.optString("LOGIN_ACCOUNT");
        UserInfoStore.getInstance().setLoginAccount(loginAccount);
        UserInfoStore.getInstance().setFirstLoginAccount(loginAccount);

        // optString returns an empty string for a missing field, so absent tokens or timestamp are
        // stored as empty strings rather than skipped.
        String gameToken = row.optString("GAME_TOKEN");
        String loginToken = row.optString("LOGIN_TOKEN");
        UserInfoStore.getInstance().setGameToken(gameToken);
        UserInfoStore.getInstance().setLoginToken(loginToken);

        String timeStamp = row.optString("TIMESTAMP");
        UserInfoStore.getInstance().setTimeStamp(timeStamp);

        UserInfoStore.getInstance().setLoginStatus(true);

        if (uType != null) {
            UserInfoStore.getInstance().setUserType(uType);
        }
        boolean isBindFlag = false;
        // IS_BINDING of 1 marks the user bound and replaces the login account with BINDING_USER,
        // both in memory and in the bundle; otherwise a USER_TYPE of 0 marks bound. optInt yields
        // 0 for a missing field, so a row lacking both counts as bound, while IS_BINDING 0 with
        // USER_TYPE 2 gives false.
        if (row.optInt("IS_BINDING") == 1) {
            isBindFlag = true;
            // 已绑定时改用绑定账号作为登录账号
            UserInfoStore.getInstance().setLoginAccount(bindingUser);
            loginAccount = bindingUser;
        } else {
            if (row.optInt("USER_TYPE") == 0) {
                isBindFlag = true;
            }
        }
        UserInfoStore.getInstance().setBindState(isBindFlag);

        // All session keys go out in one putBundle call; PREF_CUR_USERTYPE is written only when
        // uType is non-null, so any earlier value is otherwise left in place.
        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", uid);
        bundle.putString("PREF_BINDINGUSER", bindingUser);
        bundle.putString("PREF_LOGINACCOUNT", loginAccount);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", timeStamp);
        if (uType != null) {
            bundle.putString("PREF_CUR_USERTYPE", uType.toString());
        }
        bundle.putBoolean("PREF_ISBIND", isBindFlag);
        this.setRealtimeBundle(uc, bundle);

    }
    /**
     * 登录数据文件的存取
     **/
    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        // The SharePrefUtil accessors all target the file named by accountPrefsName, which a
        // subclass may reassign; values stored through them survive clearLoginData.
        return PreferenceUtils.getBoolean(context, accountPrefsName, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, accountPrefsName, key, value);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, accountPrefsName, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, accountPrefsName, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PreferenceUtils.getLong(context, accountPrefsName, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, accountPrefsName, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, accountPrefsName, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, accountPrefsName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Writes the bundle's entries to the account file, as saveDmmGamesId does.
        PreferenceUtils.putBundle(context, accountPrefsName, bundle);
    }


    //手动登入进行保存
    public void saveLoginInfo(Context context, String accountId, String password, UserType userType) {
        // Credentials and the saved-account list are stored only for NORMAL_TYPE with both values
        // non-empty; any other type reaches only the user-type and auto-logon writes below.
        if (UserType.NORMAL_TYPE == userType) {
            if(StringUtils.isNotEmpty(accountId) && StringUtils.isNotEmpty(password)){
                this.saveUsername(context, accountId);
                this.savePassword(context, password);
                saveAccount(context, accountId, password);
            }
        }
        //用户类型的提前设置
        this.saveUserType(context, userType);
        // The auto-logon flag is set to true on every call, even when no credentials were stored
        // above.
        this.setAutoLogonFlag(context, true);
    }


    /**
     * 实时数据文件的存取
     * */
    protected void setRealtimeString(Context context, String key, String value) {
        // These session helpers mirror the SharePrefUtil accessors but target userInfoPrefsName,
        // so everything written through them is erased by clearLoginData.
        PreferenceUtils.putString(context, userInfoPrefsName, key, value);
    }

    protected String getRealtimeString(Context context, String key, String defValue) {
        return PreferenceUtils.getString(context, userInfoPrefsName, key, defValue);
    }

    protected void setRealtimeBundle(Context context, Bundle bundle) {
        PreferenceUtils.putBundle(context, userInfoPrefsName, bundle);
    }

    /**
     * Writes the bundle's entries (such as the bind state of each platform) to the user info file.
     */
    public void saveUserInfo(Context context, Bundle bundle) {
        // Public entry point to setRealtimeBundle for callers outside this class and its
        // subclasses.
        setRealtimeBundle(context, bundle);
    }

    protected void setRealtimeInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, userInfoPrefsName, key, value);
    }

    protected int getRealtimeInt(Context context, String key, int defValue) {
        return PreferenceUtils.getInt(context, userInfoPrefsName, key, defValue);
    }

    protected void setRealtimeBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, userInfoPrefsName, key, value);
    }

    protected boolean getRealtimeBool(Context context, String key, boolean defValue) {
        return PreferenceUtils.getBoolean(context, userInfoPrefsName, key, defValue);
    }

    protected void setRealtimeLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, userInfoPrefsName, key , value);
    }

    protected long getRealtimeLong(Context context, String key , long defValue) {
        return PreferenceUtils.getLong(context, userInfoPrefsName, key , defValue);
    }

    /**
     * 根据动态的值 执行对应的存放操作
     *
     * @param context
     * @param storage
     * @param key
     * @param value
     */
    protected void putValue(Context context, String storage, String key, Object value) {
        // A null value writes nothing, and a value of any type other than String, Integer or
        // Boolean is skipped as well, so, for example, a Long passed here is not stored.
        if (value != null) {
            if (value instanceof String) {
                PreferenceUtils.putString(context, storage, key, value.toString());
            } else if (value instanceof Integer) {
                PreferenceUtils.putInt(context, storage, key, (Integer) value);
            } else if (value instanceof Boolean) {
                PreferenceUtils.putBoolean(context, storage, key, (Boolean) value);
            }
        }
    }
}
