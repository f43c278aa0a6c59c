/*
 * Keeps a process-wide registry of per-platform settings in two static maps: one of app-credential
 * configs and one of API-key configs, each filled once by the static initializer with a fresh
 * object per listed platform. The static setters look up the pre-registered entry for their
 * platform, cast it to the concrete subclass and change its fields in place, so callers that read
 * the maps later see whatever was last written. An app-credential config counts as configured only
 * through an explicit flag that the setters set, while an API-key config derives that state from
 * its key on each query. The nested enum pairs each platform with a string id and resolves ids
 * back to constants, falling back to NULL.
 */
package com.lanrato.riversdk.component.core.model;

import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class PlatformInfo {

    /**
     * Values are always AppPlatformConfig instances, because the setters cast what they get back;
     * storing another PlatformConfig subclass under one of these keys would make the matching
     * setter throw ClassCastException.
     */
    public static Map<Platform, PlatformConfig> platformConfigs = new HashMap<>();
    /**
     * Holds ApiKeyPlatformConfig instances only, under the same casting rule as platformConfigs;
     * the map is public and mutable, so any caller can replace or remove entries.
     */
    public static Map<Platform, PlatformConfig> apiKeyConfigs = new HashMap<>();

    static {
        // Runs once, at class initialisation, before any setter can be called, so each setter
        // finds its entry; platforms left out, such as ONESTORE here or THIRD_PARTY and NULL in
        // both maps, get null from get.
        platformConfigs.put(Platform.FACEBOOK, new AppPlatformConfig(Platform.FACEBOOK));
        platformConfigs.put(Platform.TWITTER, new AppPlatformConfig(Platform.TWITTER));
        platformConfigs.put(Platform.LINE, new AppPlatformConfig(Platform.LINE));
        platformConfigs.put(Platform.KAKAO, new AppPlatformConfig(Platform.KAKAO));
        platformConfigs.put(Platform.NAVER, new AppPlatformConfig(Platform.NAVER));
        platformConfigs.put(Platform.GOOGLEPLAY, new AppPlatformConfig(Platform.GOOGLEPLAY));
        platformConfigs.put(Platform.DMM, new AppPlatformConfig(Platform.DMM));
        platformConfigs.put(Platform.HUAWEI, new AppPlatformConfig(Platform.HUAWEI));
        platformConfigs.put(Platform.VK, new AppPlatformConfig(Platform.VK));
        platformConfigs.put(Platform.GOOGLE_PLAY_GAME, new AppPlatformConfig(Platform.GOOGLE_PLAY_GAME));

        // GOOGLEPLAY, HUAWEI and DMM are registered in both maps, so each of them has two separate
        // config objects that are set by different methods.
        apiKeyConfigs.put(Platform.GOOGLEPLAY, new ApiKeyPlatformConfig(Platform.GOOGLEPLAY));
        apiKeyConfigs.put(Platform.ONESTORE, new ApiKeyPlatformConfig(Platform.ONESTORE));
        apiKeyConfigs.put(Platform.AMAZON, new ApiKeyPlatformConfig(Platform.AMAZON));
        apiKeyConfigs.put(Platform.HUAWEI, new ApiKeyPlatformConfig(Platform.HUAWEI));
        apiKeyConfigs.put(Platform.DMM, new ApiKeyPlatformConfig(Platform.DMM));
        apiKeyConfigs.put(Platform.SAMSUNG, new ApiKeyPlatformConfig(Platform.SAMSUNG));
    }

    /**
     * Derives ext from the id by string concatenation, so an id of "12345" gives "fb12345"; a null
     * id gives "fbnull".
     */
    public static void setFacebookAppId(String appId) {
        AppPlatformConfig facebookPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.FACEBOOK);
        facebookPlatformConfig.appId = appId;
        facebookPlatformConfig.setExt("fb" + appId);
        facebookPlatformConfig.isConfigured = true;
    }

    /**
     * Touches both maps: the app entry through its flag, and the API-key entry by giving it a
     * non-empty key, which is what that entry's isConfigured checks.
     */
    public static void enableDmm() {
        AppPlatformConfig dmmPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.DMM);
        dmmPlatformConfig.isConfigured = true;

        ApiKeyPlatformConfig dmmApiKeyPlatformConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.DMM);
        dmmApiKeyPlatformConfig.setApiKey("DMM");
    }

    /**
     * Sets only the flag; appId, appKey and appSecret stay as they were, null unless set
     * elsewhere.
     */
    public static void enableKakao() {
        AppPlatformConfig kakaPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.KAKAO);
        kakaPlatformConfig.isConfigured = true;
    }

    /**
     * Marks LINE configured without a channel id; setLineChannelId sets the flag as well, so
     * calling both in either order gives the same result.
     */
    public static void enableLine() {
        AppPlatformConfig linePlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.LINE);
        linePlatformConfig.isConfigured = true;
    }

    public static void setLineChannelId(String channelId) {
        AppPlatformConfig linePlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.LINE);
        linePlatformConfig.appId = channelId;
        linePlatformConfig.isConfigured = true;
    }

    /**
     * The web OAuth id is stored in the generic appId field of the GOOGLE_PLAY_GAME entry.
     */
    public static void setGooglePlayGameWebOauthId(String webOauthId) {
        AppPlatformConfig googlePlayGamePlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.GOOGLE_PLAY_GAME);
        googlePlayGamePlatformConfig.appId = webOauthId;
        googlePlayGamePlatformConfig.isConfigured = true;
    }

    /**
     * Changes only the flag of the app-credential entry; the Huawei pay key lives in the separate
     * API-key entry and is set by setHuaweiPayKey.
     */
    public static void enableHuawei(String appId) {
        AppPlatformConfig huaweiPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.HUAWEI);
        huaweiPlatformConfig.isConfigured = true;
    }

    /**
     * Whether the HUAWEI API-key entry reports configured afterwards depends on
     * StringUtils.isNotEmpty of this key.
     */
    public static void setHuaweiPayKey(String hwPayKey) {
        ApiKeyPlatformConfig huaweiApiKeyPlatformConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.HUAWEI);
        huaweiApiKeyPlatformConfig.setApiKey(hwPayKey);
    }

    /**
     * The consumer key and secret go into appKey and appSecret, and isDebug is stored on the same
     * TWITTER app entry.
     */
    public static void setTwitterConfig(String consumerKey, String consumerSecret, boolean isDebug) {
        AppPlatformConfig twitterPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.TWITTER);
        twitterPlatformConfig.appKey = consumerKey;
        twitterPlatformConfig.appSecret = consumerSecret;
        twitterPlatformConfig.setDebug(isDebug);
        twitterPlatformConfig.isConfigured = true;
    }

    /**
     * Writes the GOOGLEPLAY entry in apiKeyConfigs; setGooglePlayConfig writes the separate
     * GOOGLEPLAY entry in platformConfigs.
     */
    public static void setGooglePlayApiKey(String apiKey) {
        ApiKeyPlatformConfig googlePlayApiKeyPlatformConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.GOOGLEPLAY);
        googlePlayApiKeyPlatformConfig.setApiKey(apiKey);
    }

    /**
     * Maps Naver values onto the generic fields: cafeId to appId, clientId to appKey, clientSecret
     * to appSecret and appName to ext.
     */
    public static void setNaverConfig(String cafeId, String clientId, String clientSecret, String appName) {
        AppPlatformConfig naverPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.NAVER);
        naverPlatformConfig.appId = cafeId;
        naverPlatformConfig.appKey = clientId;
        naverPlatformConfig.appSecret = clientSecret;
        naverPlatformConfig.setExt(appName);
        naverPlatformConfig.isConfigured = true;
    }

    /**
     * The orientation is kept as a decimal string in ext, so 1 becomes "1" and readers must parse
     * it back to an int.
     */
    public static void setGooglePlayConfig(String clientId, int screenOrientation) {
        AppPlatformConfig googlePlayPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.GOOGLEPLAY);
        googlePlayPlatformConfig.appId = clientId;
        googlePlayPlatformConfig.setExt(String.valueOf(screenOrientation));
        googlePlayPlatformConfig.isConfigured = true;
    }

    /**
     * Sets only the flag of the VK app entry.
     */
    public static void enableVk(int appId) {
        AppPlatformConfig vkPlatformConfig = (AppPlatformConfig) platformConfigs.get(Platform.VK);
        vkPlatformConfig.isConfigured = true;
    }

    /**
     * Both values are stored, but the entry's configured state depends on apiKey alone.
     */
    public static void setOneStoreConfig(String appId, String apiKey) {
        ApiKeyPlatformConfig oneStorePlatformConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.ONESTORE);
        oneStorePlatformConfig.setAppId(appId);
        oneStorePlatformConfig.setApiKey(apiKey);
    }

    /**
     * Takes no arguments and writes fixed literal values into the AMAZON entry.
     */
    public static void setAmazonConfig() {
        ApiKeyPlatformConfig amazonPlatformConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.AMAZON);
        amazonPlatformConfig.setAppId("amazonAPPID");
        amazonPlatformConfig.setApiKey("amazonAPIKEY");
    }

    /**
     * The sandbox choice is stored in isDebug; the fixed non-empty key is what makes this entry
     * report configured.
     */
    public static void setSamsungConfig(boolean isSandBoxMode) {
        ApiKeyPlatformConfig samsungPlatformConfig = (ApiKeyPlatformConfig) apiKeyConfigs.get(Platform.SAMSUNG);
        samsungPlatformConfig.setApiKey("SAMSUNG");
        samsungPlatformConfig.setDebug(isSandBoxMode);
    }

    /**
     * Base defaults return null or false, so code that holds only this type can query any
     * platform; subclasses override the getters for the fields they store. getAppSecret and
     * getClientId are not declared here, so reading them needs a cast.
     */
    public static abstract class PlatformConfig {

        public String getAppId() {
            return null;
        }

        public String getAppKey() {
            return null;
        }

        public String getApiKey() {
            return null;
        }

        public String getExt() {
            return null;
        }

        public abstract Platform getName();

        public boolean isDebug() {
            return false;
        }

        public abstract boolean isConfigured();
    }

    /**
     * Fields are public and written directly by the outer setters; configured state comes only
     * from the isConfigured flag, never from the field values.
     */
    public static class AppPlatformConfig extends PlatformConfig {

        public String appId = null;
        public String appKey = null;
        public String appSecret = null;
        /**
         * Free-form per platform: Facebook stores "fb" plus the id, Naver the app name and Google
         * Play the orientation as text.
         */
        public String ext;
        public boolean isDebug = false;
        public Platform platform;
        /**
         * Starts false, so an entry stays unconfigured until a setter for its platform runs.
         */
        public boolean isConfigured;

        public AppPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppSecret() {
            return appSecret;
        }

        public boolean isDebug() {
            return isDebug;
        }

        public Platform getName() {
            return platform;
        }

        public boolean isConfigured() {
            return isConfigured;
        }

        public void setDebug(boolean debug) {
            this.isDebug = debug;
        }

        public String getExt() {
            return ext;
        }

        public void setExt(String ext) {
            this.ext = ext;
        }

        @Override
        public String toString() {
            return "APPIDPlatformConfig{" +
                    "appId='" + appId + '\'' +
                    ", appKey='" + appKey + '\'' +
                    ", appSecret='" + appSecret + '\'' +
                    ", ext='" + ext + '\'' +
                    ", isConfigured='" + isConfigured + '\'' +
                    ", platform=" + platform +
                    '}';
        }
    }

    /**
     * Keeps no configured flag; getAppKey and getExt are not overridden, so they return the base
     * class's null.
     */
    public static class ApiKeyPlatformConfig extends PlatformConfig {

        public String appId = null;
        public String apiKey = null;
        public String clientId = null;
        public boolean isDebug = false;
        public Platform platform;

        public ApiKeyPlatformConfig(Platform platform) {
            this.platform = platform;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public void setApiKey(String apiKey) {
            this.apiKey = apiKey;
        }

        @Override
        public boolean isConfigured() {
            // Evaluated on each call, so setting apiKey back to an empty value makes the entry
            // report unconfigured again.
            return StringUtils.isNotEmpty(apiKey);
        }

        public boolean isDebug() {
            return isDebug;
        }

        public void setDebug(boolean debug) {
            this.isDebug = debug;
        }

        public Platform getName() {
            return platform;
        }

        @Override
        public String toString() {
            return "[ApiKeyPlatformConfig" +
                    " apiKey=" + apiKey +
                    " appId=" + appId +
                    " clientId=" + clientId +
                    " platform=" + platform +
                    "]";
        }
    }

    /**
     * 渠道的唯一标识
     */
    public enum Platform {

        /**
         * Facebook
         */
        FACEBOOK("facebook"),

        /**
         * Twitter
         */
        TWITTER("twitter"),

        /**
         * LINE
         */
        LINE("line"),

        /**
         * KAKAO
         */
        KAKAO("kakao"),

        /**
         * NAVER
         */
        NAVER("naver"),

        /**
         * Google Play
         */
        GOOGLEPLAY("googlePlay"),

        /**
         * One Store
         */
        ONESTORE("oneStore"),

        /**
         * 第三方渠道
         */
        THIRD_PARTY("thirdParty"),

        /**
         * 华为
         */
        HUAWEI("huawei"),

        /**
         * DMM
         */
        DMM("dmm"),

        /**
         * VK
         */
        VK("vk"),

        /**
         * Amazon
         */
        AMAZON("amazon"),

        /**
         * Samsung
         */
        SAMSUNG("samsung"),

        /**
         * Google Play Game
         */
        GOOGLE_PLAY_GAME("googlePlayGame"),

        /**
         * 空
         */
        NULL("null");

        /**
         * 发行方唯一标识
         */
        final String publishPlatform;

        Platform(String publishPlatform) {
            this.publishPlatform = publishPlatform;
        }

        /**
         * Returns the string id passed to the constructor, for example "googlePlay" for
         * GOOGLEPLAY.
         */
        public String publishPlatform() {
            return publishPlatform;
        }

        /**
         * Scans every constant in declaration order and compares ids with equals, so matching is
         * exact and case-sensitive: "googlePlay" gives GOOGLEPLAY while "GooglePlay" gives NULL.
         */
        public static Platform getPlatByPublishPlatName(String publishPlatform) {
            // Input that StringUtils.isEmpty reports as empty returns NULL before the scan, so
            // equals never runs on it.
            if (StringUtils.isEmpty(publishPlatform)) {
                return NULL;
            }
            for (Platform platform : values()) {
                if (platform.publishPlatform().equals(publishPlatform)) {
                    return platform;
                }
            }
            // Unknown ids resolve to the NULL constant rather than null, so callers can use the
            // result without a null check.
            return NULL;
        }

    }
}
