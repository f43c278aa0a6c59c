package com.lanrato.riversdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.UserInfoStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the SDK's locale ids (1 simplified Chinese, 2 English, 3 traditional Chinese, 4 Vietnamese,
 * 5 Thai, 6 Korean, 7 Turkish, 8 Japanese, 9 French, 10 German, 11 Portuguese, 12 Spanish,
 * 13 Russian) to Locales and applies a locale to a context's resources. Any other id, including 0
 * (none chosen), means the device's system locale.
 */
public class LocaleUtils {
    private static final String TAG = "LocaleUtils";

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<Integer, Locale> LOCALES = new HashMap<>();

    static {
        LOCALES.put(1, Locale.SIMPLIFIED_CHINESE);
        // Id 2 is English with the US region.
        LOCALES.put(2, Locale.US);
        LOCALES.put(3, Locale.TRADITIONAL_CHINESE);
        LOCALES.put(4, new Locale("vi", "VN"));
        LOCALES.put(5, new Locale("th", "TH"));
        LOCALES.put(6, Locale.KOREA);
        LOCALES.put(7, new Locale("tr", "TR"));
        LOCALES.put(8, Locale.JAPAN);
        LOCALES.put(9, Locale.FRANCE);
        LOCALES.put(10, Locale.GERMANY);
        // Ids 11 and 12 are the European forms, pt_PT and es_ES.
        LOCALES.put(11, new Locale("pt", "PT"));
        LOCALES.put(12, new Locale("es", "ES"));
        LOCALES.put(13, new Locale("ru", "RU"));
    }

    /**
     * @return the Locale of the id, or the device's system locale for an unknown id
     */
    public static Locale getLocaleById(int localeId) {
        Locale locale = LOCALES.get(localeId);
        if (locale == null) {
            LogHelper.i(TAG, "getLocaleById id " + localeId + " not supported, using the system locale");
            // Looked up on each call, so a changed device language is picked up next time.
            locale = getSystemLocale();
        }
        return locale;
    }

    /**
     * Same as {@link #getLocaleById(int)}.
     */
    public static Locale getLocale(int localeId) {
        return getLocaleById(localeId);
    }

    /**
     * A copy of the context's current configuration with the locale of the id; nothing is applied.
     */
    public static Configuration getConfiguration(Context context, int localeId) {
        return buildConfiguration(context, getLocaleById(localeId));
    }

    /**
     * Makes the locale the default and updates the context's resources to it.
     */
    public static void setAppLocale(Context context, Locale locale) {
        LogHelper.i(TAG, "setAppLocale locale=" + locale);
        apply(context, buildConfiguration(context, locale));
    }

    /**
     * Applies the locale of the id to the context's resources.
     *
     * @return the configuration that was applied
     */
    public static Configuration applyLocale(Context context, int localeId) {
        LogHelper.i(TAG, "applyLocale localeId=" + localeId);
        Configuration config = getConfiguration(context, localeId);
        apply(context, config);
        return config;
    }

    /**
     * Applies the locale id stored in {@link UserInfoStore} to the context's resources. The store is
     * read through the given context, as this runs in attachBaseContext, before the SDK has one.
     *
     * @return a context whose resources use that locale (a new one from API 24, where the
     * configuration must be carried by the context), to be used in place of the one passed in
     */
    public static Context applyLocale(Context context) {
        int localeId = UserInfoStore.getInstance().getStorage().loadLocale(context);
        Configuration config = getConfiguration(context, localeId);
        apply(context, config);
        // Below API 24 the same context is returned, its resources changed in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.createConfigurationContext(config);
        }
        return context;
    }

    /**
     * Records the app language for the locale that was applied.
     *
     * @param language the language code, e.g. "zh"
     * @param locale   the full locale, e.g. "zh_TW" or "zh-TW"; its country part picks the variant
     */
    public static void saveLocale(String language, String locale) {
        LogHelper.i(TAG, "saveLocale language=" + language + " locale=" + locale);
        // Without a language nothing is recorded, even when locale is set.
        if (StringUtils.isEmpty(language)) {
            return;
        }
        String country = "";
        if (locale != null) {
            // Splits on "-" or "_": "zh-TW" and "zh_TW" both give country "TW"; "zh" gives "".
            String[] parts = locale.split("[-_]");
            if (parts.length > 1) {
                country = parts[1];
            }
        }
        GlobalSDKUtils.configAppLanguage(language, country);
    }

    private static Configuration buildConfiguration(Context context, Locale locale) {
        // A copy, so the context's live configuration stays untouched until apply.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return config;
    }

    private static void apply(Context context, Configuration config) {
        // Also the JVM default, which changes String.format and date formatting app-wide.
        Locale.setDefault(config.locale);
        Resources resources = context.getResources();
        // Changes these resources in place; views already shown keep their old text.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static Locale getSystemLocale() {
        // The system resources ignore any locale the app applied, so this is the device's own
        // setting.
        Configuration systemConfig = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first of the user's preferred locales.
            return systemConfig.getLocales().get(0);
        }
        return systemConfig.locale;
    }
}
