/*
 * Key names for the device-report map that EnvironmentInfoCollector builds. Each constant is the
 * literal string used as the map key, so changing a value changes what the receiving side sees.
 * The collector also adds gameId, timeStamp and sign under literal keys that are not declared
 * here.
 */
package com.lanrato.riversdk.devicereport;

public class ReportKeys {
    /**
     * Keys for identity, install, integrity and debug checks; CARRIER, DEVICE_LEGALITY, NONCE,
     * INTEGRITY_TOKEN, PACKAGE_INTEGRITY, APP_OWNER and FIREBASE_INSTANCE_ID hold values that the
     * collector keeps in fields rather than reading from utility classes.
     */
    public static final String CARRIER = "carrier";// mobile carrier name
    public static final String ATT = "att";
    public static final String WIFI = "wifi";// current used wifi name
    public static final String IS_EMULATOR = "isEmulator";
    public static final String DEBUG_MODE = "debugMode";
    public static final String CONNECT_USB = "connectUsb";
    public static final String IS_ROOT = "isRoot";
    public static final String INSTALL_UNIQUE_ID = "installUniqueID";
    public static final String DEVICE_UNIQUE_ID = "deviceUniqueID";
    public static final String DEVICE_LEGALITY = "deviceLegality";
    /**
     * The same value is sent under this key and used as the input of the integrity-token request,
     * so the two can be matched.
     */
    public static final String NONCE = "nonce";
    public static final String INTEGRITY_TOKEN = "integrityToken";
    public static final String VERSION_NUM = "versionNum";
    public static final String INSTALL_SOURCE = "installSource";
    public static final String PACKAGE_INTEGRITY = "packageIntegrity";
    public static final String APP_OWNER = "appOwner";
    public static final String INSTALL_TIME = "installTime";// app install timestamp
    public static final String FIREBASE_INSTANCE_ID = "firebaseInstanceId";// Firebase Instance Id
    //env info
    public static final String PHONE_BRAND = "phoneBrand";
    public static final String PHONE_MODEL = "phoneModel";
    public static final String PHONE_TABLET = "phoneTablet";
    public static final String CPU_NAME = "cpuName";
    public static final String CPU_NUM = "cpuNum";
    public static final String CPU_ARCHITECTURE = "cpuArchitecture";
    public static final String MEMORY = "memory";// total memory size
    public static final String STORAGE = "storage";// total storage size
    public static final String AVAILABLE_STORAGE = "availableStorage";
    public static final String BATTERY = "battery";
    public static final String GRAPHICS_CARD = "graphicsCard";// GPU device name
    public static final String OPEN_GL = "openGL";
    public static final String REFRESH_RATE = "refreshRate";
    public static final String SCREEN_SIZE = "screenSize";
    public static final String RATIO = "ratio";// screen resolution
    public static final String DPI = "dpi";
    public static final String WEBVIEW = "webview";
    public static final String GMS = "gms";
    public static final String SYSTEM_VERSION = "systemVersion";
    public static final String DEVICE_SENSOR = "deviceSensor";
    public static final String DRM_ID = "drmID";
    public static final String USER_AGENT = "userAgent";// ua
    public static final String LANGUAGE = "language";
    public static final String AREA = "area";// region code
    public static final String TIME_ZONE = "timeZone";
    public static final String OPERATOR = "operator";
}
