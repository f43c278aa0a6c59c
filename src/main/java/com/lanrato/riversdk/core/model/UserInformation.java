/*
 * A lazily created shared instance that holds the current user's session, role and app settings,
 * backed by LoginDao once init has supplied a context. Most getters return the cached field and go
 * to LoginDao only when the field is empty or still at its sentinel (-1 or 0). getLoginStatus and
 * isBind instead re-read LoginDao on every call. Some setters write through to LoginDao and others
 * change memory only. resetUserInformation and clearInfo drop the session fields, so the next
 * getters reload from LoginDao.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.login.dao.LoginDao;
import com.lanrato.riversdk.core.login.model.UserType;

/**
 * @Description 用户数据
 */

public class UserInformation {

    public static final String TAG = "UserInformation";
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private volatile static UserInformation instance;
    /**
     * Zero-length array used only as the monitor while the instance is being created.
     */
    private static byte[] lock = new byte[0];

    /**
     * Set once by init to the application context. Until then every LoginDao read and
     * write-through is skipped, except in the setters that take their own Context.
     */
    private Context context;
    private boolean isInit = false;
    private UserType userType = null;
    private boolean loginStatus = false;
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String loginTimeStamp = "";
    private boolean isBind = false;
    private String bingingUser = "";
    private String loginAccount = "";
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String appLanguage = "";
    /**
     * 0 means not yet loaded. If LoginDao also returns 0, the field stays 0 and getAppLocale asks
     * LoginDao again on every call.
     */
    private int appLocale = 0;
    private String thirdPlatform = "";
    /**
     * -1 means not yet loaded. getFirstRunFlag replaces it from LoginDao on its first call after
     * init.
     */
    private int firstRunFlag = -1;
    private int deeplinkFlag = -1;
    private String deepLinkURL = "";
    /**
     * Only written through, never read back: getScreenOrientation returns this field, so it stays
     * -1 until setScreenOrientation runs in this process.
     */
    private int screenOrientation = -1;
    private LoginDao loginDao;

    private UserInformation() {
        // loginDao and context are both still null here, so reset only nulls the fields, replacing
        // several "" defaults above, and leaves stored data untouched.
        resetUserInformation();
        loginDao = new LoginDao();
    }

    public static UserInformation getInstance() {
        // The first check skips locking once the instance exists. The second, under the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserInformation();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context is kept, and later calls with a different one are ignored. The
        // first call must not pass null. The application context is stored instead of the caller's
        // object.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (null == loginDao) {
            loginDao = new LoginDao();
        }
        }

    /**
     * Clears the session and role fields only. Language, locale, third platform, the flags, the
     * deeplink URL and screen orientation keep their values. Because the cleared fields become
     * null or empty, the next getter after init reloads them from LoginDao.
     */
    public void resetUserInformation() {
        userType = UserType.NULL_TYPE;
        loginStatus = false;
        loginAccount = null;
        userId = null;
        bingingUser = null;
        isBind = false;
        gameToken = null;
        loginToken = null;
        loginTimeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;
        // Stored realtime login data is cleared only after init has supplied a context.
        if (null != loginDao && null != context) {
            loginDao.clearRealtimeLoginData(context);
        }
    }

    public UserType getCurUserType() {
        // LoginDao is consulted only when the field is null, for example after
        // setCurUserType(null). Reset stores UserType.NULL_TYPE, which is not null, so that value
        // is returned as it is.
        if (null == userType) {
            if (null != loginDao && null != context) {
                userType = loginDao.getCurUserType(context);
            }
        }
        return userType;
    }

    public void setCurUserType(UserType userType) {
        this.userType = userType;
    }

    public boolean getLoginStatus() {
        // After init this re-reads LoginDao on every call, so a value from setLoginStatus, which
        // changes memory only, is visible only before init.
        if (null != loginDao && null != context) {
            loginStatus = loginDao.getLoginStatus(context);
        }
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getUserId() {
        if (StringVerifyUtil.isEmpty(userId)) {
            if (null != loginDao && null != context) {
                userId = loginDao.getUserId(context);
            }
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBingingUser() {
        return bingingUser;
    }

    public void setBingingUser(String bingingUser) {
        this.bingingUser = bingingUser;
    }

    public String getLoginAccount() {
        if (StringVerifyUtil.isEmpty(loginAccount)) {
            if (null != loginDao && null != context) {
                loginAccount = loginDao.getLoginAccount(context);
            }
        }
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public boolean isBind() {
        // Re-reads LoginDao on every call, like getLoginStatus. setBind writes through, so the two
        // stay in step.
        if (null != loginDao && null != context) {
            isBind = loginDao.isBind(context);
        }
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
        if (null != loginDao && null != context) {
            loginDao.setIsBind(context, bind);
        }
    }

    public String getGameToken() {
        if (StringVerifyUtil.isEmpty(gameToken)) {
            if (null != loginDao && null != context) {
                gameToken = loginDao.getLoginToken(context);
            }
        }
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public String getLoginToken() {
        if (StringVerifyUtil.isEmpty(loginToken)) {
            if (null != loginDao && null != context) {
                loginToken = loginDao.getLoginToken(context);
            }
        }
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginTimeStamp() {
        if (StringVerifyUtil.isEmpty(loginTimeStamp)) {
            if (null != loginDao && null != context) {
                loginTimeStamp = loginDao.getLoginTimeStamp(context);
            }
        }
        return loginTimeStamp;
    }

    public void setLoginTimeStamp(String timeStamp) {
        loginTimeStamp = timeStamp;
    }

    public String getServerId() {
        if (StringVerifyUtil.isEmpty(serverId)) {
            if (null != loginDao && null != context) {
                serverId = loginDao.getServerId(context);
            }
        }
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        if (StringVerifyUtil.isEmpty(roleName)) {
            if (null != loginDao && null != context) {
                roleName = loginDao.getRoleName(context);
            }
        }
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleId() {
        if (StringVerifyUtil.isEmpty(roleId)) {
            if (null != loginDao && null != context) {
                roleId = loginDao.getRoleId(context);
            }
        }
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleLevel() {
        if (StringVerifyUtil.isEmpty(roleLevel)) {
            if (null != loginDao && null != context) {
                roleLevel = loginDao.getRoleLevel(context);
            }
        }
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getAppLanguage() {
        if (StringVerifyUtil.isEmpty(appLanguage)) {
            if (null != loginDao && null != context) {
                appLanguage = loginDao.getAppLanguage(context);
            }
        }
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
        if (null != loginDao && null != context) {
            loginDao.setAppLanguage(context, appLanguage);
        }
    }

    public int getAppLocale() {
        if (appLocale == 0) {
            if (null != loginDao && null != context) {
                appLocale = loginDao.getAppLocale(context);
            }
        }
        return appLocale;
    }

    public void setAppLocale(int locale) {
        appLocale = locale;
        if (null != loginDao && null != context) {
            loginDao.setAppLocale(context, locale);
        }
    }


    public String getThirdPlatform() {
        if (StringVerifyUtil.isEmpty(thirdPlatform)) {
            if (null != loginDao && null != context) {
                thirdPlatform = loginDao.getThridPlatform(context);
            }
        }
        return thirdPlatform;
    }

    public void setThirdPlatform(String thirdPlatform) {
        this.thirdPlatform = thirdPlatform;
        if (null != loginDao && null != context) {
            loginDao.setThridPlatform(context, thirdPlatform);
        }
    }

    public int getFirstRunFlag() {
        if (-1 ==firstRunFlag) {
            if (null != loginDao && null != context) {
                firstRunFlag = loginDao.getFirstLoginFlag(context);
            }
        }
        return firstRunFlag;
    }

    public void setFirstRunFlag(int firstRunFlag) {
        this.firstRunFlag = firstRunFlag;
        if (null != loginDao && null != context) {
            loginDao.setFirstLoginFlag(context,firstRunFlag);
        }
    }

    public int getDeeplinkFlag() {
        if (-1 == deeplinkFlag) {
            if (null != loginDao && null != context) {
                deeplinkFlag = loginDao.getDeeplinkFlag(context);
            }
        }
        return deeplinkFlag;
    }

    /**
     * The context parameter hides the field, so this write-through uses the caller's context and
     * works even before init. setDeepLinkURL does the same.
     */
    public void setDeeplinkFlag(Context context,int deeplinkFlag) {
        this.deeplinkFlag = deeplinkFlag;
        if (null != loginDao && null != context) {
            loginDao.setDeeplinkFlag(context,deeplinkFlag);
        }
    }

    public String getDeepLinkURL() {
        if (StringVerifyUtil.isEmpty(deepLinkURL)) {
            if (null != loginDao && null != context) {
                deepLinkURL = loginDao.getDeeplinkUrl(context);
            }
        }
        return deepLinkURL;
    }

    public void setDeepLinkURL(Context context,String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
        if (null != loginDao && null != context) {
            loginDao.setDeeplinkUrl(context,deepLinkURL);
        }
    }

    public int getScreenOrientation() {
        // Never reads LoginDao; it returns only what was set in this process, or -1.
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        if (null != loginDao && null != context)  {
            loginDao.setScreenOrientation(context,screenOrientation);
        }
    }

    //退出到登录流程，会清除数据,需要重新初始化
    public void clearInfo(Context context) {
        // Reset runs first, so the session fields are null before the deeplink and first-run flags
        // change.
        resetUserInformation();
        // Tests the in-memory field rather than calling getDeepLinkURL. A URL saved in LoginDao
        // but never read in this process is therefore not taken into account, and the flag and URL
        // are overwritten with 0 and "".
        if (StringVerifyUtil.isEmpty(deepLinkURL)){
            setDeeplinkFlag(context,0);
            setDeepLinkURL(context,"");;
        }
        // Unlike the deeplink setters above, setFirstRunFlag uses the stored field context, not
        // this method's parameter. The 0 therefore reaches LoginDao only after init.
        setFirstRunFlag(0);
    }

}
