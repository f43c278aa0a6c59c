/*
 * Runs a SafetyNet attestation and reports its ctsProfileMatch and basicIntegrity verdicts as a
 * custom_sdk_statistics event with "1" or "0" values. Once the DeviceSafetyDao flag is set, later
 * calls return before attesting. Both callbacks set that flag, so a failed attestation is not
 * requested again. report() only parses and tracks, and sets no state.
 */
package com.lanrato.riversdk.core.monitor;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.encrypt.EncodeUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.dao.DeviceSafetyDao;
import com.lanrato.riversdk.safetynet.SafetyNetAttestor;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备环境检查工具类
 */
public class DeviceEnviromentDetector {

    public static final String TAG="DeviceEnviromentDetector";

    /**
     * Field names in the attestation payload JSON; the last two are also the event's parameter
     * keys.
     */
    public static final String APK_CERTIFICATE_DIGEST_SHA256 = "apkCertificateDigestSha256";
    public static final String CTS_PROFILE_MATCH = "ctsProfileMatch";
    public static final String BASIC_INTEGRITY = "basicIntegrity";

    /**
     * SafetyNet Attestation 认证
     */
    public static void requestSafetyNetAttestationResult(Activity context, String apiKey) {
        if (!SafetyNetAttestor.isPlayServicesAvailable(context)) {
            return;
        }

        // Application context used for the DAO writes that run inside the callbacks.
        final Context appContext = context.getApplicationContext();
        final DeviceSafetyDao safetyDao = new DeviceSafetyDao();

        if (safetyDao.hasRequestSafetyNet(appContext)) {
            // 已经上报过了，不需要再调用google SafetyNet Attestation Api
            return;
        }

        SafetyNetAttestor.attest2(context, apiKey, new SafetyNetAttestor.AttestationCallback() {
            @Override
            public void onSuccess(String result) {
                LogHelper.w(TAG, "sendSafetyNetRequest onSuccess result=" + result);
                // report() catches its own exceptions, so the flag below is set even when the
                // payload cannot be parsed.
                report(result);
                //更新已经上报状态
                safetyDao.setRequestedSafetyNet(appContext);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogHelper.w(TAG, "sendSafetyNetRequest onFailure code=" + errorCode + ", msg=" + errorMessage);
                //更新已经上报状态
                safetyDao.setRequestedSafetyNet(appContext);
            }
        });
    }

    private static void report(String safetyNetResponse) {
        try {
            String key = safetyNetResponse;
            // The response is read as a compact JWS, header.payload.signature, and the payload is
            // the text between the first two dots. Example: for "h.p.s" firstDot is 1, secondDot
            // is 3 and substring(2, 3) is "p". With fewer than two dots substring throws, and the
            // catch below absorbs it.
            int firstDot = key.indexOf('.');
            int secondDot = key.indexOf('.', firstDot + 1);
            byte[] jsonBody = EncodeUtils.decode(key.substring(firstDot + 1, secondDot));

            String payload = new String(jsonBody);
            JSONObject json = new JSONObject(payload);

            // optBoolean yields false for a missing field, which is reported as "0".
            boolean ctsProfileMatch = json.optBoolean(CTS_PROFILE_MATCH);
            boolean basicIntegrity = json.optBoolean(BASIC_INTEGRITY);
            LogHelper.e(TAG, "ctsProfileMatch=" + ctsProfileMatch + ",basicIntegrity=" + basicIntegrity);

            Map<String,Object> eParames = new HashMap<>();
            eParames.put(CTS_PROFILE_MATCH,ctsProfileMatch?"1":"0");
            eParames.put(BASIC_INTEGRITY,basicIntegrity?"1":"0");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics","safetynet_attestation",eParames);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
