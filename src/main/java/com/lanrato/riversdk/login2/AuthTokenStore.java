package com.lanrato.riversdk.login2;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PreferenceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.KeyValueStore;
import com.lanrato.riversdk.core.model.UserInfoStore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 登录相关数据的get/set等方法<br>
 * 继承之后，可以重写REALTIME_STORAGE，LOGIN_STORAGE 这两个字段的值<br>
 * AuthTokenStore.REALTIME_STORAGE = "somestring";<br>
 * AuthTokenStore.LOGIN_STORAGE = "somestring";<br>
 */
public class AuthTokenStore implements KeyValueStore {
    public static final String TAG = "LoginDao";

    //最多保存的账号个数
    public static final int MAX_ACCOUNTS = 6;

    /**存放实时数据的文件名*/
    protected static String REALTIME_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
    /**存放登录数据的文件名*/
    protected static String LOGIN_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";

    /** 清除实时数据的key value */
    public void clearRealtime(Context context) {
        PreferenceUtils.clear(context, REALTIME_STORAGE);
    }
    /**
     * 获取是否绑定的标识
     * @return
     */
    public boolean isBound(Context context) {
        return getRealtimeBool(context, "PREF_ISBIND", false);
    }

    public void setBound(Context context, boolean isBind) {
        setRealtimeBool(context, "PREF_ISBIND", isBind);
    }


    public void setValue(Context context, String key, Object value) {
        putValue(context, LOGIN_STORAGE, key, value);
    }

    public void setRealtimeValue(Context context, String key, Object value) {
        putValue(context, REALTIME_STORAGE, key , value);
    }

    public void setScreenOrientation(Context context, int screenOrientation) {
        setInt(context, "PREF_SCREEN_ORIENTATION", screenOrientation);
    }

    public int getScreenOrientation(Context context) {
        return getInt(context, "PREF_SCREEN_ORIENTATION", -1);
    }

    public boolean isAutoLoginV2(Context context) {
        return getBool(context, "PREF_AUTOLOGIN_V2", false);
    }

    public void setAutoLoginV2(Context context, boolean flag) {
        setBool(context, "PREF_AUTOLOGIN_V2", flag);
    }

    public String getPreUid(Context context) {
        return getString(context, "PREF_PRE_UID", "");
    }

    public void setPreUid(Context context, String uid) {
        setString(context, "PREF_PRE_UID", uid);
    }

    public int getFirstLogonFlag(Context context) {
        return getInt(context, "PREF_FIRST_LOGON_FLAG", 1);
    }

    public void setFirstLogonFlag(Context context, int flag) {
        setInt(context, "PREF_FIRST_LOGON_FLAG", flag);
    }

    public String getAppLanguage(Context context){
        return getString(context, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context context, String appLanguage){
        setString(context, "PREF_APPLANGUAGE", appLanguage);
    }

    public String getApps(Context context){
        return getString(context, "PREF_APPS", "");
    }

    public void setApps(Context context, String apps){
        setString(context, "PREF_APPS", apps);
    }

    public void setAppLocale(Context context, int appLocale) {
        setInt(context, "PREF_APP_LOCALE", appLocale);
    }

    public int getAppLocale(Context context) {
        return getInt(context, "PREF_APP_LOCALE", 0);
    }

    public int getDeepLinkFlag(Context context) {
        return getInt(context, "PREF_DEEPLINK_FLAG", 0);
    }

    public void setDeepLinkFlag(Context context, int deeplinkFlag) {
        setInt(context, "PREF_DEEPLINK_FLAG", deeplinkFlag);
    }

    public String getDeepLinkUrl(Context context) {
        return getString(context, "PREF_DEEPLINK_URL", "");
    }

    public void setDeepLinkUrl(Context context, String deeplink) {
        setString(context, "PREF_DEEPLINK_URL", deeplink);
    }

    public String getFirstLoginAccount(Context context) {
        return getString(context, "PREF_FIRST_LOGINACCOUNT", "");
    }

    public void setFirstLoginAccount(Context context, String loginaccount) {
        setString(context, "PREF_FIRST_LOGINACCOUNT", loginaccount);
    }

    public String getFirstUserId(Context context) {
        return getString(context, "PREF_FIRST_USERID", "");
    }

    public void setFirstUserId(Context context, String userid) {
        setString(context, "PREF_FIRST_USERID", userid);
    }

    public String getGpid(Context context) {
        return getString(context, "PREF_GPID", "");
    }

    public void setGpid(Context context, String gpid) {
        setString(context, "PREF_GPID", gpid);
    }

    public String getCustomUserId(Context context) {
        return getString(context, "PREF_CUSTOM_USERID", "");
    }

    public void setCustomUserId(Context context, String customuserid) {
        setString(context, "PREF_CUSTOM_USERID", customuserid);
    }

    public String getThirdPlatform(Context context) {
        return getString(context, "PREF_THRID_PLATFORM", "");
    }

    public void setThirdPlatform(Context context, String platform) {
        setString(context, "PREF_THRID_PLATFORM", platform);
    }

    public String getRealtimeUsername(Context context) {
        return getRealtimeString(context, "PREF_USERNAME", "");
    }

    public void setRealtimeUsername(Context context, String realtimeUsername) {
        this.setRealtimeString(context, "PREF_USERNAME", realtimeUsername);
    }

    public String getLoginToken(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TOKEN", "");
    }

    public String getGameToken(Context context) {
        return getRealtimeString(context, "PREF_GAME_TOKEN", "");
    }

    public String getLoginTimestamp(Context context) {
        return getRealtimeString(context, "PREF_LOGIN_TIMESTAMP", "");
    }

    public String getUserId(Context context) {
        return getRealtimeString(context, "PREF_USERID", "");
    }

    public void setRealtimeUserId(Context context, String userId) {
        this.setRealtimeString(context, "PREF_USERID", userId);
    }

    public String getServerCode(Context context){
        return getRealtimeString(context,"PREF_SERVER_CODE","");
    }

    public String getRoleId(Context context) {
        return getRealtimeString(context,"PREF_ROLE_ID", "");
    }

    public String getRoleName(Context context) {
        return getRealtimeString(context,"PREF_ROLE_NAME", "");
    }

    public String getRoleLevel(Context context) {
        return getRealtimeString(context,"PREF_ROLE_LEVEL", "");
    }

    /**
     * 保存角色信息到内存和实时数据
     */
    public void setRoleInfo(Context context, String serverCode, String roleId, String roleName, String roleLevel) {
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

    public boolean isLogonStatus(Context context) {
        return getRealtimeBool(context, "PREF_LOGON_STATUS", false);
    }
    public void setLogonStatus(Context context, boolean status) {
        setRealtimeBool(context, "PREF_LOGON_STATUS", status);
    }

    /**DMM 游戏ID及其签名*/
    public String getDmmGamesId(Context context) {
        return getString(context,"PREF_DMM_GAMESID", "");
    }

    public String getDmmGamesIdSignature(Context context) {
        return getString(context,"PREF_DMM_GAMESID_SIGNATURE", "");
    }

    public void setDmmGamesId(Context context, String dmmGamesId, String dmmGamesIdSignature){
        Bundle bundles = new Bundle(4);
        bundles.putString("PREF_DMM_GAMESID", dmmGamesId);
        bundles.putString("PREF_DMM_GAMESID_SIGNATURE", dmmGamesIdSignature);
        this.setBundle(context, bundles);
    }

    public String getDmaAgreementState(Context context) {
        return getString(context,"PREF_DMA_AGREEMENT_STATE", "2");
    }
    public void setDmaAgreementState(Context context, String dmaAgreementState) {
        this.setString(context, "PREF_DMA_AGREEMENT_STATE", dmaAgreementState);
    }

    /**
     * 清除授权登录信息
     */
    public void clearAuthLogin(Context context) {
        PreferenceUtils.remove(context,LOGIN_STORAGE,  "PREF_AUTH_LOGIN");
    }

    public void setAuthLogin(Context context, String authLogin) {
        this.setString(context, "PREF_AUTH_LOGIN", authLogin);
    }

    public String getAuthLogin(Context context){
        return getString(context, "PREF_AUTH_LOGIN", "");
    }

    /**
     * 清除保存的账号列表
     */
    public void clearAccounts(Context context) {
        PreferenceUtils.remove(context, LOGIN_STORAGE,  "PREF_ACCOUNTS");
    }

    public List<UserInfo> getAccounts(Context context) {
        String accounts = this.getString(context, "PREF_ACCOUNTS", "");

        List<UserInfo> list = new ArrayList<UserInfo>();

        if (StringUtils.isNotEmpty(accounts)) {
            String[] arr = accounts.split(",");
            if (arr == null || arr.length == 0) {
                return list;
            }
            for (int i = 0; i < arr.length; i++) {
                String[] item = arr[i].split("-");
                UserInfo ui = new UserInfo(item[0], item[1]);
                list.add(ui);
            }
        }
        return list;
    }

    /***
     * 删除自动登录用户信息
     */
    public void removeAccount(Context context, String username) {
        String accountStr = this.getString(context, "PREF_ACCOUNTS", "");
        if (StringUtils.isNotEmpty(accountStr)) {
            String[] arr = accountStr.split(",");
            if (arr == null || arr.length == 0) {
                return;
            }
            StringBuffer sb = new StringBuffer();
            for (int i=0;i<arr.length;i++) {
                if (!arr[i].contains(username)) {
                    sb.append(arr[i]).append(",");
                }
            }
            this.setString(context, "PREF_ACCOUNTS", sb.toString());
        }
    }

    public void saveAccount(Context context, String username, String password) {
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            return;
        }
        String accountStr = this.getString(context, "PREF_ACCOUNTS", "");
        String s = username + "-" + password;
        String result = null;
        if (StringUtils.isNotEmpty(accountStr)) {

            String[] arr = accountStr.split(",");
            if (arr == null || arr.length == 0) {
                return;
            }

            boolean isExist = false;
            for (String it : arr) {
                String[] item = it.split("-");
                String itemUsername = item[0];
                String itemPassword = item[1];
                if (itemUsername.equals(username)) {
                    if (!itemPassword.equals(password)) {   // 用户存在，但是密码不一样
                        result = accountStr.replace(it, s);
                    }
                    isExist = true;
                    break;
                }
            }

            if(!isExist) {  // 如果用户不存在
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
        return this.getString(context, "PREF_USERNAME", "");
    }

    public void setUsername(Context context, String username) {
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

    public void setPassword(Context context, String password) {
        this.setString(context, "PREF_PWD", password);
    }

    public boolean isAutoLogonFlag(Context context) {
        return this.getBool(context, "PREF_AUTO_LOGON_FLAG", false);
    }

    public void setAutoLogonFlag(Context context, boolean autoLogonFlag) {
        this.setBool(context, "PREF_AUTO_LOGON_FLAG", autoLogonFlag);
    }

    public UserType getCurrentUserType(Context context) {
        String userTypeName = this.getRealtimeString(context, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString());
        return UserType.toUserType(userTypeName);
    }

    public void setCurrentUserType(Context context, UserType userType) {
        if (userType != null) {
            this.setRealtimeString(context, "PREF_CUR_USERTYPE", userType.toString());
        }
    }

    public String getUserTypeName(Context context) {
        return this.getString(context, "PREF_USERTYPE", "");
    }

    public void setUserType(Context context, UserType userType) {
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
    public void updateUserProfile(Context uc, UserType uType, JSONObject row){

        if(row ==null){
            return;
        }
        if(row.optString("ID") == null || row.optString("LOGIN_ACCOUNT") == null)
        {
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }
        LogHelper.i(TAG, "updateUserProfile uid:" + row.optString("ID"));
        //row表示登录返回信息

        String uid = row.optString("ID");
        UserInfoStore.getInstance().setUserId(uid);
        UserInfoStore.getInstance().setFirstLoginUid(uid);

        String bindingUser = row.optString("BINDING_USER");
        UserInfoStore.getInstance().setBindingUser(bindingUser);

        String loginAccount = row.optString("LOGIN_ACCOUNT");
        UserInfoStore.getInstance().setLoginAccount(loginAccount);
        UserInfoStore.getInstance().setFirstLoginAccount(loginAccount);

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

        Bundle bundle = new Bundle();
        bundle.putString("PREF_USERID", uid);
        bundle.putString("PREF_BINDINGUSER", bindingUser);
        bundle.putString("PREF_LOGINACCOUNT", loginAccount);
        bundle.putBoolean("PREF_LOGON_STATUS", true);
        bundle.putString("PREF_LOGIN_TOKEN", loginToken);
        bundle.putString("PREF_GAME_TOKEN", gameToken);
        bundle.putString("PREF_LOGIN_TIMESTAMP", timeStamp);
        bundle.putString("PREF_CUR_USERTYPE", uType.toString());
        bundle.putBoolean("PREF_ISBIND", isBindFlag);
        this.setRealtimeBundle(uc, bundle);

    }
    /**
     * 登录数据文件的存取
     **/
    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PreferenceUtils.getBoolean(context, LOGIN_STORAGE, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, LOGIN_STORAGE, key, value);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, LOGIN_STORAGE, key, defaultValue);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, LOGIN_STORAGE, key, value);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PreferenceUtils.getLong(context, LOGIN_STORAGE, key, defaultValue);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, LOGIN_STORAGE, key, value);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, LOGIN_STORAGE, key, defaultValue);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PreferenceUtils.putString(context, LOGIN_STORAGE, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        PreferenceUtils.putBundle(context, LOGIN_STORAGE, bundle);
    }


    //手动登入进行保存
    public void saveLoginCredentials(Context context, String accountId, String password, UserType userType) {
        if (UserType.NORMAL_TYPE == userType) {
            if(StringUtils.isNotEmpty(accountId) && StringUtils.isNotEmpty(password)){
                this.setUsername(context, accountId);
                this.setPassword(context, password);
                saveAccount(context, accountId, password);
            }
        }
        //用户类型的提前设置
        this.setUserType(context, userType);
        this.setAutoLogonFlag(context, true);
    }


    /**
     * 实时数据文件的存取
     * */
    protected void setRealtimeString(Context context, String key, String value) {
        PreferenceUtils.putString(context, REALTIME_STORAGE, key, value);
    }

    protected String getRealtimeString(Context context, String key, String defValue) {
        return PreferenceUtils.getString(context, REALTIME_STORAGE, key, defValue);
    }

    protected void setRealtimeBundle(Context context, Bundle bundle) {
        PreferenceUtils.putBundle(context, REALTIME_STORAGE, bundle);
    }

    protected void setRealtimeInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, REALTIME_STORAGE, key, value);
    }

    protected int getRealtimeInt(Context context, String key, int defValue) {
        return PreferenceUtils.getInt(context, REALTIME_STORAGE, key, defValue);
    }

    protected void setRealtimeBool(Context context, String key, boolean value) {
        PreferenceUtils.putBoolean(context, REALTIME_STORAGE, key, value);
    }

    protected boolean getRealtimeBool(Context context, String key, boolean defValue) {
        return PreferenceUtils.getBoolean(context, REALTIME_STORAGE, key, defValue);
    }

    protected void setRealtimeLong(Context context, String key, long value) {
        PreferenceUtils.putLong(context, REALTIME_STORAGE, key , value);
    }

    protected long getRealtimeLong(Context context, String key , long defValue) {
        return PreferenceUtils.getLong(context, REALTIME_STORAGE, key , defValue);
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
