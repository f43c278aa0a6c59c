/*
 * Connects the auth framework to a Facebook SDK manager that this handler owns. A caller passes an
 * action code to auth, which initializes the manager on first use and then starts a plain login, a
 * login that also fetches user info, or a logout. Login results come back through an SdkCallback
 * that maps one-to-one onto the caller's AuthListener. Activity results are forwarded through
 * onActivityResult to the same manager instance.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.facebook.FacebookSdkManager;

public class FacebookAuthHandler extends AuthHandler {
    public static final String FACEBOOK_AUTH_TAG = "FacebookAuthHandler";

    /**
     * Set by the three-argument init. auth calls init only while this is false, so repeated auth
     * calls do not initialize the manager again.
     */
    private boolean initialized = false;

    private FacebookSdkManager sdkManager;

    public FacebookAuthHandler() {
        this.sdkManager = new FacebookSdkManager();
    }

    @Override
    public void auth(final Activity activity, final PlatformInfo.PlatformConfig config, int type, final AuthListener<Bundle> listener) {
        // Delegates with an empty Bundle, so login falls back to login behavior 1 and no extended
        // permissions.
        auth(activity, config, type, new Bundle(), listener);
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, final AuthListener<Integer> listener) {
        LogHelper.i(FACEBOOK_AUTH_TAG, "init config = " + StringUtils.objectToString(config));
        if (sdkManager != null) {
            // The flag is raised before the manager's init runs. The listener, if given, then
            // receives 1.
            initialized = true;
            sdkManager.init(context);
            if (listener != null) {
                listener.onSuccess(1);
            }
        }
    }

    @Override
    public void dispose(Context context) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sdkManager != null) {
            sdkManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void auth(final Activity activity, final PlatformInfo.PlatformConfig config, int type, final Bundle extra, final AuthListener<Bundle> listener) {
        LogHelper.i(FACEBOOK_AUTH_TAG, "auth type = " + type + " config = " + StringUtils.objectToString(config));
        if (sdkManager != null) {
            if (!initialized) {
                // Lazy initialization uses the application context rather than the activity. It
                // passes no listener, so the caller is not told about this step.
                init(activity.getApplicationContext(), config, null);
            }
            // 0: login, 1: logout, 2: get profile
            switch (type) {
                // A profile request reuses login with isGetUserInfo true. Type 0 makes the same
                // call with false.
                case 2:
                    login(activity, true, extra, listener);
                    break;
                case 0:
                    login(activity, false, extra, listener);
                    break;
                case 1:
                    logout(listener);
                    break;
                // Any other type is ignored, and the listener is never called.
                default:
                    break;
            }
        }
    }

    private void logout(final AuthListener<Bundle> listener) {
        // The listener gets a new empty Bundle once the manager's logout returns. Nothing from the
        // manager is carried into it.
        sdkManager.logout();
        if (listener != null) {
            listener.onSuccess(new Bundle());
        }
    }

    private void login(Activity activity, boolean isGetUserInfo, Bundle extra, final AuthListener<Bundle> listener) {
        // Without a listener, no login is started at all.
        if (listener != null) {
            int loginBehavior = 1;
            boolean extendPermissions = false;
            if (extra != null) {
                // Missing keys keep their defaults. For example, extras holding only
                // FB_EXTEND_PERMISSIONS=true give login behavior 1 with extended permissions.
                loginBehavior = extra.getInt("FB_LOGINBEHAVIOR", 1);
                extendPermissions = extra.getBoolean("FB_EXTEND_PERMISSIONS", false);
            }

            // Each path maps straight to the listener. Success passes the Bundle through, cancel
            // goes to onCancel, and failure keeps the manager's code and message.
            sdkManager.login(activity, isGetUserInfo, loginBehavior, extendPermissions, new FacebookSdkManager.SdkCallback<Bundle>() {
                @Override
                public void onSuccess(Bundle bundle) {
                    listener.onSuccess(bundle);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onFailed(final int code, final String msg) {
                    listener.onFailure(code, msg);
                }
            });
        }
    }

}
