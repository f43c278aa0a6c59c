/*
 * Maps platform keys to fully qualified implementation class names in two static tables and
 * creates instances by reflection. The static initializer fills both tables with the same eight
 * keys when the class loads, before any create call can run. createSdkApi wraps the new instance
 * in a DispatchingSdkProxy. createApplication returns its instance unwrapped.
 */
package com.lanrato.riversdk.platform;

import com.lanrato.riversdk.api.DispatchingSdkProxy;
import com.lanrato.riversdk.api.SdkApi;
import com.lanrato.riversdk.api.SdkInitializer;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;

/**
 * sdk 实例管理的工厂类。
 *
 */
public class PlatformFactory {

    /**
     * Maps each key to an SdkApi implementation class name. It is read only by createSdkApi.
     */
    private static final DataBundle sdkApiClasses = new DataBundle();//存放SDKApi实现类
    /**
     * Maps the same keys to SdkInitializer implementation class names. It is read only by
     * createApplication.
     */
    private static final DataBundle applicationClasses = new DataBundle();// 存放 SdkInitializer 实现类

    static {
        // Runs once at class initialization, so the tables are full before either create method
        // reads them.
        registerSdkApiClasses();
        registerApplicationClasses();
    }

    private static void registerSdkApiClasses() {
        DataBundle dataBundle = sdkApiClasses;
        // A new platform needs an entry with the identical key in both tables, or one of the two
        // create methods cannot find it.
        dataBundle.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99SDKApi");
        dataBundle.putStringData("jp37", "com.lanrato.riversdk.jp37.JPSDKApi");
        dataBundle.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoySDKApi");
        dataBundle.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApi");
        dataBundle.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMSDKApi");
        dataBundle.putStringData("37games", "com.lanrato.riversdk.games37.Games37SDKApi");
        dataBundle.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApi");
        dataBundle.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApi");
    }


    private static void registerApplicationClasses() {
        DataBundle dataBundle = applicationClasses;
        dataBundle.putStringData("gm99", "com.lanrato.riversdk.gm99.GM99Application");
        dataBundle.putStringData("jp37", "com.lanrato.riversdk.jp37.JPApplication");
        dataBundle.putStringData("ujoy", "com.lanrato.riversdk.ujoy.UjoyApplication");
        dataBundle.putStringData("gmthai", "com.lanrato.riversdk.gmthai.GMThaiSDKApplication");
        dataBundle.putStringData("vgm", "com.lanrato.riversdk.vgm.VGMApplication");
        dataBundle.putStringData("37games", "com.lanrato.riversdk.games37.Games37Application");
        dataBundle.putStringData("kr37", "com.lanrato.riversdk.kr37.KoreaSDKApplication");
        dataBundle.putStringData("global", "com.lanrato.riversdk.global.GlobalSDKApplication");
    }


    /**
     * 返回 SDKApi 的实例。
     *
     * @param platform 注册的渠道标识
     * @return SdkApi SdkApi 的实例
     */
    public static SdkApi createSdkApi(String platform) {
        SdkApi sdkApi;
        String clazz = sdkApiClasses.getStringData(platform);
        // The class name looked up for the key is instantiated reflectively.
        Object object = ReflectUtils.newInstance(clazz);
        // A null result from ReflectUtils becomes a RuntimeException naming both the class and the
        // platform. A class that is not an SdkApi fails at the cast below with a
        // ClassCastException instead.
        if (object == null) {
            throw new RuntimeException(clazz + " RiverSDK:Create "
                    + platform + " RiverSDKBaseApi Object Failed");
        }
        sdkApi = (SdkApi) object;
        // Callers always get the proxy around the created object, never the bare implementation.
        return new DispatchingSdkProxy(sdkApi);
    }


    /**
     * 返回 SdkInitializer 的实例。
     *
     * @param platform 注册的渠道标识
     * @return SdkInitializer SdkInitializer 的实例
     */
    public static SdkInitializer createApplication(String platform) {
        String clazz = applicationClasses.getStringData(platform);
        Object object = ReflectUtils.newInstance(clazz);
        if (object == null) {
            throw new RuntimeException(clazz + " RiverSDK:Create "
                    + platform + " Application Object Failed");
        }
        SdkInitializer sdkInitializer = (SdkInitializer) object;
        // Unlike createSdkApi, the instance is returned directly with no proxy.
        return sdkInitializer;
    }


}
