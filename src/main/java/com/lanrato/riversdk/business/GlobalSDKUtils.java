/*
 * Static helpers for the global SDK's language and config. They choose the app language from a
 * stored locale id, a numeric settings value or the device locale, match it to a supported
 * SDKLanguage with "en-US" as fallback, and build language-dependent asset paths and extra config
 * entries. Loading the class also registers three extra error messages in ErrorMessages.
 */
package com.lanrato.riversdk.business;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.constant.ErrorMessages;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.util.LocaleUtils;
import com.lanrato.riversdk.global.model.SDKLanguage;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GlobalSDKUtils {

    public static final String TAG = "GlobalSDKUtils";

    static {
        registerErrorMessages();
    }

    /**
     * set the app language from the given language and country, or the fallback language if unsupported.
     *
     * @param language
     * @param country
     */
    public static void configAppLanguage(String language, String country) {
        LogHelper.i(TAG, "configAppLanguage language:" + language);
        // A pair that matches no SDKLanguage stores getFallbackLanguage() instead, e.g. an
        // unsupported device locale yields "en-US".
        SDKLanguage supportedLanguage = SDKLanguage.fromLanguage(language, country);
        if (supportedLanguage != null) {
            UserInfoStore.getInstance().setAppLanguage(supportedLanguage.getLanguage());
        } else {
            UserInfoStore.getInstance().setAppLanguage(getFallbackLanguage());
        }
    }

    public static void initLanguage(Context application) {
        // Three sources in priority order: a non-zero locale id already in UserInfoStore, a
        // numeric app language from the SDK settings, and the device language. Only the second
        // path writes the locale id back, so the next call takes the first path.
        int locale = UserInfoStore.getInstance().getLocale();

        if (locale != 0) {
            Locale targetLocale = LocaleUtils.getLocaleById(locale);
            LocaleUtils.setAppLocale(application.getApplicationContext(), targetLocale);

            configAppLanguage(targetLocale.getLanguage(), targetLocale.getCountry());
        } else {
            SDKInformation sdkInformation = SDKInformation.getInstance();
            String appLanguage = sdkInformation.getRiverSdkSettings(application).getAppLanguage();
            if (StringUtils.isNumeric(appLanguage)) {
                // For example, a settings value of "3" becomes id 3, which the language adapter
                // may remap before the locale is looked up and stored.
                int id = Integer.valueOf(appLanguage);
                id = AdapterProvider.getLanguageAdapter().resolveLocaleId(id);
                Locale targetLocale = LocaleUtils.getLocaleById(id);
                UserInfoStore.getInstance().setLocale(id);
                LocaleUtils.setAppLocale(application.getApplicationContext(), targetLocale);

                configAppLanguage(targetLocale.getLanguage(), targetLocale.getCountry());
            } else {
                // fall back to the device language
                configAppLanguage(DeviceUtil.getLanguage(), DeviceUtil.getCountry());
            }
        }
    }

    /**
     * @return lang-COUNTRY
     */
    public static String getLanguageCountry() {
        // For example, device language "ko" and country "KR" give "ko-KR".
        return DeviceUtil.getLanguage() + "-" + DeviceUtil.getCountry();
    }

    public static boolean isVgmSdk() {
        DiagnosisConfig config = DiagnosisConfig.getInstance();
        return "vgm".equals(config.getSdkType());
    }

    public static String getSupportedLanguage() {
        String language = DeviceUtil.getLanguage();
        String country = DeviceUtil.getCountry();
        SDKLanguage supportedLanguage = SDKLanguage.fromLanguage(language, country);

        if (supportedLanguage == null) {
            return getFallbackLanguage();
        }

        return supportedLanguage.getLanguage();
    }

    private static void registerErrorMessages() {
        // Keyed by negative error codes; put replaces any message already held for the same code.
        ErrorMessages.errorMessageMap.put(-900111, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        ErrorMessages.errorMessageMap.put(-900101, "签名验证错误，请确保公钥正确，具体联系Acme服务端技术同事");
        ErrorMessages.errorMessageMap.put(-900200, "请检查手机是否装有谷歌框架");
    }

    public static String getFaqAssetPath(Context context) {
        SDKInformation sdkInformation = SDKInformation.getInstance();
        // Builds faq/<GAMECODE>/<app language>/index.html and checks that this asset exists. If it
        // does not, the same path with the fallback language is returned without checking that
        // one.
        String gameCode = sdkInformation.getConfigMap().getStringData("GAMECODE");
        String lang = UserInfoStore.getInstance().getAppLanguage();
        StringBuilder assetPath = new StringBuilder();
        assetPath.append("faq/").append(gameCode).append("/");
        assetPath.append(lang);
        assetPath.append("/index.html");

        if (!FileUtils.assetExists(context, assetPath.toString())) {
            assetPath = new StringBuilder();
            assetPath.append("faq/").append(gameCode).append("/");
            assetPath.append(getFallbackLanguage()).append("/index.html");
        }

        LogHelper.i(TAG, "assetPath=" + assetPath.toString());
        return assetPath.toString();
    }

    public static boolean isLandscape(Context context) {
        return DisPlayUtil.isScreenLandscape(context);
    }

    public static String getSldCode() {
        // Returns the "RiverSDK.SLD" entry of the data bundle, or the built-in default when that
        // entry is absent.
        return SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.SLD", "acme");
    }

    /**
     * Config entries the global SDK derives at run time, laid over the loaded config map: the app
     * language in use under "LANGUAGE", when one is set.
     */
    public static Map<String, String> getExtraConfig() {
        Map<String, String> extraConfig = new HashMap<>();
        String appLanguage = UserInfoStore.getInstance().getAppLanguage();
        // A null or empty language leaves the map empty instead of adding a blank LANGUAGE entry.
        if (StringUtils.isNotEmpty(appLanguage)) {
            extraConfig.put("LANGUAGE", appLanguage);
        }
        return extraConfig;
    }

    public static String getFallbackLanguage() {
        //default fallback english
        return "en-US";
    }
}
