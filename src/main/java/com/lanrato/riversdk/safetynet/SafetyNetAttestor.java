package com.lanrato.riversdk.safetynet;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;

public class SafetyNetAttestor {

    public static final String TAG = "SafetyNetWrapper";

    // random string as nonce, and prefix
    public static final String NONCE_PREFIX = "RiverSDK Nonce";

    public static final int ERROR_CODE_UNKNOWN = -1;

    public interface AttestationCallback {
        
        public void onSuccess(String jwtResult);
        
        public void onFailure(int errorCode, String errorMsg);

    }


    /**
     * 提供接口获取 JsonWebToken
     *
     * @param activity
     * @param apiKey
     */
    public static void attest2(Activity activity, String apiKey, AttestationCallback callback) {
        // An empty key or a null callback fails fast on the caller's thread, before any Play
        // services call is made.
        if (StringUtils.isEmpty(apiKey) || callback == null) {
            throw new IllegalArgumentException("apiKey or callback is null!");
        }

        // The millisecond timestamp goes after the prefix, and buildNonce puts 24 random bytes in
        // front of it. With prefix "RiverSDK Nonce" (14 chars) plus a 13-digit time, the nonce is
        // 24 + 27 = 51 bytes.
        byte[] nonce = buildNonce(NONCE_PREFIX + System.currentTimeMillis());

        // Both listeners are bound to the activity, so they are dropped if it stops before the
        // task finishes.
        SafetyNet.getClient(activity.getApplicationContext()).attest(nonce, apiKey)
                .addOnSuccessListener(activity, new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onSuccess(SafetyNetApi.AttestationResponse response) {
                        // Indicates communication with the service was successful.
                        String jsonWebSignatureToken = response.getJwsResult();
                        // 接口返回的是jsonWebSignatureToken jws
                        callback.onSuccess(jsonWebSignatureToken);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // ApiException carries a service status code that is passed through. Every
                        // other failure reports ERROR_CODE_UNKNOWN (-1).
                        if (e instanceof ApiException) {
                            // An error occurred while communicating with the service.
                            ApiException apiException = (ApiException) e;
                            int statusCode = apiException.getStatusCode();
                            String message = apiException.getStatusMessage();
                            LogHelper.d(TAG, "Error: " +
                                    CommonStatusCodes.getStatusCodeString(statusCode) + ": " + message);
                            callback.onFailure(statusCode, message);
                        } else {
                            // A different, unknown type of error occurred.
                            Log.d(TAG, "ERROR! " + e.getMessage());
                            callback.onFailure(ERROR_CODE_UNKNOWN, e.getMessage());
                        }
                    }
                });
    }


    /**
     * Each nonce will consist of:
     * - A 24 byte long, randomly-generated array.
     * - A message to verify.
     *
     * @param message the message to validate
     * @return the concatenation of a randomly generated 24 byte array and the message
     * given as input, or null if the operation was unsuccessful
     */
    private static byte[] buildNonce(String message) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);

        try {
            bytes.write(nonce);
            bytes.write(message.getBytes());
        } catch (IOException e) {
            return null;
        }

        return bytes.toByteArray();
    }


    /**
     * 判断 检测游戏服务是否可用
     */
    public static boolean isPlayServicesAvailable(Context context) {
        // Only SUCCESS counts as available; statuses that need an update or user action return
        // false.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext());
        return status == ConnectionResult.SUCCESS;
    }


}
