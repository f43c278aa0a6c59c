/*
 * Builds a map from SDK name to version string for the Facebook, Firebase, payment-store and ad
 * SDKs bundled with the app. Most library versions are read by reflection from public static
 * fields, so this code runs whether or not those libraries are on the classpath. A missing class
 * or field prints a stack trace and yields an empty string. getSDKVersion picks the payment lookup
 * from the store name in the SDK data bundle, and it keys that entry by the same store name.
 */
package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.ad.manager.AdPlatformManager;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报SDK版本的工具类
 */
public class SDKVersionReporter {

    /**
     * Fixed keys for the Facebook and Firebase entries in the map that getSDKVersion returns.
     */
    public static final String FACEBOOK = "facebook";
    public static final String FIREBASE = "firebase";

    /**
     * Public no-op; calling it reports nothing.
     */
    @Deprecated
    public static void trackSDKVersion() {

    }

    /**
     * Reads the static CURVER field of the HMS agent class; field.get(null) works because the
     * field is static. A missing class or field, an access failure or a non-String value is
     * printed and leaves the result as "".
     */
    private static String getHWVersion() {
        String hwVersion = "";
        try {
            Class<?> hmsAgent = Class.forName("com.huawei.android.hms.agent.HMSAgent");
            Field field = hmsAgent.getField("CURVER");
            hwVersion = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return hwVersion;
    }

    /**
     * Returns a fixed string rather than reading the Firebase library, so the value does not
     * follow whatever Firebase version is actually bundled.
     */
    private static String getFirebaseVersion() {
        return "20.4.2";

    }

    /**
     * Same reflective pattern as getHWVersion, applied to the BUILD field of the Facebook SDK
     * version class, with "" on any of the four caught failures.
     */
    private static String getFacebookVersion() {
        String facebookVersion = "";
        try {
            Class<?> globalApp = Class.forName("com.facebook.FacebookSdkVersion");
            Field field = globalApp.getField("BUILD");
            facebookVersion = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return facebookVersion;
    }

    /**
     * The raw Class type needs the warning suppression; the lookup reads the static VERSION field,
     * and its fallback to "" matches the other lookups.
     */
    private static String getGooglePlayBillingVersion() {
        String googleVersion = "";
        try {
            @SuppressWarnings("rawtypes")
            Class globalApp = Class.forName("com.android.billingclient.util.Version");
            Field field = globalApp.getField("VERSION");
            googleVersion = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return googleVersion;
    }

    // 获取onestore渠道的版本号
    private static String getOneStoreVersion() {
        // Reads VERSION_NAME from the OneStore IAP BuildConfig class by the same reflection,
        // returning "" when the class or field cannot be used.
        String oneVersion = "";
        try {
            Class<?> globalApp = Class.forName("com.onestore.iap.sdk.BuildConfig");
            Field field = globalApp.getField("VERSION_NAME");
            oneVersion = (String) field.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return oneVersion;
    }

    /**
     * Asks AdPlatformManager for its current platform; getSDKVersion uses that same platform's
     * name as the map key, so the key and the version both come from one getCurrentPlatform lookup
     * path.
     */
    private static String getAdSDKVersion() {
        return AdPlatformManager.getInstance().getCurrentPlatform().getSDKVersion();
    }

    /**
     * 获取支付渠道SDK版本,元素key为渠道名(如GooglePlay)
     */
    public static Map<String/*渠道版本名*/, Object/*版本号*/> getSDKVersion() {

        // The store name from the data bundle does two jobs: it selects the payment lookup, and it
        // is reused verbatim as that entry's key. For example, a name that maps to GOOGLEPLAY
        // yields {storeName: billing library version}.
        String sdkKey = SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");

        PlatformInfo.Platform channel = PlatformInfo.Platform.getPlatByPublishPlatName(sdkKey);
        String payVersion;
        // Only Google Play, OneStore and Huawei have a reflective version lookup; any other
        // platform gets "" as its payment version, and its key is still added.
        switch (channel) {
            case GOOGLEPLAY:
                payVersion = getGooglePlayBillingVersion();
                break;
            case ONESTORE:
                payVersion = getOneStoreVersion();
                break;
            case HUAWEI:
                payVersion = getHWVersion();
                break;
            default:
                payVersion = "";
                break;
        }

        // A fresh HashMap is built per call. If the store name or the ad platform name equals
        // "facebook" or "firebase", the later put replaces the earlier entry.
        Map<String, Object> versionInfo = new HashMap<>();
        versionInfo.put(FACEBOOK, getFacebookVersion());
        versionInfo.put(FIREBASE, getFirebaseVersion());
        versionInfo.put(sdkKey, payVersion);
        versionInfo.put(AdPlatformManager.getInstance().getCurrentPlatform().getName(),getAdSDKVersion());
        return versionInfo;
    }


}
