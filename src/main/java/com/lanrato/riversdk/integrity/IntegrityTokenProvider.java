/*
 * Requests Play Integrity tokens through one shared IntegrityManager. The manager is created
 * lazily on the first request or by an explicit init. The token or the failure message then goes
 * to an optional callback.
 */
package com.lanrato.riversdk.integrity;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.firebase.ResultCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenRequest;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

public class IntegrityTokenProvider {

    /**
     * Set and read under the class lock, so a caller that finds the flag set also sees the
     * manager: concurrent first calls (two device reports at once) run init once.
     */
    private static boolean initialized = false;
    private static IntegrityManager integrityManager = null;
    private static final String TAG = "PlayIntegrityManager";

    /**
     * Calling this again replaces the manager. The manager is built from the application context
     * rather than from the caller's context.
     */
    public static synchronized void init(Context context) {
        LogHelper.i(TAG, "init");
        initialized = true;
        integrityManager = IntegrityManagerFactory.create(context.getApplicationContext());
    }

    /**
     * 请求Play Integrity令牌，未初始化时先初始化
     */
    public static void requestIntegrityToken(Context context, String nonce, final ResultCallback<String> callback) {
        LogHelper.d(TAG, "requestIntegrityToken context=" + context + " nonce=" + nonce + " getTokenCallback=" + callback);
        // Initialization happens here under the class lock before any request is sent, so a first
        // request needs no prior init call.
        synchronized (IntegrityTokenProvider.class) {
            if (!initialized) {
                IntegrityTokenProvider.init(context);
            }
        }
        // The nonce goes to the request builder unchanged. The request is asynchronous, and this
        // method returns before either listener runs.
        integrityManager.requestIntegrityToken(IntegrityTokenRequest.builder().setNonce(nonce).build())
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        LogHelper.w(TAG, "requestIntegrityToken onFailure msg:" + e.getMessage());
                        if (callback != null) {
                            // A failure reaches the callback with code 0 and the exception
                            // message, which may be null.
                            callback.onFailed(0, e.getMessage());
                        }
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<IntegrityTokenResponse>() {
                    @Override
                    public void onSuccess(IntegrityTokenResponse integrityTokenResponse) {
                        // A null callback is allowed, and the result is then dropped.
                        String token = integrityTokenResponse.token();
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                    }
                });
    }
}
