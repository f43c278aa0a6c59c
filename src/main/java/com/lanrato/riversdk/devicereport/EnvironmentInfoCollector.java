/*
 * Gathers a flat map of device, app and integrity attributes for one environment report.
 * Construction starts the slow work: it derives a nonce, then requests the Firebase instance id
 * and an integrity token. Their callbacks store the results in fields and count down the caller's
 * latch. collectEnvironmentInfo reads the synchronous values from utility classes, adds the stored
 * fields, signs the set and finally merges any appended params, so it belongs after the latch is
 * released or timed out. Fields the callbacks have not yet written are reported as empty strings.
 */
package com.lanrato.riversdk.devicereport;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.encrypt.EncodeUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.CpuUtil;
import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.common.utils.RootUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.AppInstanceIdHelper;
import com.lanrato.riversdk.core.firebase.FirebaseCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.integrity.IntegrityTokenProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class EnvironmentInfoCollector {
    private static final String logTag = "EnvironmentInfo";
    //device legality nonce string type
    private String nonce = "";
    //network Carrier
    private String carrier = "";
    //app owner
    private String appOwner = "";
    //device legality 
    private String deviceLegality = "";
    //device Integrity Token
    private String integrityToken = "";
    //package Integrity
    private String packageIntegrity = "";
    //Firebase Instance Id
    private String firebaseInstanceId = "";
    //append params map
    private Map<String, Object> appendParams = null;

    /**
     * The latch passed here must be the one the caller awaits, since the two fetches count it down
     * once each.
     */
    public EnvironmentInfoCollector(Context context, CountDownLatch countDownLatch) {
        launchHeavyCollect(context, countDownLatch);
    }

    public void launchHeavyCollect(Context context, final CountDownLatch countDownLatch) {
        LogHelper.i(logTag, "launchHeavyCollect---" + countDownLatch.getCount());

        // The nonce is built before fetchIntegrityToken because that request reads this.nonce; in
        // the other order the token would be requested with an empty nonce.
        this.nonce = buildNonce();
        fetchFirebaseId(context, countDownLatch);
        fetchIntegrityToken(context, countDownLatch);
    }

    //collect device environment information
    public Map<String, Object> collectEnvironmentInfo(Context context) {
        // The 47 fixed keys stay below the resize threshold of 48 (64 × 0.75); only appended
        // params can push the map past it.
        Map<String, Object> deviceInfoMap = new HashMap<>(64);
        String phoneBrand = DeviceUtil.getPhoneBrand();
        String phoneModel = SDKInformation.getInstance().getPhoneModel();
        String phoneTablet = DeviceUtil.getPhoneTablet(context);
        String cpuName = CpuUtil.getCpuName();
        String cpuNum = String.valueOf(CpuUtil.getCpuNum());
        String cpuArchitecture = CpuUtil.getCpuArchitecture();
        String memory = DeviceUtil.getMemorySize(context);
        // Total and available storage are reported as the String that FileUtils.formatSize
        // produces, not as raw numbers.
        String storage = FileUtils.formatSize(FileUtils.getTotalStorage());
        String availableStorage = FileUtils.formatSize(FileUtils.getAvailableStorage());
        String battery = SDKInformation.getInstance().getBatteryInfo();
        // graphicsCard is always reported as an empty string.
        String graphicsCard = "";
        String openGL = String.valueOf(DeviceUtil.getOpenGlVersion(context));
        String refreshRate = "";
        // The refresh rate needs a live activity; without one it stays empty, and with one the int
        // cast drops the fraction, e.g. 59.94 becomes 59.
        if (RiverSDKApplicationProxy.getCurrentActivity() != null)
            refreshRate = String.valueOf((int) DisPlayUtil.getScreenRefreshRate(RiverSDKApplicationProxy.getCurrentActivity()));
        String screenSize = DisPlayUtil.getScreenPhysicSize(context);
        String ratio = SDKInformation.getInstance().getScreenResolution();
        String dpi = String.valueOf(DisPlayUtil.getScreenDensityDpi());
        String deviceSensor = DeviceUtil.getSensorInfo(context);
        String webview = DeviceUtil.getWebViewInfo(context);
        String gms = DeviceUtil.getGmsState(context);
        String systemVersion = SDKInformation.getInstance().getSystemVersion();
        String userAgent = DeviceUtil.getUserAgent(context);
        String language = SDKInformation.getInstance().getLanguage();
        String drmID = DeviceUtil.getDrmId();
        String area = SDKInformation.getInstance().getLocale();
        String timeZone = DeviceUtil.getTimeZone();
        String operator = DeviceUtil.getOperator(context);
        String att = SDKInformation.getInstance().getEnabledState();
        String wifi = NetworkUtil.getWifiName(context);
        // The boolean-style checks become text through String.valueOf, so every value in the fixed
        // part of the map is a String, while appended values may be any Object.
        String isEmulator = String.valueOf(DeviceUtils.checkEmulator(context));
        String debugMode = String.valueOf(DeviceUtil.getUsbDebugState(context));
        String connectUsb = String.valueOf(DeviceUtil.getUsbConnectState(context));
        String isRoot = String.valueOf(RootUtils.checkRoot());
        String installUniqueID = String.valueOf(SDKInformation.getInstance().getCachedInstanceId());
        String deviceUniqueID = SDKInformation.getInstance().getAndroidId();
        String versionNum = SDKInformation.getInstance().getVersionNum();
        String installSource = AppUtils.getInstallSource(context);
        String installTime = SDKInformation.getInstance().getInstallTime();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        final String timeStamp = CommonUtils.getCurrentTimestamp();
        // The sign is a digest of gameId, advertising id and timestamp joined with no separator,
        // so a receiver must rebuild it from the same three values in that order.
        final String sign = DigestUtils.digest(gameId + SDKInformation.getInstance().getAdvertisingId() + timeStamp);
        //env info
        deviceInfoMap.put(ReportKeys.PHONE_BRAND, phoneBrand);
        deviceInfoMap.put(ReportKeys.PHONE_MODEL, phoneModel);
        deviceInfoMap.put(ReportKeys.PHONE_TABLET, phoneTablet);
        deviceInfoMap.put(ReportKeys.CPU_NAME, cpuName);
        deviceInfoMap.put(ReportKeys.CPU_NUM, cpuNum);
        deviceInfoMap.put(ReportKeys.CPU_ARCHITECTURE, cpuArchitecture);
        deviceInfoMap.put(ReportKeys.MEMORY, memory);
        deviceInfoMap.put(ReportKeys.STORAGE, storage);
        deviceInfoMap.put(ReportKeys.AVAILABLE_STORAGE, availableStorage);
        deviceInfoMap.put(ReportKeys.BATTERY, battery);
        deviceInfoMap.put(ReportKeys.GRAPHICS_CARD, graphicsCard);
        deviceInfoMap.put(ReportKeys.OPEN_GL, openGL);
        deviceInfoMap.put(ReportKeys.REFRESH_RATE, refreshRate);
        deviceInfoMap.put(ReportKeys.SCREEN_SIZE, screenSize);
        deviceInfoMap.put(ReportKeys.RATIO, ratio);
        deviceInfoMap.put(ReportKeys.DPI, dpi);
        deviceInfoMap.put(ReportKeys.DEVICE_SENSOR, deviceSensor);
        deviceInfoMap.put(ReportKeys.WEBVIEW, webview);
        deviceInfoMap.put(ReportKeys.GMS, gms);
        deviceInfoMap.put(ReportKeys.SYSTEM_VERSION, systemVersion);
        deviceInfoMap.put(ReportKeys.USER_AGENT, userAgent);
        deviceInfoMap.put(ReportKeys.LANGUAGE, language);
        deviceInfoMap.put(ReportKeys.DRM_ID, drmID);
        deviceInfoMap.put(ReportKeys.AREA, area);
        deviceInfoMap.put(ReportKeys.TIME_ZONE, timeZone);
        deviceInfoMap.put(ReportKeys.OPERATOR, operator);
        deviceInfoMap.put(ReportKeys.ATT, att);
        deviceInfoMap.put(ReportKeys.WIFI, wifi);
        deviceInfoMap.put(ReportKeys.IS_EMULATOR, isEmulator);
        deviceInfoMap.put(ReportKeys.DEBUG_MODE, debugMode);
        deviceInfoMap.put(ReportKeys.CONNECT_USB, connectUsb);
        deviceInfoMap.put(ReportKeys.IS_ROOT, isRoot);
        deviceInfoMap.put(ReportKeys.INSTALL_UNIQUE_ID, installUniqueID);
        deviceInfoMap.put(ReportKeys.DEVICE_UNIQUE_ID, deviceUniqueID);
        // deviceLegality comes from a field, not from a utility call, as do the nonce, token and
        // integrity entries below.
        deviceInfoMap.put(ReportKeys.DEVICE_LEGALITY, deviceLegality);
        deviceInfoMap.put(ReportKeys.VERSION_NUM, versionNum);
        deviceInfoMap.put(ReportKeys.INSTALL_SOURCE, installSource);
        deviceInfoMap.put(ReportKeys.INSTALL_TIME, installTime);
        // Holds the Firebase id, "unknown" if that fetch failed, or "" if it had not answered
        // before collection.
        deviceInfoMap.put(ReportKeys.FIREBASE_INSTANCE_ID, firebaseInstanceId);
        //integrity info
        deviceInfoMap.put(ReportKeys.NONCE, nonce);
        // On failure this carries the error message rather than a token.
        deviceInfoMap.put(ReportKeys.INTEGRITY_TOKEN, integrityToken);
        deviceInfoMap.put(ReportKeys.CARRIER, carrier);
        deviceInfoMap.put(ReportKeys.PACKAGE_INTEGRITY, packageIntegrity);
        deviceInfoMap.put(ReportKeys.APP_OWNER, appOwner);
        // sign params
        deviceInfoMap.put("gameId", gameId);
        deviceInfoMap.put("timeStamp", timeStamp);
        deviceInfoMap.put("sign", sign);

        // Appended entries go in last, so one with the same key, e.g. "sign" or "deviceLegality",
        // replaces the collected value.
        if (appendParams != null && appendParams.size() > 0) {
            deviceInfoMap.putAll(appendParams); //params append at last
        }

        return deviceInfoMap;
    }

    private String buildNonce() {
        // Computed only while nonce is empty: the instance id is digested, the digest string's
        // bytes are encoded, and the result is cached in the field.
        if (StringUtils.isEmpty(nonce)) {
            nonce = EncodeUtils.encode(DigestUtils.digest(SDKInformation.getInstance().getCachedInstanceId()).getBytes());
        }

        return nonce;
    }

    private void fetchFirebaseId(Context context, final CountDownLatch countDownLatch) {
        AppInstanceIdHelper.getFirebaseInstanceId(context, new FirebaseCallback<String>() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed lookup reports "unknown" instead of leaving the field empty; each path
                // counts down once so the waiting report is released.
                firebaseInstanceId = "unknown";
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String id) {
                LogHelper.i(logTag, "getFirebaseInstanceId id:" + id);
                firebaseInstanceId = id;
                countDownLatch.countDown();
            }
        });
    }

    private void fetchIntegrityToken(Context context, final CountDownLatch countDownLatch) {
        IntegrityTokenProvider.requestIntegrityToken(context, nonce, new FirebaseCallback<String>() {
            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // On failure errorMsg is stored in integrityToken, so the report shows why no
                // token came back; both paths count down.
                integrityToken = errorMsg;
                countDownLatch.countDown();
            }

            @Override
            public void onSuccess(String token) {
                LogHelper.i(logTag, "getIntegrityToken token received");
                integrityToken = token;
                countDownLatch.countDown();
            }
        });
    }

    /**
     * Only collectEnvironmentInfo reads this, so it may be set after construction but must be set
     * before collecting.
     */
    public void setAppendParams(Map<String, Object> params) {
        this.appendParams = params;
    }
}
