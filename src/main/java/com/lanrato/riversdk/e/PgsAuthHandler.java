/*
 * Runs Google Play Games sign-in through one shared AuthAction. authorize reads the web OAuth
 * client id from app resources, stores it on PlatformInfo, and creates and initializes the
 * AuthAction; it must succeed before any request. authorizeWithCallback goes through
 * authorizeWithType to authorizeOnPlatform, which wraps the listener in a LoginAuthListener for
 * the platform's UserType and starts the request. The PgsAuthCallback form reduces cancel, failure
 * and error to a single onFailed.
 */
package com.lanrato.riversdk.e;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.login.LoginAuthListener;

import java.util.Map;

/**
 * @ClassName: PgsAuthHandler
 * @Description: Google Play Games 授权处理
 */

public class PgsAuthHandler {

    /**
     * Drives Google Play Games authorization through an AuthAction; authorize must run first, or
     * the later methods report a failure.
     */
    public static final String TAG = "PGSAuthHandler";

    /**
     * Stays null until authorize finds a non-empty client id; authorizeOnPlatform fails with code
     * -2 while it is null.
     */
    private AuthAction authAction = null;

    public PgsAuthHandler() {

    }

    /**
     * 指定平台进行授权
     * @param context
     * @param platform
     */
    public void authorize(Context context, PlatformInfo.Platform platform) {
        String webClientId = ResourceUtils.getString(context, "game_services_web_oauth_id");
        // A missing or empty resource returns early and leaves any earlier AuthAction in place.
        if (StringUtils.isEmpty(webClientId)) {
            LogHelper.e(TAG, "webOauthId is null");
            return;
        }
        // Each successful call replaces the previous AuthAction, dropping its listener and state.
        authAction = new AuthAction();
        // The client id is set on PlatformInfo, and the platform on the action, before init is
        // called.
        PlatformInfo.setGooglePlayGameWebOauthId(webClientId);
        authAction.setPlatform(platform);
        authAction.init(context);
    }

    /**
     * 指定平台进行授权
     * @param activity
     * @param pgsAuthCallback
     */
    public void authorizeWithCallback(final Activity activity, final PgsAuthCallback<Bundle> pgsAuthCallback){
        // The request type is fixed at 2 with an empty extra Bundle.
        authorizeWithType(activity, 2, new Bundle(), new AuthListener<Bundle>() {
            @Override
            public void onCancel() {

                // A null callback is allowed; the outcome is then dropped.
                if(pgsAuthCallback != null){
                    pgsAuthCallback.onFailed();
                }
            }

            @Override
            public void onFailure(int code, String msg) {

                // The failure code and message are discarded; onFailed carries no details.
                if(pgsAuthCallback != null){
                    pgsAuthCallback.onFailed();
                }
            }

            @Override
            public void onError(int code, String msg, Map<String, String> params) {
                if(pgsAuthCallback != null){
                    pgsAuthCallback.onFailed();
                }
            }

            @Override
            public void onSuccess(Bundle params) {
                if(pgsAuthCallback != null){
                    pgsAuthCallback.onSuccess(params);
                }
            }
        });
    }

    /**
     * Always targets GOOGLE_PLAY_GAME, whatever platform was passed to authorize.
     */
    protected void authorizeWithType(Activity activity, int type, Bundle extra, AuthListener<Bundle> authListener){
        authorizeOnPlatform(activity, PlatformInfo.Platform.GOOGLE_PLAY_GAME, type, extra, authListener);
    }

    public void authorizeOnPlatform(Activity activity, PlatformInfo.Platform platform, int type, Bundle extra, AuthListener<Bundle> authListener){
        // The UserType is worked out before the null check so the failure path uses the same
        // wrapper as a real request.
        UserType userType = UserType.toUserType(platform);
        if (authAction == null) {
            LogHelper.e(TAG, "authAction is null");
            // The failure is reported right away on the calling thread, with code -2, through the
            // same LoginAuthListener wrapper.
            new LoginAuthListener(userType, authListener).onFailure(-2, "authAction is null");
            return;
        }
        // setAuthListener returns the action, so the listener is attached before request starts
        // the flow.
        authAction.setAuthListener(new LoginAuthListener(userType, authListener)).request(activity, type, extra);
    }

    /**
     * Callback for authorizeWithCallback: onSuccess gets the result Bundle, and onFailed covers
     * cancel, failure and error alike.
     */
    public interface PgsAuthCallback<T> {
        void onSuccess(T params);
        void onFailed();
    }
}
