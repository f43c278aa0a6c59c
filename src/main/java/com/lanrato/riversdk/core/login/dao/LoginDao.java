/*
 * Keeps the SDK's login state in two preference files through ApplicationPrefUtils. The realtime
 * file holds the current session: user id, tokens, timestamp, bind flag, current user type and
 * role. clearRealtimeLoginData wipes it. The second file holds settings that are not cleared with
 * the session: the remembered account and password, user type, auto-login and first-login flags,
 * deeplink data, language, locale, log switch and screen orientation. updateUserProfileInApps and
 * saveRoleInfo copy values into the UserInformation singleton and also write them to the realtime
 * file, so the getters here read what those two methods last stored. Saved logins are kept as one
 * comma-separated "account-pwd" string, capped at LIMIT_ACCOUNTS entries.
 */
package com.lanrato.riversdk.core.login.dao;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ApplicationPrefUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SharePrefUtil;
import com.lanrato.riversdk.core.model.UserInformation;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginDao implements SharePrefUtil{

	public static final String TAG = "LoginDao";
	/**
	 * Largest number of entries addAccountInfo keeps in PREF_ACCOUNTS; when a new account arrives
	 * and the list is already this long, the last entries are dropped.
	 */
	public static final int LIMIT_ACCOUNTS = 3;

	/**
	 * Name of the preference file for the current session; every key here is removed by
	 * clearRealtimeLoginData.
	 */
	protected static String RIVERSDK_REALITIME_LOGIN_SP_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";
	/**
	 * Name of the preference file for values that persist across logins; clearRealtimeLoginData
	 * leaves it untouched.
	 */
	protected static String RIVERSDK_LOGIN_SP_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";

	/**
	 * 保存角色信息
	 * @param context
	 * @param roleId
	 * @param serverId
	 * @param roleLevel
	 * @param roleName
	 */
	public void saveRoleInfo(Context context, String serverId, String roleId, String roleName, String roleLevel){
		//save to memory
		UserInformation.getInstance().setServerId(serverId);
		UserInformation.getInstance().setRoleId(roleId);
		UserInformation.getInstance().setRoleName(roleName);
		UserInformation.getInstance().setRoleLevel(roleLevel);

		// The same four values go to the realtime file under the keys that getServerId, getRoleId,
		// getRoleName and getRoleLevel read back, so the role survives while the in-memory
		// singleton is reset.
		Bundle bund = new Bundle();
		bund.putString("PREF_SERVER_CODE", serverId);
		bund.putString("PREF_ROLE_ID", roleId);
		bund.putString("PREF_ROLE_NAME", roleName);
		bund.putString("PREF_ROLE_LEVEL", roleLevel);

		ApplicationPrefUtils.setBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bund);
	}


	public void setUserId(Context context, String userId) {
		ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERID", userId);
	}

	public String getUserId(Context context) {
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_USERID", "");
	}

	public UserType getCurUserType(Context context){
		// A missing entry falls back to the NULL_TYPE string, so the caller gets
		// UserType.toUserType of that string rather than nothing.
		String userTypeStr = ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_CUR_USERTYPE", UserType.NULL_TYPE.toString());
		return UserType.toUserType(userTypeStr);
    }

    public void setCurUserType(Context context, UserType curUserType){
        // A null type is ignored, so the previously stored type stays in place.
        if(curUserType != null) {
        	ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_CUR_USERTYPE", curUserType.toString());
    	}
    }

	public void setLoginAccount(Context context, String loginAccount){
        ApplicationPrefUtils.setString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGINACCOUNT", loginAccount);
	}

	public String getLoginAccount(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGINACCOUNT", "");
	}

	public boolean isBind(Context context) {
        return ApplicationPrefUtils.getBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ISBIND", false);
    }

    public void setIsBind(Context context, boolean isBind) {
        ApplicationPrefUtils.setBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ISBIND", isBind);
    }


	public boolean getLoginStatus(Context context){
		return ApplicationPrefUtils.getBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGON_STATUS",false);
	}

	public void setLoginStatus(Context context, boolean logonStatus){
		ApplicationPrefUtils.setBoolean(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGON_STATUS", logonStatus);
	}

	public String getLoginToken(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_LOGIN_TOKEN","");
	}

	public String getLoginTimeStamp(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,  "PREF_LOGIN_TIMESTAMP", "");
	}

	public String getGameToken(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,  "PREF_GAME_TOKEN", "");
	}

	public String getServerId(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_SERVER_CODE", "");
	}

	public String getRoleLevel(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,  "PREF_ROLE_LEVEL", "");
	}

	public String getRoleId(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, "PREF_ROLE_ID", "");
	}

	public String getRoleName(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE,  "PREF_ROLE_NAME", "");
	}

    /**
     * Reads the login response, mirrors each field into UserInformation and then writes them all
     * to the realtime file in one bundle; a null dataObject leaves both untouched.
     */
    public void updateUserProfileInApps(Context context, UserType curUserType, JSONObject dataObject){
        if(dataObject == null){
            return;
        }

        //verify important params
        if(dataObject.optString("ID") == null
                || dataObject.optString("LOGIN_ACCOUNT") == null
                ){
            LogHelper.e(TAG, "updateUserProfile:important params is null");
            return;
        }

        LogHelper.i(TAG, "updateUserProfile");
        String userId = dataObject.optString("ID");
        UserInformation.getInstance().setUserId(userId);

        String bindingUser = dataObject.optString("BINDING_USER");
        UserInformation.getInstance().setBingingUser(bindingUser);

        String loginAccount = dataObject.optString("LOGIN_ACCOUNT");
        UserInformation.getInstance().setLoginAccount(loginAccount);

        String gameToken = dataObject.optString("GAME_TOKEN");
        String loginToken = dataObject.optString("LOGIN_TOKEN");
        UserInformation.getInstance().setGameToken(gameToken);
        UserInformation.getInstance().setLoginToken(loginToken);

        String loginTimeStamp = dataObject.optString("TIMESTAMP");
        UserInformation.getInstance().setLoginTimeStamp(loginTimeStamp);

        // Reaching this point always marks the session as logged in, whatever the response says.
        boolean isLogonStatus = true;
        UserInformation.getInstance().setLoginStatus(isLogonStatus);

        boolean isBind = false;

        if(curUserType != null){
            UserInformation.getInstance().setCurUserType(curUserType);
        }

        // optInt yields 0 when a key is absent or not a number. If IS_BINDING is 1, the account is
        // bound and BINDING_USER replaces LOGIN_ACCOUNT as the login account, both in memory and
        // in the stored PREF_LOGINACCOUNT. Otherwise, USER_TYPE equal to 0 also counts as bound,
        // and a response without USER_TYPE falls into that case.
        if(dataObject.optInt("IS_BINDING") == 1) {
        	isBind = true;
        	//设置帐号
        	loginAccount = bindingUser;
			UserInformation.getInstance().setLoginAccount(loginAccount);
        }else if(dataObject.optInt("USER_TYPE")==0) {
			isBind = true;
        }
        UserInformation.getInstance().setBind(isBind);

        Bundle bund = new Bundle();
        bund.putString("PREF_USERID", userId);
        bund.putString("PREF_BINDINGUSER", bindingUser);
        bund.putString("PREF_LOGINACCOUNT", loginAccount);
        bund.putBoolean("PREF_LOGON_STATUS", isLogonStatus);
        bund.putString("PREF_LOGIN_TOKEN", loginToken);
        bund.putString("PREF_GAME_TOKEN", gameToken);
        bund.putString("PREF_LOGIN_TIMESTAMP", loginTimeStamp);
        // With a null type, the bundle has no PREF_CUR_USERTYPE entry, so this call does not write
        // the user type.
        if(curUserType != null){
            bund.putString("PREF_CUR_USERTYPE", curUserType.toString());
        }
        bund.putBoolean("PREF_ISBIND", isBind);
        ApplicationPrefUtils.setBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, bund);

    }

	/**
	 * Clears all realtime login data
	 * @param context
	 */
	public void clearRealtimeLoginData(Context context){
		ApplicationPrefUtils.clear(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE);
	}

	public void setRealtimeData(Context context, String key, Object value){
		setData(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, key, value);
	}

	public void setPermData(Context context, String key, Object value){
		setData(context, RIVERSDK_LOGIN_SP_STORAGE, key, value);
	}

	/**
	 * Writes a value to the named file through the setter that matches its runtime type. A null
	 * value, or one that is not a String, Integer or Boolean (a Long, for instance), is dropped
	 * without any write.
	 */
	protected void setData(Context context, String sharedPrfName, String key, Object value){
		if (value != null) {
			if (value instanceof String) {
				ApplicationPrefUtils.setString(context, sharedPrfName, key, value.toString());
			} else if (value instanceof Integer) {
				ApplicationPrefUtils.setInt(context, sharedPrfName, key, ((Integer) value).intValue());
			} else if (value instanceof Boolean) {
				ApplicationPrefUtils.setBoolean(context, sharedPrfName, key, ((Boolean) value).booleanValue());
			}
		}
	}

	/**
	 * Realtime login data to sharepreference
	 * @param context
	 * @param mBundle
	 */
	public void setRealtimeBundle(Context context, Bundle mBundle) {
		ApplicationPrefUtils.setBundle(context, RIVERSDK_REALITIME_LOGIN_SP_STORAGE, mBundle);
	}

	public void setPermBundle(Context context, Bundle mBundle) {
		ApplicationPrefUtils.setBundle(context, RIVERSDK_LOGIN_SP_STORAGE, mBundle);
	}

	@Override
	public void setBool(Context context, String key, boolean value) {

	}

	@Override
	public boolean getBool(Context context, String key, boolean defaultValue) {
		return false;
	}

	@Override
	public void setString(Context context, String key, String value) {

	}

	@Override
	public String getString(Context context, String key, String defaultValue) {
		return null;
	}

	@Override
	public int getInt(Context context, String key, int defaultValue) {
		return 0;
	}

	@Override
	public void setInt(Context context, String key, int value) {

	}

	@Override
	public void setBundle(Context context, Bundle bund) {

	}

	@Override
	public long getLong(Context context, String key, long defaultValue) {
		return 0;
	}

	@Override
	public void setLong(Context context, String key, long value) {

	}


	//========================================== SharePreference for saving in project ===========================
	public void setLastLoginAccount(Context context, String username){
		ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERNAME", username);
	}

	public String getLastLoginAccount(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERNAME","");
	}

	public void setLastLoginPwd(Context context, String userpwd){
		ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", userpwd);
	}

	public String getLastLoginPwd(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_PWD", "");
	}

	public String getUserType(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERTYPE", "");
	}

	/**
	 * A null type is ignored and the last stored PREF_USERTYPE is kept.
	 */
	public void setUserType(Context context, UserType curUserType){
		if(curUserType != null) {
            ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_USERTYPE", curUserType.toString());
        }
	}

	public void setAutoLoginFlag(Context context, boolean flag){
		ApplicationPrefUtils.setBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG", flag);

	}

	public boolean getAutoLoginFlag(Context context){
		return ApplicationPrefUtils.getBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_AUTO_LOGON_FLAG" , false);
	}

	/**
	 * Defaults to 1 when nothing has been stored, so a fresh install reads as a first login until
	 * setFirstLoginFlag changes it.
	 */
	public int getFirstLoginFlag(Context context){
		return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGON_FLAG", 1);
	}

    public void setFirstLoginFlag(Context context, int firstLoginFlag){
        ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_FIRST_LOGON_FLAG", firstLoginFlag);
    }

	public int getDeeplinkFlag(Context context){
		return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_FLAG", 0);
	}

	public void setDeeplinkFlag(Context context, int falg){
		ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_FLAG", falg);
	}

	public String getDeeplinkUrl(Context context){
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_URL", "");
	}
	public void setDeeplinkUrl(Context context, String deeplinkUrl){
		ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_DEEPLINK_URL", deeplinkUrl);
	}

	public String getThridPlatform(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_THRID_PLATFORM", "");
	}

	public void setThridPlatform(Context context, String platForm){
		ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_THRID_PLATFORM", platForm);
	}

	public void setGPId(Context context, String gpid){
		ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_GPID", gpid);
	}

	public String getGPId(Context context){
		return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_GPID", "");
	}

	/**
	 * In spite of its name, this writes to the persistent file. Credentials are remembered and
	 * added to the saved-account list only for NORMAL_TYPE, and only when both username and
	 * password are non-empty. Every call stores the user type, which setUserType skips when it is
	 * null, and turns auto-login on.
	 */
	public void updateUserProfileInMemory(Context context, String username, String password, UserType curUsertype){
        //verify important params
        if(UserType.NORMAL_TYPE == curUsertype){
            if(StringVerifyUtil.isNotEmpty(username) && StringVerifyUtil.isNotEmpty(password)) {
				setLastLoginAccount(context, username);
				setLastLoginPwd(context, password);
				addAccountInfo(context, username, password);
			}
        }
        setUserType(context, curUsertype);
        setAutoLoginFlag(context,true);

    }


	//========================================== Manage the user information ===========================

	//format:  "user1@mail.example-123456,user2@mail.example-654321"
	public void addAccountInfo(Context context, String account, String pwd){
		if(StringVerifyUtil.isEmpty(account) || StringVerifyUtil.isEmpty(pwd)){
			return;
		}

		//1.get saved account info
		String accountsStr = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");

		//new account info
		String curAccountInfo = account + "-" + pwd;
		String newAccountInfo = accountsStr;

		if(StringVerifyUtil.isNotEmpty(accountsStr)) {
			//数组
			String[] accountInfoArray = accountsStr.split(",");

			if(accountInfoArray != null && accountInfoArray.length != 0) {
				//采用标志位
				boolean isExist = false;

				// Looks for an entry with the same account. If its password differs, that entry is
				// rewritten in place and keeps its position. If the password is the same, nothing
				// changes and the same string is stored again.
				for (int i = 0; i < accountInfoArray.length; i++) {
					String accountInfo = accountInfoArray[i];
					int sep = accountInfo.lastIndexOf('-');
					if (sep < 0) {
						continue;
					}
					String tmpAccount = accountInfo.substring(0, sep);
					String tmpPwd = accountInfo.substring(sep + 1);
					//account is exist
					if (tmpAccount.equals(account)) {
						//pwd changed
						if (!tmpPwd.equals(pwd)) {
							newAccountInfo = accountsStr.replace(accountInfo, curAccountInfo);
						}
						isExist = true;
						break;
					}
				}

				if (!isExist) {
					//account is not exist
					if (accountInfoArray.length < LIMIT_ACCOUNTS) {
						newAccountInfo = curAccountInfo + "," + accountsStr;
					} else {
						// At the cap, the new entry is written first, followed by the first
						// LIMIT_ACCOUNTS - 1 old entries. For example, "a-1,b-2,c-3," plus d/4
						// gives "d-4,a-1,b-2,", and c-3, the least recent, is dropped.
						StringBuffer allAccountInfoStr = new StringBuffer();
						allAccountInfoStr.append(curAccountInfo).append(",");
						//有舍弃
						for (int i = 0; i < (LIMIT_ACCOUNTS - 1); i++) {
							allAccountInfoStr.append(accountInfoArray[i]).append(",");
						}
						newAccountInfo = allAccountInfoStr.toString();
					}
				}

			}else{
				newAccountInfo = curAccountInfo + ",";
				return;
			}
		}else{
			newAccountInfo = curAccountInfo + ",";
		}

		ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", newAccountInfo);
	}

	/**
	 * Rebuilds the list without any entry whose whole "account-pwd" text contains deleteAccount.
	 * The match is by substring, not by comparing the account part. The order of the kept entries
	 * is unchanged, and if every entry is removed an empty string is stored.
	 */
	public void deleteAccountInfo(Context context, String deleteAccount) {
		String accountsStr = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");

		if(StringVerifyUtil.isNotEmpty(accountsStr)) {
			//数组
			String[] accountInfoArray = accountsStr.split(",");

			if(accountInfoArray != null && accountInfoArray.length != 0) {
				StringBuffer allAccountInfoStr = new StringBuffer();
				for (int i = 0; i < accountInfoArray.length; i++) {
					if(!accountInfoArray[i].contains(deleteAccount)){
						allAccountInfoStr.append(accountInfoArray[i]).append(",");
					}
				}
				ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", allAccountInfoStr.toString());
			}
		}
	}

	/**
	 * Parses PREF_ACCOUNTS into UserInfo objects in stored order, most recent first. Entries with
	 * no '-' are skipped. An empty or missing string gives an empty list, never null.
	 */
	public ArrayList<UserInfo> getAllAccountInfo(Context context){
		String accountsStr = ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_ACCOUNTS", "");
		ArrayList<UserInfo> accountList = new ArrayList<UserInfo>();

		if(StringVerifyUtil.isNotEmpty(accountsStr)) {
			String[] accountStrs = accountsStr.split(",");
			if(accountStrs != null && accountStrs.length != 0){
				for(int i=0; i<accountStrs.length; i++){
					// The split is at the last '-', matching addAccountInfo, so the password part
					// is whatever follows the final hyphen.
					int sep = accountStrs[i].lastIndexOf('-');
					if(sep < 0){
						continue;
					}
					accountList.add(new UserInfo(accountStrs[i].substring(0, sep), accountStrs[i].substring(sep + 1)));
				}
			}
		}
		return accountList;
	}

    public String getAppLanguage(Context context){
        return ApplicationPrefUtils.getString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPLANGUAGE", "");
    }

    public void setAppLanguage(Context context, String language){
        ApplicationPrefUtils.setString(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APPLANGUAGE", language);

    }

    public int getAppLocale(Context context){
		// Defaults to 0 when no locale has been stored.
		return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APP_LOCALE",0);
	}

	public void setAppLocale(Context context, int locale){
		ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_APP_LOCALE",locale);

	}

	public void setLogOpen(Context context, boolean openDebug) {
		ApplicationPrefUtils.setBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_LOG_STATUS", openDebug);
	}

	public boolean getLogOpen(Context context) {
		// Defaults to false, so logging stays off until setLogOpen(true) is called.
		return ApplicationPrefUtils.getBoolean(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_LOG_STATUS", false);
	}

	/**
	 * Get screen orientation direction
	 *
	 * @param context
	 * @return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT(default): portrait;  ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: landscape for Orientation
	 */
	public int getScreenOrientation(Context context){
		return ApplicationPrefUtils.getInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_SCREEN_ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setScreenOrientation(Context context, int screenOrientation){
		ApplicationPrefUtils.setInt(context, RIVERSDK_LOGIN_SP_STORAGE, "PREF_SCREEN_ORIENTATION", screenOrientation);
	}
}
