/*
 * Process-wide cache of the signed-in user's session, role, language, deep-link and first-run
 * data, backed by AuthTokenStore and, for pre-registration and purchase records, PurchaseDao. Each
 * getter compares its field with a not-loaded marker (-1, -99, 0 or an empty string). When the
 * marker matches, the getter loads from storage through getContext() and keeps the result, so
 * storage is read once per value until refresh() or clearLoginData() resets the markers. Some
 * setters change only the cached field and others also write to storage; only written values
 * survive a refresh or a new process.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.login2.AuthTokenStore;

/**
 * 用户信息
 *
 */

public class UserInfoStore {

    public static final String TAG = "UserInformation";

    /**
     * Zero-length array used only as the monitor while the singleton is created.
     */
    private static byte[] LOCK = new byte[0];
    /**
     * volatile so a thread that sees a non-null instance in the double-checked getInstance() also
     * sees it fully constructed.
     */
    private static volatile UserInfoStore instance;

    private Context context;

    private boolean loggedIn = false;

    private UserType userType;
    private int loginState = -1; // -1:not set ; 0:false ; 1:true

    /**
     * An empty string means not loaded, and the matching getter then reads storage;
     * clearLoginData() sets these to null instead.
     */
    private String userId = "";
    private String gameToken = "";
    private String loginToken = "";
    private String timeStamp = "";

    private int bindState = -1;// -1 not set here; 0 no , 1 yes;
    private String bindingUser = "";

    private String loginAccount = "";
    private String serverId = "";
    private String roleName = "";
    private String roleId = "";
    private String roleLevel = "";
    private String appLanguage = "";
    /**
     * 0 is also the not-loaded marker, so a stored locale of 0 is read from storage again on every
     * getLocale() call.
     */
    private int locale = 0;
    private String thirdPlatform = "";

    /**
     * -1 means not loaded for the first-run and deep-link flags, so a stored -1 keeps being
     * reloaded.
     */
    private int firstRunFlag = -1;
    private int deepLinkFlag = -1;
    private String deepLinkURL = "";

    private int screenOrientation = -99;

    private AuthTokenStore storage;
    private PurchaseDao purchaseDao;

    /**
     * Both storage helpers are created here; the lazy getters recreate them only if they are ever
     * null.
     */
    private UserInfoStore() {
        storage = new AuthTokenStore();
        purchaseDao = new PurchaseDao();
    }

    /**
     * Cached 1/0 form of the pre-registration flag kept by PurchaseDao; -1 until loaded.
     */
    private int preRegisterFlag = -1;
    private String firstLoginUid = "";
    private String firstLoginAccount = "";

    /**
     * The unlocked check skips the lock once the store exists; the locked check stops two racing
     * threads from each constructing one.
     */
    public static UserInfoStore getInstance() {
        if(instance == null){
            synchronized (LOCK){
                if(instance == null) {
                    instance = new UserInfoStore();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Only the first context is kept, as its application context, so an Activity passed here
        // is not held; later calls change nothing until release() clears the field.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        getStorage();
        getPurchaseDao();
    }

    /**
     * Keeps the context as init does and marks every stored value as not loaded, so the next
     * getter reads it from storage again (for example after another part of the SDK wrote it).
     * bindingUser has no stored copy and is kept.
     */
    public void refresh(Context context) {
        init(context);

        userType = null;
        loginState = -1;
        userId = "";
        gameToken = "";
        loginToken = "";
        timeStamp = "";
        bindState = -1;
        loginAccount = "";
        serverId = "";
        roleName = "";
        roleId = "";
        roleLevel = "";
        appLanguage = "";
        locale = 0;
        thirdPlatform = "";
        firstRunFlag = -1;
        deepLinkFlag = -1;
        deepLinkURL = "";
        screenOrientation = -99;
        preRegisterFlag = -1;
        firstLoginUid = "";
        firstLoginAccount = "";
        status = "";
        prePurchaseData = null;
    }

    /**
     * Lets go of the kept context. The store stays usable: getContext falls back to the
     * application proxy's context until init runs again.
     */
    public void release(Context context) {
        // The argument is not used; clearing the field is all this does.
        this.context = null;
    }

    public Context getContext() {
        if (context == null) {
            // fall back to the application proxy's context
            if(RiverSDKApplicationProxy.getContext()!=null){
                // The fallback is cached, so a later init() no longer replaces it, because init
                // only sets the field while it is null.
                context = RiverSDKApplicationProxy.getContext();
            }
        }

        return context;
    }

    public AuthTokenStore getStorage() {
        if (storage == null) {
            storage = new AuthTokenStore();
        }

        return storage;
    }

    public boolean isLoggedIn() {
        // The stored boolean becomes 1 or 0 and storage is not consulted again until the state
        // goes back to -1.
        if (loginState == -1) {
            // load from storage
            loginState = getStorage().loadLoginState(getContext()) ? 1 : 0;
        }

        return loginState == 1;
    }

    public void setLoginStatus(boolean status) {
        // Memory only: the stored login state is unchanged, so after refresh() isLoggedIn()
        // reports the stored value again.
        loginState = status ? 1 : 0;
    }

    public UserType getUserType() {
        if (userType == null) {
            userType = getStorage().loadUserType(getContext());
        }
        return userType;
    }

    public void setUserType(UserType userInfo) {
        this.userType = userInfo;
    }

    public String getGameToken() {
        // An empty cached token triggers a storage read, so a token set to "" is replaced by the
        // stored one on the next read; the other string getters work the same way.
        if (StringUtils.isEmpty(gameToken)) {
            gameToken = getStorage().getGameToken(getContext());
        }
        return gameToken;
    }

    public void setGameToken(String gameToken) {
        // Cache only, like setLoginToken, setUserId, setTimeStamp, setLoginAccount and the role
        // and server setters; nothing is written to AuthTokenStore.
        this.gameToken = gameToken;
    }

    public String getLoginToken() {
        if(StringUtils.isEmpty(loginToken)){
            loginToken = getStorage().loadToken(getContext());
        }
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getUserId() {
        if (StringUtils.isEmpty(userId)) {
            userId = getStorage().loadUserId(getContext());
        }
        return userId;
    }

    /** Same as getUserId. */
    public String getUid() {
        return getUserId();
    }

    /**
     * The game token, which is what the game receives as "sign" after login.
     */
    public String getSign() {
        return getGameToken();
    }

    /** The GAMECODE of the SDK config. */
    public String getGameCode() {
        return SDKInformation.getInstance().getConfigMap().getStringData(SDKConfigKey.GAMECODE);
    }

    /**
     * The Google account saved with the Google Play binding.
     */
    public String getGoogleAccount() {
        // Read from storage on every call; no copy is cached.
        return getStorage().loadGoogleAccount(getContext());
    }

    public String getTimestamp() {
        if (StringUtils.isEmpty(timeStamp)) {
            timeStamp = getStorage().loadTimeStamp(getContext());
        }
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLoginAccount(String account) {
        loginAccount = account;
    }

    public String getLoginAccount() {
        if (StringUtils.isEmpty(loginAccount)) {
            loginAccount = getStorage().loadLoginAccount(getContext());
        }
        return loginAccount;
    }

    public boolean isBound() {
        if (bindState == -1) {
            bindState = getStorage().loadBindState(getContext()) ? 1 : 0;
        }
        return bindState == 1;
    }

    /**
     * 用户是否通过Pre-Registration 注册
     */
    public boolean isFromPreRegister() {
        if (preRegisterFlag == -1) {
            preRegisterFlag = getPurchaseDao().loadPreRegisterFlag(getContext()) ? 1 : 0;
        }

        return preRegisterFlag == 1;
    }

    /**
     * 是否没有购买记录
     */
    public boolean isPurchaseDataAbsent() {
        // Asks PurchaseDao on every call; the result is inverted, so true means no record is
        // stored.
        return !getPurchaseDao().hasPurchaseData(getContext());
    }

    /**
     * 清理本地购买记录
     */
    @Deprecated
    public void clearPrePurchaseData() {
        // The cached copy is dropped before the stored one is cleared, so getPrePurchaseData()
        // reloads from the emptied storage.
        prePurchaseData = null;
        getPurchaseDao().clearPrePurchaseData(getContext());
    }

    public void clearLoginData() {
        // Login fields go to their not-loaded markers, null or NULL_TYPE before the stored login
        // data is cleared; language, locale, deep-link, first-login and orientation values are
        // kept.
        userType = UserType.NULL_TYPE;
        loginState = -1;
        loginAccount = null;
        userId = null;
        bindingUser = null;
        bindState = -1;
        gameToken = null;
        loginToken = null;
        timeStamp = null;
        serverId = null;
        roleId = null;
        roleName = null;
        roleLevel = null;

        getStorage().clearLoginData(getContext());
    }

    public String getPreUid() {
        // Read from storage on every call; setPreUid() writes it without caching.
        return getStorage().loadPreUid(getContext());
    }

    public String getThirdPlatform() {
        if (StringUtils.isEmpty(thirdPlatform)) {
            thirdPlatform = getStorage().loadThirdPlatform(getContext());
        }
        return thirdPlatform;
    }

    public void setThirdPlatform(String platform) {
        this.thirdPlatform = platform;
        // Written through, so the platform survives refresh() and restarts.
        getStorage().saveThirdPlatform(getContext(), platform);
    }

    /** Same as setThirdPlatform. */
    public void setLoginPlatform(String platform) {
        setThirdPlatform(platform);
    }

    public PurchaseDao getPurchaseDao() {
        if (purchaseDao == null) {
            purchaseDao = new PurchaseDao();
        }

        return purchaseDao;
    }

    @Deprecated
    private StorePurchaseData prePurchaseData;

    @Deprecated
    public StorePurchaseData getPrePurchaseData() {
        if (prePurchaseData == null) {
            prePurchaseData = getPurchaseDao().loadPrePurchaseData(getContext());
        }
        return prePurchaseData;
    }

    /**
     * Save first login uid on local device.
     *
     * @param firstLoginUid first login uid
     */
    public void setFirstLoginUid(String firstLoginUid) {
        // Write-once: getFirstLoginUid() loads the stored value first, so a uid already on disk
        // blocks the update too. Example: with "u1" stored, setFirstLoginUid("u2") leaves "u1".
        if (StringUtils.isNotEmpty(getFirstLoginUid())) {
            // 已存在，不需要更新
            return;
        }
        this.firstLoginUid = firstLoginUid;
        getStorage().saveFirstLoginUid(getContext(), firstLoginUid);
    }

    public String getRoleId() {

        if (StringUtils.isEmpty(roleId)) {
            roleId = getStorage().loadRoleId(getContext());
        }
        return roleId;
    }

    public String getRoleLevel() {
        if (StringUtils.isEmpty(roleLevel)) {
            roleLevel = getStorage().loadRoleLevel(getContext());
        }
        return roleLevel;
    }

    public String getRoleName() {
        if (StringUtils.isEmpty(roleName)) {
            roleName = getStorage().loadRoleName(getContext());
        }
        return roleName;
    }

    public int getScreenOrientation() {
        if (screenOrientation == -99) {//-99: not loaded yet
            screenOrientation = getStorage().loadScreenOrientation(getContext());
        }
        return screenOrientation;
    }

    public String getServerId() {
        if (StringUtils.isEmpty(serverId)) {
            serverId = getStorage().loadServerId(getContext());
        }
        return serverId;
    }

    public void setBindState(boolean substate) {
        bindState = substate ? 1 : 0;
        // Cached as 1/0 and written through, unlike setLoginStatus.
        getStorage().saveBindState(getContext(), substate);
    }

    public String getBindingUser() {
        // Memory only: null after clearLoginData() until setBindingUser() runs.
        return bindingUser;
    }

    public String getDeepLinkURL() {
        if (StringUtils.isEmpty(deepLinkURL)) {
            deepLinkURL = getStorage().loadDeepLinkURL(getContext());
        }
        return deepLinkURL;
    }

    public int getDeepLinkFlag() {
        if (deepLinkFlag == -1) {
            deepLinkFlag = getStorage().loadDeepLinkFlag(getContext());
        }
        return deepLinkFlag;
    }

    public String getFirstLoginAccount() {
        if (StringUtils.isEmpty(firstLoginAccount)) {
            firstLoginAccount = getStorage().loadFirstLoginAccount(getContext());
        }
        return firstLoginAccount;
    }

    public String getFirstLoginUid() {
        if (StringUtils.isEmpty(firstLoginUid)) {
            firstLoginUid = getStorage().loadFirstLoginUid(getContext());
        }
        return firstLoginUid;
    }


    public int getFirstRunFlag() {
        if (firstRunFlag == -1) {
            firstRunFlag = getStorage().loadFirstRunFlag(getContext());
        }
        return firstRunFlag;
    }

    public void setPreRegisterFlag(boolean val) {
        preRegisterFlag = val ? 1 : 0;

        getPurchaseDao().savePreRegisterFlag(getContext(), val);
    }

    public void setBindingUser(String user) {
        this.bindingUser = user;
    }

    public String getAppLanguage() {
        if (StringUtils.isEmpty(appLanguage)) {
            appLanguage = getStorage().loadAppLanguage(getContext());
        }
        return appLanguage;
    }

    public void setScreenOrientation(int orientation) {
        screenOrientation = orientation;
        getStorage().saveScreenOrientation(getContext(), screenOrientation);
    }

    public void setStatus(String state) {
        status = state;
        getStorage().saveStatus(getContext(), status);
    }

    public void setFirstLoginAccount(String account) {
        // Same write-once rule as setFirstLoginUid, checked against the stored account too.
        if (StringUtils.isNotEmpty(getFirstLoginAccount())) {
            // 已存在，不需要更新
            return;
        }
        this.firstLoginAccount = account;
        getStorage().saveFirstLoginAccount(getContext(), account);
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerCode(String serverId) {
        this.serverId = serverId;
    }

    /** Set the cached user id. */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPreUid(String preUid) {
        getStorage().savePreUid(getContext(), preUid);
    }

    /**
     * 仅对预注册玩家：检查本地保存的首次登录uid与当前uid是否相同；首次登录uid为空时同步当前登录信息。
     * 返回1表示通过，否则返回0。
     */
    public int isFromPreRegister(String currentUid) {
        // Traces: a player who is not pre-registered gives 0; with a stored first uid "u1",
        // currentUid "u1" gives 1 and "u2" gives 0; with none stored, the uid saved comes from
        // getUserId(), not from currentUid.
        if (isFromPreRegister()) {
            String preUid = getFirstLoginUid();
            if (TextUtils.isEmpty(preUid)) {
                syncFirstLoginInfo();
                return 1;
            }
            if (preUid.equals(currentUid)) {
                return 1;
            }
        }
        return 0;
    }

    /** Sync first login info from the current login info. */
    private void syncFirstLoginInfo() {
        // Writes both values without the write-once checks, so uid and account are saved together
        // even if an account is already stored.
        this.firstLoginUid = getUserId();
        getStorage().saveFirstLoginUid(getContext(),this.firstLoginUid);

        this.firstLoginAccount = getLoginAccount();
        getStorage().saveFirstLoginAccount(getContext(), this.firstLoginAccount);
    }

    /**
     * Declared here, but still initialized with the other fields before the constructor body runs;
     * "" is its not-loaded marker.
     */
    private String status = "";

    public String getStatus() {
        if (StringUtils.isEmpty(status)) {
            status = getStorage().loadStatus(getContext());
        }
        return status;
    }

    /**
     * The status is the DMA consent state; these two are its other names.
     */
    public String getDmaStatus() {
        return getStatus();
    }

    public void setDmaStatus(String dmaStatus) {
        setStatus(dmaStatus);
    }

    public void setAppLanguage(String language) {
        this.appLanguage = language;
        getStorage().saveAppLanguage(getContext(), appLanguage);
    }

    public void setLocale(int locale) {
        this.locale = locale;
        getStorage().saveLocale(getContext(), locale);
    }

    /** Same as setLocale: the game's language code. */
    public void setLanguage(int language) {
        setLocale(language);
    }

    public int getLocale() {
        if (locale == 0) {
            locale = getStorage().loadLocale(getContext());
        }
        return locale;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setDeepLinkFlag(Context context, int deeplinkFlag) {
        this.deepLinkFlag = deeplinkFlag;
        // The context argument is not used; getContext() supplies the context for storage, here
        // and in setDeepLinkURL.
        getStorage().saveDeepLinkFlag(getContext(), deeplinkFlag);
    }

    public void setDeepLinkURL(Context context, String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
        getStorage().saveDeepLinkURL(getContext(), deepLinkURL);
    }

    public void setFirstRunFlag(int flag) {
        this.firstRunFlag = flag;
        getStorage().saveFirstRunFlag(getContext(), firstRunFlag);
    }

    public void resetSession(Context context) {
        clearLoginData();

        // Checks the cached field, not getDeepLinkURL(), so a URL that is stored but not yet
        // loaded in this process counts as empty, and the stored flag and URL become 0 and "".
        if (StringUtils.isEmpty(deepLinkURL)) {
            setDeepLinkFlag(context, 0);
            setDeepLinkURL(context, "");
        }
        setFirstRunFlag(0);
    }

    @Deprecated
    public void setPrePurchaseData(StorePurchaseData pre) {
        this.prePurchaseData = pre;
        getPurchaseDao().savePrePurchaseData(getContext(), pre);
    }
}
