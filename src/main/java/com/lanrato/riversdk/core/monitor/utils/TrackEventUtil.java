/*
 * Helpers that fill parameter maps for the SDK's tracking events. getPublicParams builds a fresh
 * map of shared fields: account, game and SDK identity, device state, role and a timestamp.
 * addContextParams, addUserParams, addPurchaseParams and addRoleDataParams instead write into a
 * map the caller owns, overwriting any key already there. Every value is read from the
 * SDKInformation, UserInfoStore and RiverDataMonitor singletons at call time, so a map reflects
 * state when it is built. When several helpers fill one map, the last one called decides shared
 * keys such as serverId, roleId and roleLevel.
 */
package com.lanrato.riversdk.core.monitor.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.lanrato.riversdk.common.utils.DeviceUtil;
import com.lanrato.riversdk.common.utils.NetworkUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.FlowTrack;
import com.lanrato.riversdk.core.monitor.flow.FlowTrackManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase3.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件上报的工具类
 */
public class TrackEventUtil {

    public final static String TAG = "TrackEventUtil";

    public final static int MSG_MAX_LENGTH = 500;

    /**
     * 获取事件上报的公共参数
     */
    public static Map<String, Object> getPublicParams() {
        // A new map per call lets each caller add event-specific keys without affecting other
        // events.
        Map<String, Object> reportMap = new HashMap<>();
        //埋点添加公共参数
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String riverGameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // Captured once per map as epoch milliseconds, turned into a decimal string.
        String excuteTime = String.valueOf(System.currentTimeMillis());
        UserType userType = UserInfoStore.getInstance().getUserType();
        // A null user type is sent as "" so name() is never called on null.
        String typeName = userType == null ? "" : userType.name();
        reportMap.put("country", SDKInformation.getInstance().getLocale());
        reportMap.put("loginAccount", loginAccount);
        reportMap.put("userType", typeName);
        reportMap.put("language", SDKInformation.getInstance().getTimeZone());
        reportMap.put("battery", DeviceUtil.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        // Flags use two string encodings: isFirst is "true" or "false" via String.valueOf, while
        // root, emulator and adbEnabled below are "1" or "0".
        reportMap.put("isFirst", String.valueOf(UserInfoStore.getInstance().getFirstRunFlag()));
        reportMap.put("phoneModel", SDKInformation.getInstance().getAppVersion());
        reportMap.put("devicePlate", SDKInformation.getInstance().getDeviceIdentifier());
        reportMap.put("play_id", RiverDataMonitor.getInstance().getPlayId());
        reportMap.put("osVersion", SDKInformation.getInstance().getCountry());
        String usedChnl = SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");
        reportMap.put("publishPlatForm", usedChnl);
        reportMap.put("sdkVersion", SDKInformation.getInstance().getVersionCode());
        reportMap.put("sdkVersionName", SDKInformation.getInstance().getVersionName());
        reportMap.put("gameId", riverGameId);
        reportMap.put("netType", NetworkUtil.getNetworkType(RiverSDKApplicationProxy.getContext()));
        reportMap.put("timeZone", SDKInformation.getInstance().getOsVersion());
        reportMap.put("packageVersion", SDKInformation.getInstance().getSessionId());
        reportMap.put("timeStamp", excuteTime);

        reportMap.put("ratio", SDKInformation.getInstance().getScreenResolution());
        reportMap.put("appLanguage", UserInfoStore.getInstance().getAppLanguage());
        reportMap.put("device_brand", Build.BRAND);
        // 游戏版本号
        reportMap.put("gameVersion",RiverDataMonitor.getInstance().getGameVersion());
        // Fixed format version string, identical in every map built here.
        reportMap.put("data_version","3.2");

        // 手机root和模拟器标识
        boolean isRoot = SDKInformation.getInstance().isSandboxEnabled();
        boolean simulation = SDKInformation.getInstance().isDebugEnabled();
        boolean isADBOpen = DeviceUtil.isAdbEnabled(SDKInformation.getInstance().getAppContext());
        reportMap.put("root", isRoot ? "1" : "0");
        reportMap.put("emulator", simulation ? "1" : "0");
        reportMap.put("adbEnabled", isADBOpen ? "1" : "0");
        // 角色相关参数 roleId/roleName/serverId
        reportMap.put("roleId", UserInfoStore.getInstance().getRoleId());
        reportMap.put("roleName", UserInfoStore.getInstance().getRoleName());
        reportMap.put("serverId", UserInfoStore.getInstance().getServerId());

        return reportMap;
    }


    /**
     * 添加区分用户的公共参数
     */
    public static void addContextParams(Map<String, Object> reportMap) {
        // Writes into the caller's map, replacing existing keys of the same name. Compared with
        // getPublicParams, it adds uid and gmsVersion and leaves out userType, isFirst, play_id,
        // osVersion, publishPlatForm, sdkVersionName, timeStamp, gameVersion and data_version.
        String riverGameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String uid = UserInfoStore.getInstance().getUserId();
        reportMap.put("language", SDKInformation.getInstance().getTimeZone());
        reportMap.put("battery", DeviceUtil.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        reportMap.put("country", SDKInformation.getInstance().getLocale());
        reportMap.put("loginAccount", loginAccount);
        reportMap.put("uid", uid);
        reportMap.put("language", SDKInformation.getInstance().getTimeZone());
        reportMap.put("battery", DeviceUtil.getBatteryLevel(RiverSDKApplicationProxy.getContext()));
        reportMap.put("phoneModel", SDKInformation.getInstance().getAppVersion());
        reportMap.put("devicePlate", SDKInformation.getInstance().getDeviceIdentifier());
        reportMap.put("sdkVersion", SDKInformation.getInstance().getVersionCode());
        reportMap.put("gameId", riverGameId);
        reportMap.put("netType", NetworkUtil.getNetworkType(RiverSDKApplicationProxy.getContext()));
        reportMap.put("timeZone", SDKInformation.getInstance().getOsVersion());
        reportMap.put("packageVersion", SDKInformation.getInstance().getSessionId());
        reportMap.put("ratio", SDKInformation.getInstance().getScreenResolution());
        reportMap.put("appLanguage", UserInfoStore.getInstance().getAppLanguage());
        reportMap.put("device_brand", Build.BRAND);
        boolean isRoot = SDKInformation.getInstance().isSandboxEnabled();
        boolean simulation = SDKInformation.getInstance().isDebugEnabled();
        boolean isADBOpen = DeviceUtil.isAdbEnabled(SDKInformation.getInstance().getAppContext());
        reportMap.put("root", isRoot ? "1" : "0");
        reportMap.put("emulator", simulation ? "1" : "0");
        reportMap.put("adbEnabled", isADBOpen ? "1" : "0");
        reportMap.put("roleId", UserInfoStore.getInstance().getRoleId());
        reportMap.put("roleName", UserInfoStore.getInstance().getRoleName());
        reportMap.put("serverId", UserInfoStore.getInstance().getServerId());
        reportMap.put("gmsVersion", DeviceUtil.getGmsVersion(SDKInformation.getInstance().getAppContext()));

    }

    /**
     * API 19 及以上使用 ArrayMap
     */
    public static Map<String, Object> getSuitableMap() {
        // The capacity of 8 only sizes the ArrayMap's initial arrays, and the map still grows past
        // 8 entries; both branches return a plain Map, so callers cannot tell them apart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new ArrayMap<>(8);
        }
        return new HashMap<>();
    }

    /**
     * Copies the current user and role from UserInfoStore, writing "" for any null, so these four
     * keys are always present with non-null values.
     */
    public static void addUserParams(Map<String, Object> eventParams) {
        //让参数从UserInfoStore中获取
        String loginAccount = UserInfoStore.getInstance().getLoginAccount();
        String roleId = UserInfoStore.getInstance().getRoleId();
        String serverId = UserInfoStore.getInstance().getServerId();
        String roleLevel = UserInfoStore.getInstance().getRoleLevel();
        eventParams.put("loginAccount", (loginAccount == null ? "" : loginAccount));
        eventParams.put("roleId", (roleId == null ? "" : roleId));
        eventParams.put("serverId", (serverId == null ? "" : serverId));
        eventParams.put("roleLevel", (roleLevel == null ? "" : roleLevel));
    }

    /**
     * Adds flowId only while FlowTrackManager holds a track for the given flow type; with no
     * track, the key is absent rather than null.
     */
    private static void addFlowId(String flowType, Map<String, Object> params) {
        // 流程中需要携带flowId参数
        FlowTrack track = FlowTrackManager.getFlowTrack(flowType);
        if (track != null) {
            params.put("flowId", track.getFlowId());
        }
    }


    /**
     * 充值相关属性
     */
    public static void addPurchaseParams(PurchaseInfo purchaseInfo, Map<String, Object> eventParams) {

        // A null purchase leaves the map untouched, and no flowId is added either.
        if (purchaseInfo == null) {
            return;
        }
        eventParams.put("productId", purchaseInfo.getProductId());
        // These overwrite any serverId, roleId and roleLevel already in the map, for example from
        // addUserParams, so calling this afterwards makes the purchase's own role win.
        eventParams.put("serverId", purchaseInfo.getServerId());
        eventParams.put("roleId", purchaseInfo.getRoleId());
        eventParams.put("roleName", purchaseInfo.getRoleName());
        eventParams.put("roleLevel", purchaseInfo.getRoleLevel());
        eventParams.put("cpOrderId", purchaseInfo.getCpOrderId());
        eventParams.put("isReward", purchaseInfo.isReward());
        eventParams.put("cpProductId", purchaseInfo.getCpProductId());

        // purchaseType is sent as String.valueOf of its value. isAsync below is "1" only when
        // PurchaseUtils judges the purchase mode recurring, and "0" otherwise. Finally, the
        // "purchase" flow's flowId is attached when that flow is tracked.
        String purchaseType = String.valueOf(purchaseInfo.getPurchaseType());
        eventParams.put("purchaseType", purchaseType);

        // 是否为异步模式
        eventParams.put("isAsync", (PurchaseUtils.isRecurringPurchaseMode(purchaseInfo.getPurchaseMode())?"1":"0"));

        // 增加flowId
        addFlowId("purchase", eventParams);
    }

    /**
     * 角色数据
     */
    public static void addRoleDataParams(final RoleData roledata, Map<String, Object> eventParams) {
        // roledata must be non-null: unlike addPurchaseParams there is no guard, so a null
        // argument throws NullPointerException here.
        eventParams.put("serverId", roledata.getServerId());
        eventParams.put("roleId", roledata.getRoleId());
        eventParams.put("roleName", roledata.getRoleName());
        eventParams.put("roleLevel", roledata.getRoleLevel());
        if (!TextUtils.isEmpty("vipLevel")) {
            eventParams.put("vipLevel", roledata.getVipLevel());
        }
        if (!TextUtils.isEmpty("diamonds")) {
            eventParams.put("diamonds", roledata.getDiamonds());
        }

    }

}
