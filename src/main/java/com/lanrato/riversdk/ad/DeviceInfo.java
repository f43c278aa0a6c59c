/*
 * Reads the device and app identifiers once, in the constructor, from DeviceUtil and the context,
 * and keeps them in final fields. toJson turns them into a JSON object with six fixed keys, so
 * every call reports the values as they were when the object was made.
 */
package com.lanrato.riversdk.ad;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息，AppsFlyerPlatform 以其 JSON 作为 customer user id 上报
 */
public class DeviceInfo {

    public static final String TAG = "DeviceInfo";

    private final String deviceId;
    private final String brand;
    private final String model;
    private final String osVersion;
    private final String packageName;
    private final String appVersion;

    /**
     * The context must not be null, because getPackageName is called on it directly.
     */
    public DeviceInfo(Context context) {
        this.deviceId = DeviceUtil.getDeviceId(context);
        this.brand = DeviceUtil.getPhoneBrand();
        this.model = DeviceUtil.getDeviceIdentifier();
        this.osVersion = DeviceUtil.getOsVersion();
        this.packageName = context.getPackageName();
        this.appVersion = DeviceUtil.getAppVersion();
    }

    /**
     * A value that is null is left out of the JSON.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("brand", brand);
            json.put("model", model);
            json.put("osVersion", osVersion);
            json.put("packageName", packageName);
            json.put("appVersion", appVersion);
        } catch (JSONException e) {
            // If a put throws, the error is logged and the object is still returned, holding only
            // the keys put before the failing one.
            LogHelper.e(TAG, "toJson error: " + e);
        }
        return json;
    }
}
