/*
 * Chooses the SDK's language and locale, and registers setup hints for three server error codes.
 * initSDKLocale first uses a locale number cached in UserInformation, then the LANGUAGE config
 * value, which it caches, then the device language. Each path ends in configAppLanguage, which
 * stores a supported SDKLanguage tag or "en-US". A static initializer adds the error hints to
 * SDKErrorGuideInfos when the class is initialized.
 */
package com.lanrato.riversdk.global.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.constant.SDKErrorGuideInfos;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.util.SDKUtil;
import com.lanrato.riversdk.global.constant.GlobalServerResponseCode;
import com.lanrato.riversdk.global.model.SDKLanguage;

import java.util.Locale;

public class GlobalSDKUtils {
    public static final String TAG = "GlobalSDKUtils";

    /**
     * 匹配SDK语言
     *
     * @return
     */
    public static String matchSDKLanguage() {
        // Same mapping as configAppLanguage but only returns the tag; a device language with no
        // SDKLanguage match gives "en-US".
        String language = DevicesUtil.getSystemLanguage();
        String country = DevicesUtil.getSystemCountry();
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, country);
        if (sdkLanguage == null) {
            return getDefaultLanguage();
        } else {
            return sdkLanguage.getLanguage();
        }
    }

    /**
     * 应用上次缓存的app locale
     * 如果没有，则使用配置的LANGUAGE，否则使用系统语言
     * @param context
     */
   public static void initSDKLocale(Context context) {
       int sdkLocale = UserInformation.getInstance().getAppLocale();
       // 0 means no locale number has been cached yet; a nonzero number is turned into a Locale by
       // SDKUtil.getSysLocale.
       if(sdkLocale != 0 ) {
           Locale locale = SDKUtil.getSysLocale(sdkLocale);
           SDKUtil.configSDKLocale(context.getApplicationContext(), locale);
           configAppLanguage(locale.getLanguage(), locale.getCountry());

       } else {
           String language = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
           if (StringVerifyUtil.isNotEmpty(language)) {
               // LANGUAGE must be a decimal integer string here; otherwise Integer.valueOf throws
               // NumberFormatException, which this method does not catch. Caching the number makes
               // the next call take the first branch.
               sdkLocale = Integer.valueOf(language);
               Locale locale = SDKUtil.getSysLocale(sdkLocale);
               UserInformation.getInstance().setAppLocale(sdkLocale);
               SDKUtil.configSDKLocale(context.getApplicationContext(), locale);
               configAppLanguage(locale.getLanguage(), locale.getCountry());
           } else {
               // The device-language path neither calls configSDKLocale nor caches a number, so it
               // is worked out again on every call.
               configAppLanguage(DevicesUtil.getSystemLanguage(),DevicesUtil.getSystemCountry());
           }
       }
   }

    public static void configAppLanguage(String language, String county) {
        LogHelper.i(TAG, "configAppLanguage language:" + language);
        // A language and country pair that SDKLanguage does not map falls back to the default
        // "en-US".
        SDKLanguage sdkLanguage = SDKLanguage.fromLanguage(language, county);
        if (sdkLanguage != null) {
            UserInformation.getInstance().setAppLanguage(sdkLanguage.getLanguage());
        } else {
            UserInformation.getInstance().setAppLanguage(getDefaultLanguage());
        }
    }

    public static String getDefaultLanguage() {
        return "en-US";
    }

    public static String getSystemLan() {
        String language = DevicesUtil.getSystemLanguage();
        String country = DevicesUtil.getSystemCountry();
        // Joins the raw device values without SDK mapping, e.g. "en" and "US" give "en-US".
        return language + "-" + country;
    }

    static{
        // Runs once, when the class is first initialized, so the hints exist before any method of
        // this class returns.
        updateSDKGuideInfos();
    }
    private static void updateSDKGuideInfos(){
        SDKErrorGuideInfos.mGuideInfos.put(GlobalServerResponseCode.APP_INFO_EXCEPTION, "1、请确认使用我方提供的包名\n2、请联系运营检查app包名是否与后台匹配");
        SDKErrorGuideInfos.mGuideInfos.put(GlobalServerResponseCode.SIGN_VERIFY_EXCEPTION, "签名验证错误，请确保公钥正确，具体联系37服务端技术同事");
        SDKErrorGuideInfos.mGuideInfos.put(GlobalServerResponseCode.GUESS_LOGIN_EXCEPTION, "请检查手机是否装有谷歌框架");
    }

    /**
     * True only when LANGUAGE parses to 4. An empty or non-numeric value gives false, and the
     * parse exception is discarded.
     */
    public static boolean isVGM() {
      String language = SDKInformation.getInstance().getSdkConfigMap().getStringData("LANGUAGE");
        boolean isVGM = false;
        if (StringVerifyUtil.isNotEmpty(language)) {
            try{
                int languageType = Integer.valueOf(language);
                if(4 == languageType){
                    isVGM = true;
                }
            }catch (Exception e){

            }
        }
        return isVGM;
    }
}
