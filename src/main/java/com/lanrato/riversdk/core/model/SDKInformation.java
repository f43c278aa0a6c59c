package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ChannelUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.IdGenerator;
import com.lanrato.riversdk.common.utils.MetaDataUtils2;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.RootUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.cloudsettings.FacebookSettings;
import com.lanrato.riversdk.core.cloudsettings.RiverSDKSettings;
import com.lanrato.riversdk.core.cloudsettings.SDKCloudSettingsMgr;
import com.lanrato.riversdk.core.cloudsettings.TwitterSettings;
import com.lanrato.riversdk.login2.AuthTokenStore;

import java.util.Map;

/**
 * SDK信息管理类
 */
public class SDKInformation {

    /**
     * Process-wide holder for device facts, manifest meta-data and channel config. Most fields are
     * filled by init and are only empty strings until it runs.
     */
    public static final String TAG = "SDKInformation";

    /**
     * The device plate: the platform name the SDK's servers know Android clients by. The servers
     * know it, so it is signed without being sent, and the game receives it as "device". Returned
     * by getDeviceIdentifier, getDeviceType, getDeviceId and getClientId.
     */
    private static final String DEVICE_PLATE = "android";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile SDKInformation instance;

    /**
     * Guards filling dataBundle so that init and getDataBundle never fill it at the same time.
     */
    private static final Object lock = new Object();

    private boolean initialized = false;

    /**
     * Static and always stored as an application context, so keeping it does not hold an Activity.
     */
    private static Context appContext;

    /**
     * Static so the class initializer can fill it before any instance exists. 32 is only the
     * starting capacity.
     */
    private static final DataMap configMap = new SDKConfigDataMap(32); // 渠道自定义的一些参数

    private static final DataBundle dataBundle = new DataBundle();

    /**
     * The device model (Build.MODEL). Read through getAppVersion (the event reports' "phoneModel")
     * and getPhoneModel.
     */
    private String phoneModel = "";

    /**
     * versionName and versionCode of the host app.
     */
    private String appVersionName = "";

    private String packageVersion = "";

    private String packageName = "";

    /**
     * When the host app was first installed, in ms since the epoch.
     */
    private String installTime = "";

    /**
     * Digest of androidId, computed once in init. It is never recomputed if androidId changes
     * later.
     */
    private String encryptedDeviceId = "";

    private String androidId = "";

    private String networkType = "";

    private String advertisingId = "";

    private String secondaryAdId = "";

    private String enabledState = "";

    private String installSource = "";

    private String appSignature = "";

    private String buildChannel = "";// 渠道打包方式

    /**
     * Android version (Build.VERSION.RELEASE). Read through getCountry (the event reports'
     * "osVersion") and getSystemVersion.
     */
    private String systemVersion = "";

    private String screenResolution = ""; // 屏幕分辨率

    private String carrierName = ""; // 运营商

    /**
     * Time zone id. Read through getOsVersion (the event reports' "timeZone").
     */
    private String timeZone = "";

    /**
     * The device language. Read through getTimeZone (the event reports' "language" and the locale
     * prefix), which setTimeZone overwrites, and getLanguage.
     */
    private String language = "";

    /**
     * The device country. Read through getLocale (the event reports' "country", the device
     * report's "area").
     */
    private String country = "";

    private String cachedInstanceId = "";

    private String ptCode = "";

    private String serviceId = "";

    /*
     * Unlike carrierName and appSignature, the values below are read once in init and not
     * refreshed by their getters.
     */

    /**
     * Whether the device looks like an emulator. Read through isDebugEnabled (the event reports'
     * "emulator").
     */
    private boolean emulator;

    private String versionName = "1.0";

    private String versionCode = "1";

    /**
     * Whether the device looks rooted. Read through isSandboxEnabled (the event reports' "root").
     */
    private boolean rooted;

    private RiverSDKSettings cachedSettings;

    private static String configClassPath = "";

    private final AuthTokenStore loginHelper = new AuthTokenStore();

    static {
        // Loads config as soon as the class is loaded. If no Application or Activity is available
        // yet, nothing loads, and later reads retry through SDKConfigDataMap or getConfigMap.
        SDKParamsIniter.initSdkConfig(configMap);
    }

    private SDKInformation(){}

    /**
     * Lazily created singleton. The outer null check keeps later calls from taking the lock.
     */
    public static SDKInformation getInstance(){
        if (instance == null){
            synchronized (SDKInformation.class){
                if (instance == null){
                    instance = new SDKInformation();
                }
            }
        }
        return instance;
    }

    /**
     * SDK 初始化内容
     * @param context app 的context
     */
    public void init(Context context, String sdkConfigPath){
        appContext = context.getApplicationContext();
        configClassPath = sdkConfigPath;
        phoneModel = DeviceUtil.getDeviceIdentifier();
        packageName = context.getPackageName();
        initPackageInfo(context);

        androidId = DeviceUtil.getAndroidId(context);
        encryptedDeviceId = DigestUtils.digest(androidId);
        networkType = DeviceUtil.getNetworkType(context);

        appSignature = NetworkUtil.getAppSignature(context);
        buildChannel = ChannelUtils.getChannel(context);
        systemVersion = DeviceUtil.getOsVersion();

        screenResolution = DisPlayUtil.getScreenResolution(context);
        carrierName = DeviceUtil.getCarrierName(context);
        timeZone = DeviceUtil.getTimeZone();
        language = DeviceUtil.getLanguage();
        country = DeviceUtil.getCountry();

        initInstanceId(context);
        serviceId = AppUtils.getServiceId(context);

        synchronized (lock) {
            // Adds the manifest meta-data under lock. getDataBundle fills the bundle only when it
            // is empty, so the two never race.
            dataBundle.putBundle(MetaDataUtils2.getMetaData(context));
        }

        ptCode = configMap.getStringData(SDKConfigKey.PTCODE);
        // If the riversdk_platform_version_code integer resource is missing, the default "1" stays
        // in place.
        try {
            versionCode = String.valueOf(context.getResources().getInteger(ResourceUtils.getIntegerId(context, "riversdk_platform_version_code")));
        } catch (Resources.NotFoundException e) {
            LogHelper.e(TAG, "init version code error: " + e);
        }
        versionName = ResourceUtils.getString(context, "riversdk_platform_version_name");

        rooted = RootUtils.checkRoot();
        emulator = DeviceUtils.checkEmulator(context);

        // Starts a background lookup. advertisingId, secondaryAdId and enabledState may still be
        // empty for a while after init returns.
        initAdIds(context);
        installSource = AppUtils.getInstallSource(context);

        initialized = true;
    }

    /**
     * Reads the host app's version and first install time; they stay empty when the package
     * cannot be read.
     */
    private void initPackageInfo(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersionName = info.versionName == null ? "" : info.versionName;
            packageVersion = String.valueOf(info.versionCode);
            installTime = String.valueOf(info.firstInstallTime);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "initPackageInfo error: " + e);
        }
    }

    /**
     * 未初始化时执行初始化，并重新加载配置参数
     */
    public void loadConfig(Context context, String sdkConfigPath) {
        if (!initialized) {
            init(context, sdkConfigPath);
            SDKParamsIniter.initSdkConfig(configMap);
        }
    }

    /**
     * Marks the information as not loaded, so the next loadConfig reads it again. The values
     * stay readable until then.
     */
    public void release() {
        initialized = false;
    }

    /**
     * 初始化中调用获取广告ID信息
     * @param context
     */
    private void initAdIds(Context context) {
        // Captures the context passed in, which may be an Activity, for the background task.
        final Context appContext = context;
        final String storedAdId = loginHelper.getAdvertisingId(appContext);
        if (StringUtils.isNotEmpty(storedAdId))
            advertisingId = storedAdId;

        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                String adID = resolveInstanceId(appContext);
                // A stored ad id takes priority and is never replaced by a fresh lookup.
                // secondaryAdId, by contrast, always gets the fresh value, which may be empty.
                if (StringUtils.isEmpty(storedAdId)) {
                    setAdvertisingId(appContext, adID);
                }
                setSecondaryAdId(appContext, adID);
                setEnabledState(CommonUtils.isPlayTrackingEnabled(appContext) ? "1" : "0");
            }
        });
    }

    /**
     * 获取广告ID，华为平台取不到时依次回退到其他ID
     * @param context
     */
    public String resolveInstanceId(Context context) {
        // On Huawei, tries the instance id, then the advertising id, then the locally generated
        // id, so it returns a non-empty value whenever any of these exists. Other platforms return
        // the advertising id only, which may be empty.
        if (getPublishPlatform() == PlatformInfo.Platform.HUAWEI) {
            String huaweiInstanceId = CommonUtils.getInstanceId(context);
            if (StringUtils.isNotEmpty(huaweiInstanceId))
                return huaweiInstanceId;

            String huaweiAdID = CommonUtils.getAdvertisingId(context);
            if (StringUtils.isNotEmpty(huaweiAdID))
                return huaweiAdID;

            initInstanceId(context);
            return getCachedInstanceId();
        }

        return CommonUtils.getAdvertisingId(context);
    }

    public void setAdvertisingId(Context context, String advertisingId) {
        this.advertisingId = advertisingId;
        // Persists the value so getAdvertisingId can recover it after restart. An empty value is
        // persisted as well.
        loginHelper.saveAdvertisingId(context, advertisingId);
    }

    public void setEnabledState(String enabledState) {
        this.enabledState = enabledState;
    }

    public void setSecondaryAdId(Context context, String secondaryAdId) {
        this.secondaryAdId = secondaryAdId;
    }

    /**
     * Reuses a cached or stored id, or generates and persists one, so the id stays stable across
     * launches once saved.
     */
    private void initInstanceId(Context context) {
        String cachedInstanceId = getCachedInstanceId();
        if (StringUtils.isEmpty(cachedInstanceId)) {
            IdGenerator idGenerator = new IdGenerator(context);
            cachedInstanceId = idGenerator.generate().toString();
            setInstanceId(context, cachedInstanceId);
        } else {
            this.cachedInstanceId = cachedInstanceId;
        }
    }

    public void setInstanceId(Context context, String instanceId) {
        this.cachedInstanceId = instanceId;
        loginHelper.saveInstanceId(context, instanceId);
    }

    /**
     * Falls back to persisted storage. It needs getAppContext, which may be null before init if no
     * Activity is current.
     */
    public String getCachedInstanceId() {
        if (StringUtils.isEmpty(cachedInstanceId)) {
            cachedInstanceId = loginHelper.getInstanceId(getAppContext());
        }

        return cachedInstanceId;
    }

    public String getAppVersionName() {
        return versionName;
    }

    /** Same as getAppVersionName: the SDK's version name. */
    public String getVersionName() {
        return versionName;
    }

    public String getSdkVersionName() {
        return versionName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getSdkVersionCode() {
        return versionCode;
    }

    /**
     * Whether the device looks like an emulator (sent as "emulator").
     */
    public boolean isDebugEnabled() {
        return emulator;
    }

    /**
     * Whether the device looks rooted (sent as "root").
     */
    public boolean isSandboxEnabled() {
        return rooted;
    }

    /**
     * Language resolution order: cloud setting, then the LANGUAGE string resource, then a non-zero
     * user-selected language overrides both. For example, config "1" with selection 3 gives "3",
     * and selection 0 keeps "1".
     */
    public String getLanguage(Context context) {
        String language = SDKCloudSettingsMgr.INSTANCE.getStringSettings(context, "RIVERSDK_APP_LANGUAGE", "");
        if (StringUtils.isEmpty(language)) {
            language = ResourceUtils.getString(context, SDKConfigKey.LANGUAGE);
        }
        // 语言设置不为0且与配置不同时，以该设置为准
        int selectedLanguage = loginHelper.loadLocale(context);
        // If neither the cloud value nor the resource exists, language must be non-null here, or
        // equals throws.
        return selectedLanguage != 0 && !language.equals(String.valueOf(selectedLanguage)) ? String.valueOf(selectedLanguage) : language;
    }

    /**
     * Built once and cached for the life of this instance. Later cloud changes are not seen by
     * this method. Each empty cloud field is filled from the manifest, the config map or a
     * resource.
     */
    public RiverSDKSettings getRiverSdkSettings(Context appContext) {
        if(cachedSettings != null) {
            return cachedSettings;
        }

        RiverSDKSettings cloudSettings = SDKCloudSettingsMgr.INSTANCE.getRiverSDKSettings(appContext);
        // The result "0" or "1" is the inverse of the manifest hide or close flag. See
        // SDKSettingKeys.
        if(StringUtils.isEmpty(cloudSettings.getAllowCloseLoginView()))
            cloudSettings.setAllowCloseLoginView(getDataBundle().getBoolData(SDKSettingKeys.LOGIN_CLOSE, false) ? "0" : "1");

        if(StringUtils.isEmpty(cloudSettings.getShowSDKLogo()))
            cloudSettings.setShowSDKLogo(getDataBundle().getBoolData(SDKSettingKeys.HIDE_SDK_LOGO, false) ? "0" : "1");

        if(StringUtils.isEmpty(cloudSettings.getShowBillingErrorDialog()))
            cloudSettings.setShowBillingErrorDialog(getDataBundle().getBoolData(SDKSettingKeys.HIDE_ERROR_DIALOG, false) ? "0" : "1");

        if (StringUtils.isEmpty(cloudSettings.getOpenSDKUpdate()))
            cloudSettings.setOpenSDKUpdate(getDataBundle().getBoolData(SDKSettingKeys.CLOSE_UPDATE, false) ? "0" : "1");

        if (StringUtils.isEmpty(cloudSettings.getShowNotificationDialog()))
            cloudSettings.setShowNotificationDialog(getDataBundle().getBoolData(SDKSettingKeys.HIDE_NOTICE_DIALOG, false) ? "0" : "1");

        if (StringUtils.isEmpty(cloudSettings.getAppLanguage()))
            cloudSettings.setAppLanguage(getConfigMap().getStringData(SDKConfigKey.LANGUAGE));

        if (StringUtils.isEmpty(cloudSettings.getUserMode()))
            cloudSettings.setUserMode(getConfigMap().getStringData(SDKConfigKey.USER_MODE, "0"));

        if (StringUtils.isEmpty(cloudSettings.getBrandTLD()))
            cloudSettings.setBrandTLD(getDataBundle().getStringData(SDKSettingKeys.TLD, ""));

        if (StringUtils.isEmpty(cloudSettings.getBrandSLD()))
            cloudSettings.setBrandSLD(getDataBundle().getStringData(SDKSettingKeys.SLD, ""));

        if (StringUtils.isEmpty(cloudSettings.getPlayPointsProductIds()))
            cloudSettings.setPlayPointsProductIds(ResourceUtils.getString(appContext, "r1_sdk_play_points_productids"));

        if (StringUtils.isEmpty(cloudSettings.getGiftCardProductIds())) {
            cloudSettings.setGiftCardProductIds(ResourceUtils.getString(appContext, "r1_sdk_gift_card_productids"));
        }

        if (StringUtils.isEmpty(cloudSettings.getPreRegisterProductId())) {
            String preRegisterId = getDataBundle().getStringData(SDKSettingKeys.PRE_REGISTER_ID);
            // 获取不到预注册数据，取本地的默认配置
            if (StringUtils.isEmpty(preRegisterId))
                preRegisterId = ResourceUtils.getString(appContext, "gp_pre_register_product_id");
            cloudSettings.setPreRegisterProductId(preRegisterId);
        }

        if (StringUtils.isEmpty(cloudSettings.getPurchaseMode())) {
            cloudSettings.setPurchaseMode(getConfigMap().getStringData(
                    SDKConfigKey.PURCHASE_MODE, "1"));
        }

        cachedSettings = cloudSettings;

        return cloudSettings;
    }

    /**
     * Unlike the other settings methods, this always overwrites the app id and client token from
     * local config, even with empty values, and does not cache the result.
     */
    public FacebookSettings getFacebookSettings(Context appContext) {
        FacebookSettings cloudSettings = SDKCloudSettingsMgr.INSTANCE.getFacebookSettings(appContext);
        String fbAppId = getConfigMap().getStringData(SDKConfigKey.FACEBOOK_APP_ID);
        cloudSettings.setFbAppId(fbAppId);

        String clientToken = getDataBundle().getStringData(SDKSettingKeys.FACEBOOK_CLIENT_TOKEN);
        cloudSettings.setClientToken(clientToken);

        return cloudSettings;
    }

    public TwitterSettings getTwitterSettings(Context appContext) {
        TwitterSettings cloudSettings = SDKCloudSettingsMgr.INSTANCE.getTwitterSettings(appContext);
        if (StringUtils.isEmpty(cloudSettings.getConsumerKey())) {
            cloudSettings.setConsumerKey(ResourceUtils.getString(appContext, "com.twitter.sdk.android.CONSUMER_KEY"));
        }
        if (StringUtils.isEmpty(cloudSettings.getConsumerSecret())) {
            cloudSettings.setConsumerSecret(ResourceUtils.getString(appContext, "com.twitter.sdk.android.CONSUMER_SECRET"));
        }
        return cloudSettings;
    }

    /**
     * Sets the language that getTimeZone and getLanguage return.
     */
    public void setTimeZone(String language) {
        this.language = language;
    }

    public PlatformInfo.Platform getPublishPlatform() {
        // A missing manifest entry counts as Google Play. The value is logged on every call.
        String publishPlatform = getInstance().getDataBundle().getStringData(
                SDKSettingKeys.PUBLISH_PLATFORM, PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getPublishPlatform publishPlatform=" + publishPlatform);
        return PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
    }

    /** Same as getPublishPlatform. */
    public PlatformInfo.Platform getPlatform() {
        return getPublishPlatform();
    }

    public PlatformInfo.Platform getStore() {
        String store = getInstance().getDataBundle().getStringData(
                SDKSettingKeys.STORE, PlatformInfo.Platform.GOOGLEPLAY.publishPlatform());
        LogHelper.i(TAG, "getStore store=" + store);
        return PlatformInfo.Platform.getPlatByPublishPlatName(store);
    }

    public Context getAppContext() {
        // Before init, falls back to the current Activity's application context. It can still
        // return null.
        if (appContext == null && RiverSDKApplicationProxy.getCurrentActivity() != null) {
            appContext = RiverSDKApplicationProxy.getCurrentActivity().getApplicationContext();
        }
        return appContext;
    }

    public void setAppContext(Context appContext) {
        if (appContext != null) {
            // Writes the static field. Only the application context is stored.
            this.appContext = appContext.getApplicationContext();
        }
    }

    /**
     * The Android version, which the event reports send as "osVersion". See getSystemVersion.
     */
    public String getCountry() {
        return systemVersion;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    /**
     * The time zone id, which the event reports send as "timeZone".
     */
    public String getOsVersion() {
        return timeZone;
    }

    /**
     * The device country, which the reports send as "country" and "area".
     */
    public String getLocale() {
        return country;
    }

    /**
     * The language (see setTimeZone), which the event reports send as "language". See
     * getLanguage.
     */
    public String getTimeZone() {
        return language;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * The device model, which the event reports send as "phoneModel". See getPhoneModel.
     */
    public String getAppVersion() {
        return phoneModel;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    /**
     * The device plate ("android"), sent as "device" and "devicePlate".
     */
    public String getDeviceIdentifier() {
        return DEVICE_PLATE;
    }

    public String getDeviceType() {
        return DEVICE_PLATE;
    }

    public String getDeviceId() {
        return DEVICE_PLATE;
    }

    /**
     * The device plate again: it stands in the signs where the server expects the client type.
     */
    public String getClientId() {
        return DEVICE_PLATE;
    }

    /**
     * The host app's package name; before init, the package of the current context.
     */
    public String getPackageName() {
        if (StringUtils.isEmpty(packageName) && getAppContext() != null) {
            packageName = getAppContext().getPackageName();
        }
        return packageName;
    }

    /**
     * The host app's versionCode, which the reports send as "packageVersion".
     */
    public String getPackageVersion() {
        return packageVersion;
    }

    /**
     * The host app's versionName.
     */
    public String getVersionNum() {
        return appVersionName;
    }

    public String getInstallTime() {
        return installTime;
    }

    /**
     * Battery charge in percent, read on each call; "" without a context.
     */
    public String getBatteryInfo() {
        return DeviceUtil.getBatteryLevel(getAppContext());
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCarrierName() {
        // Re-read on each call once a context exists, so it follows SIM or network changes. Before
        // that, it returns the value from init, or "".
        if (appContext != null) {
            carrierName = DeviceUtil.getCarrierName(appContext);
        }
        return carrierName;
    }

    /**
     * @return the androidId
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * @return the encryptedDeviceId
     */
    public String getEncryptedDeviceId() {
        return encryptedDeviceId;
    }

    /**
     * The encrypted device id, sent as "androidid". getUeDeviceID gives the unencrypted one.
     */
    public String getDeviceID() {
        return encryptedDeviceId;
    }

    public String getUeDeviceID() {
        return androidId;
    }

    public String getAdvertisingId() {
        // Falls back to persisted storage when empty. That can stay empty until the background
        // task in initAdIds finishes.
        if(StringUtils.isEmpty(advertisingId)){
            advertisingId = loginHelper.getAdvertisingId(getAppContext());
        }
        return advertisingId;
    }

    /** Same as getAdvertisingId. */
    public String getGpid() {
        return getAdvertisingId();
    }

    /** Same as getAdvertisingId: the id the game receives as "uniqueId". */
    public String getUniqueId() {
        return getAdvertisingId();
    }

    public String getSecondaryAdId() {
        return secondaryAdId;
    }

    public String getEnabledState() {
        return enabledState;
    }

    public String getInstallSource() {
        return installSource;
    }

    public String getAppSignature() {
        // Recomputed on every call once a context exists.
        if (appContext != null) {
            appSignature = NetworkUtil.getAppSignature(appContext);
        }
        return appSignature;
    }

    public String getBuildChannel() {
        return buildChannel;
    }

    public String getPtCode() {
        return ptCode;
    }

    /**
     * @return the serviceId
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * The host app's versionCode, which the event reports send as "packageVersion". See
     * getPackageVersion.
     */
    public String getSessionId() {
        return packageVersion;
    }

    /**
     * @return the screenResolution
     */
    public String getScreenResolution() {
        return screenResolution;
    }

    /**
     * 获取数据Bundle, 版本内的一些信息配置都是在这边
     */
    public DataBundle getDataBundle() {
        // Double-checked fill under lock. An empty bundle is refilled on every call, so it is
        // retried if meta-data was unavailable earlier.
        if(dataBundle.size() == 0) { // 铺灌数据
            synchronized (lock) {
                if(dataBundle.size() == 0)
                    dataBundle.putBundle(MetaDataUtils2.getMetaData(getAppContext()));
            }
        }
        return dataBundle;
    }

    /** Same as getDataBundle. */
    public DataBundle getMetaDataBundle() {
        return getDataBundle();
    }

    /** Same as getDataBundle. */
    public DataBundle getMetaData() {
        return getDataBundle();
    }

    public DataMap getConfigMap(){
        // Reloads only when the map is completely empty. Partly missing keys are left to
        // SDKConfigDataMap.
        if(configMap.size() == 0){
            SDKParamsIniter.initSdkConfig(configMap);
        }
        return configMap;
    }

    /** Same as getConfigMap. */
    public DataMap getSdkConfigMap() {
        return getConfigMap();
    }

    /** Same as getConfigMap. */
    public DataMap getSettings() {
        return getConfigMap();
    }

    /** Same as getConfigMap. */
    public DataMap getConfigData() {
        return getConfigMap();
    }

    /**
     * Adds extra channel config to the config map; each entry replaces a value of the same key.
     */
    public void setExtraConfig(Map<String, String> extraConfig) {
        if (extraConfig == null) {
            return;
        }
        for (Map.Entry<String, String> entry : extraConfig.entrySet()) {
            if (StringUtils.isNotEmpty(entry.getKey()) && entry.getValue() != null) {
                configMap.putData(entry.getKey(), entry.getValue());
            }
        }
    }

}
