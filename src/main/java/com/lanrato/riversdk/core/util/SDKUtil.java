/*
 * Sets the SDK display language and reports build settings to a collection server. An integer
 * language code is mapped to a Locale through the prepared table, falling back to the device
 * locale, and applied to a Context or a Configuration. configAppLanguage separately turns a device
 * locale string into the short code stored as the app language. uploadADParams reads the declared
 * SDKConfig fields by reflection, adds package, game and signing details, posts them, and shows a
 * toast with the outcome.
 */
package com.lanrato.riversdk.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SDKUtil {

    public static final String TAG = "SDKUtil";

    /**
     * SDK language codes 1 to 13, each mapped to one Locale. Any other code falls back to the
     * device locale in getSysLocale, and the insertion order has no effect because this is a
     * HashMap.
     */
    private static final Map<Integer, Locale> SUPPORT_LANGUAGES;

    static {
        SUPPORT_LANGUAGES = new HashMap<>();

        SUPPORT_LANGUAGES.put(1, Locale.SIMPLIFIED_CHINESE);
        SUPPORT_LANGUAGES.put(2, Locale.US);
        SUPPORT_LANGUAGES.put(4, new Locale("vi", "VN"));
        SUPPORT_LANGUAGES.put(5, new Locale("th", "TH"));
        SUPPORT_LANGUAGES.put(6, Locale.KOREA);
        SUPPORT_LANGUAGES.put(3, Locale.TRADITIONAL_CHINESE);
        SUPPORT_LANGUAGES.put(8, Locale.JAPAN);
        SUPPORT_LANGUAGES.put(9, Locale.FRANCE);
        SUPPORT_LANGUAGES.put(10, Locale.GERMANY);
        SUPPORT_LANGUAGES.put(11, new Locale("pt", "PT"));
        SUPPORT_LANGUAGES.put(12, new Locale("es", "ES"));
        SUPPORT_LANGUAGES.put(13, new Locale("ru", "RU"));
        SUPPORT_LANGUAGES.put(7, new Locale("tr", "TR"));
    }

    /**
     * Returns a Context carrying the locale for the stored app locale code: a new Context on API
     * 24 and above, or base itself with its resources updated on older versions.
     */
    public static Context attachBaseContext(Context base) {
        int sdkLocale = UserInformation.getInstance().getAppLocale();
        Locale locale = getSysLocale(sdkLocale);
        return configSDKLocale(base, locale);
    }

    public static boolean isSupportLanguage(int type) {
        return SUPPORT_LANGUAGES.containsKey(type);
    }

    /**
     * Example: 4 gives vi_VN and 3 gives TRADITIONAL_CHINESE, while 0 and 14 are not in the table,
     * so the system locale from DevicesUtil is used.
     */
    public static Locale getSysLocale(int sdkLocale) {
        LogHelper.i(TAG, "getSysLocale sdkLocale:" + sdkLocale);
        Locale locale;
        if (isSupportLanguage(sdkLocale)) {
            locale = SUPPORT_LANGUAGES.get(sdkLocale);
        } else {
            LogHelper.i(TAG, "getSysLocale[" + sdkLocale + "] not found in prepared map!!");
            locale = DevicesUtil.getSystemLocale();
        }

        return locale;
    }

    public static Context configSDKLocale(Context context, Locale locale) {
        LogHelper.i(TAG, "configSDKLocale locale:" + locale.toString());
        Resources resources = context.getResources();
        // Starts from a copy of the current configuration so that density, orientation and other
        // settings are kept and only the locale changes.
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        // Changes the JVM-wide default locale, which affects formatting across the whole process
        // and not only this context.
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //API 24及之后
            configuration.setLocale(locale);
            // On API 24 and above the original resources are left as they are; only the returned
            // context shows the new locale.
            context = context.createConfigurationContext(configuration);
        } else {
            //API 24以前
            configuration.locale = locale;
            // Before API 24 the existing Resources are changed in place, so the context returned
            // below already carries the locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    /**
     * Same locale steps as the Context overload but starting from a language code. On API 24 and
     * above the new context is not returned, so the change reaches the caller only through the
     * returned Configuration and the default Locale.
     */
    public static Configuration configSDKLocale(Context context, int sdkLocale) {
        LogHelper.i(TAG, "configSDKLocale sdkLocale:" + sdkLocale);
        Locale locale = getSysLocale(sdkLocale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration();
        configuration.setTo(resources.getConfiguration());
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //API 24及之后
            configuration.setLocale(locale);
            context.createConfigurationContext(configuration);
        } else {
            //API 24以前
            configuration.locale = locale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return configuration;
    }

    /**
     * 根据设备语言设置APP语言，无法匹配时采用appLanguage
     */
    public static void configAppLanguage(String appLanguage, String deviceLanguage) {
        // Substring checks run in this order and the first match wins: "zh" with "TW", "HK" or
        // "MO" gives "tw"; anything containing "en" gives "en"; then "th" and "vi"; "zh" with "CN"
        // gives "zh"; "ja" with "JP" gives "jp". Example: "ko_KR" matches none, so appLanguage is
        // stored. An empty deviceLanguage leaves the stored language unchanged.
        LogHelper.i(TAG, "configAppLanguage language:" + appLanguage + " locale:" + deviceLanguage);
        if (StringVerifyUtil.isNotEmpty(deviceLanguage)) {
            if (deviceLanguage.contains("zh")
                    && deviceLanguage.contains("TW")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (deviceLanguage.contains("zh")
                    && deviceLanguage.contains("HK")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (deviceLanguage.contains("zh")
                    && deviceLanguage.contains("MO")) {
                UserInformation.getInstance().setAppLanguage("tw");
            } else if (deviceLanguage.contains("en")) {
                UserInformation.getInstance().setAppLanguage("en");
            } else if (deviceLanguage.contains("th")) {
                UserInformation.getInstance().setAppLanguage("th");
            } else if (deviceLanguage.contains("vi")) {
                UserInformation.getInstance().setAppLanguage("vi");
            } else if (deviceLanguage.contains("zh")
                    && deviceLanguage.contains("CN")) {
                UserInformation.getInstance().setAppLanguage("zh");
            } else if (deviceLanguage.contains("ja")
                    && deviceLanguage.contains("JP")) {
                UserInformation.getInstance().setAppLanguage("jp");
            } else {
                UserInformation.getInstance().setAppLanguage(appLanguage);
            }
        }
    }

    /**
     * Each field declared in SDKConfig, whatever its visibility, becomes one parameter. A field
     * named X selects string resource "PARAMS_X", whose text is the Bundle key, and the field's
     * value is stored under it, with null stored as an empty string.
     */
    public static void uploadADParams(final Activity activity, String platformId) {
        Class c = SDKConfig.class;
        Field[] fileds = c.getDeclaredFields();
        int len = fileds.length;
        Bundle requestParams = new Bundle();
        for (int i = 0; i < len; i++) {
            try {
                Field f = fileds[i];
                String key = f.getName();
                // Field.get ignores its argument for a static field, so this reads the static
                // value. Any exception here, such as an inaccessible field or a missing PARAMS_
                // resource, stops the loop through break; the remaining fields are skipped, in the
                // unspecified order getDeclaredFields returns, but the request is still sent.
                String value = f.get(key) == null ? "" : f.get(f).toString();
                int id = ResourceUtils.getStringId(activity, "PARAMS_" + key);
                String localKey = activity.getString(id);
                requestParams.putString(localKey, value);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

        }

        // These fixed values are added after the reflected ones, so they overwrite any reflected
        // key with the same name. platformId and the package name are each sent under two keys.
        String appType = "2";
        String appPackageName = activity.getPackageName();
        requestParams.putString("platformId", platformId);
        requestParams.putString("appType", appType);
        requestParams.putString("curPlatformId", platformId);
        requestParams.putString("appPackageName", appPackageName);
        requestParams.putString("gameId", SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID"));
        requestParams.putString("APP_PACKAGE_NAME", appPackageName);
        requestParams.putString("APP_NAME", PackageUtil.getApplicationName(activity));
        // The key hash and the launcher activity are stored under keys read from string resources,
        // in the same way as the reflected fields.
        int id = ResourceUtils.getStringId(activity, "PARAMS_FACEBOOK_KEYHASH");
        String localKey = activity.getString(id);
        requestParams.putString(localKey, PackageUtil.getKeyHash(activity));
        int id3 = ResourceUtils.getStringId(activity, "PARAMS_LAUNCHER_ACTIVITY");
        String localKey3 = activity.getString(id3);
        requestParams.putString(localKey3, PackageUtil.getLauncherActivity(activity));

        String AD_SIGN_SERVER_URL = "https://params.example/index.php?c=gameParams-checkParams&a=receiveParams";

        RequestEntity httpRequestEntity = new RequestEntity(requestParams);
        // The success toast appears for any reply that reaches callbackSuccess; the JSON content
        // is not inspected.
        DoRequestUtil.getInstance().doPostRequest(activity, AD_SIGN_SERVER_URL, httpRequestEntity, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject jsonObj) {
                ToastUtil.toastByData(activity, "上报成功！");
            }

            @Override
            public void callbackError(String errorMsg) {
                ToastUtil.toastByData(activity, errorMsg);
                LogHelper.e(TAG, "uploadADParams callbackError msg=" + errorMsg);
            }
        });
    }
}
