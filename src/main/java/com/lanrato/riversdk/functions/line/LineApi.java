/*
 * Wraps the LINE SDK for login and logout. lineLogin first checks the stored token on the SDK
 * executor's background thread, then moves to the main thread. If the token is valid it is
 * returned at once; otherwise LINE's login screen is started for a result. The callback is kept in
 * a field because that result arrives later through onActivityResult, which the host must forward.
 * init must run before any other call because it creates the API client they use, and results
 * reach callers as a Bundle holding the access token under KEY_ACCESS_TOKEN.
 */
package com.lanrato.riversdk.functions.line;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.SDKExecutorService;
import com.lanrato.riversdk.functions.line.callback.LineCallback;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Arrays;

public class LineApi {
    public static final String TAG = LineApi.class.getSimpleName();
    public static final int SUCCESS = 1;
    public static final int FAILED = 0;
    public static final int CANCEL = -1;
    /**
     * Request code for the LINE login activity; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int LOGIN_REQUEST_CODE = 1;

    public static final String KEY_ACCESS_TOKEN = "accessToken";

    private LineApiClient lineApiClient;
    private String channelId;
    private LineCallback<Bundle> loginCallback;

    /**
     * Builds the API client for the given channel id and keeps the id for the login intent;
     * calling it again replaces the earlier client.
     */
    public void init(Context context, String channelId) {
        this.channelId = channelId;
        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, channelId);
        lineApiClient = apiClientBuilder.build();
    }

    /**
     * The callback is stored before the background check starts, so a login screen opened later
     * can still report to it; verifyToken itself runs on the executor's worker, not the main
     * thread.
     */
    public void lineLogin(final Activity activity, final LineCallback<Bundle> callback) {
        loginCallback = callback;
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LineApiResponse<LineCredential> verifyResponse = lineApiClient.verifyToken();
                handleVerifyToken(activity, verifyResponse, callback);
            }
        });
    }

    private void handleVerifyToken(final Activity activity, final LineApiResponse verifyResponse, final LineCallback<Bundle> callback) {
        // Work moves to the main thread because the callback and startActivityForResult belong on
        // the UI side. A successful verification means the existing token is still valid, so no
        // login screen is shown; any failed verification falls through to a fresh login that asks
        // only for the PROFILE scope.
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                if (verifyResponse.isSuccess()) {
                    LineCredential lineCredential = (LineCredential) verifyResponse.getResponseData();
                    LineAccessToken lineAccessToken = lineCredential.getAccessToken();
                    String accessToken = lineAccessToken.getTokenString();
                    LogHelper.d(TAG, "lineLogin success.");
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_ACCESS_TOKEN, accessToken);
                    callback.onSuccess(bundle);
                } else {
                    Intent LoginIntent = LineLoginApi.getLoginIntent(
                            activity,
                            channelId,
                            new LineAuthenticationParams.Builder()
                                    .scopes(Arrays.asList(Scope.PROFILE))
                                    .build());
                    activity.startActivityForResult(LoginIntent, LOGIN_REQUEST_CODE);
                }
            }
        });
    }


    /**
     * Signs out on the background executor; the SDK's response is not passed on, so the caller
     * gets no result from this method.
     */
    public void logout(final Activity activity) {
        SDKExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                lineApiClient.logout();
            }
        });
    }

    private void handleLogoutResult(final Activity activity, final LineApiResponse response, final LineCallback<Bundle> callback) {
        SDKExecutorService.getInstance().executeInMainThread(new Runnable() {
            @Override
            public void run() {
                if (response.isSuccess()) {
                    LogHelper.d(TAG, "Line Api Logout Success: ");
                    callback.onSuccess(new Bundle());
                } else {
                    LogHelper.e(TAG, "Line Api Logout Failed: " + response.getErrorData().toString());
                    callback.onFailed(FAILED, response.getErrorData().toString());
                }
            }
        });
    }

    /**
     * Must be called from the host's onActivityResult. Only RESULT_OK with the login request code
     * is handled, and other result codes produce no callback at all. The SDK result then splits
     * three ways: SUCCESS gives a token Bundle, CANCEL calls onCancel, and any other code calls
     * onFailed with the HTTP response code and message from the error data.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && requestCode == LOGIN_REQUEST_CODE
                && loginCallback != null) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            LineApiResponseCode responseCode = result.getResponseCode();

            if (responseCode == LineApiResponseCode.SUCCESS) {
                LogHelper.d(TAG, result.toString());
                LineCredential lineCredential = result.getLineCredential();
                LineAccessToken lineAccessToken = lineCredential.getAccessToken();
                String accessToken = lineAccessToken.getTokenString();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_ACCESS_TOKEN, accessToken);

                LogHelper.d(TAG, "lineLogin success.");
                loginCallback.onSuccess(bundle);
            } else if (responseCode == LineApiResponseCode.CANCEL) {
                // Login canceled by user.
                LogHelper.d(TAG, "lineLogin cancel.");
                loginCallback.onCancel();
            } else {
                // Login failed due to other error.
                LineApiError lineApiError = result.getErrorData();
                LogHelper.d(TAG, "lineLogin failed. result=" + result.toString());
                loginCallback.onFailed(lineApiError.getHttpResponseCode(), lineApiError.getMessage());
            }
        }
    }
}
