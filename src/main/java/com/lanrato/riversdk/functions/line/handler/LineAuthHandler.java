/*
 * Routes login and logout requests for the LINE platform to LineApi and adapts its callbacks to
 * AuthListener. The platform config's app id serves as the LINE channel id. init can be called
 * explicitly or is attempted lazily on the first auth. The host must forward onActivityResult so
 * that a login finishing in LINE's screen reaches the listener.
 */
package com.lanrato.riversdk.functions.line.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.listener.AuthListener;
import com.lanrato.riversdk.functions.line.LineApi;
import com.lanrato.riversdk.functions.line.callback.LineCallback;
import com.lanrato.riversdk.router.annotation.RiverRoute;

@RiverRoute(path = "/line/auth")
public class LineAuthHandler extends AuthHandler {

    public static final String TAG = LineAuthHandler.class.getSimpleName();

    private LineApi lineApi;
    /**
     * Becomes true only when init receives a non-null config; while it is false, each auth call
     * retries init.
     */
    private boolean isInit = false;

    public LineAuthHandler() {
        lineApi = new LineApi();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void init(Context context) {

    }

    @Override
    public void init(Context context, PlatformInfo.PlatformConfig config, AuthListener<Integer> listener) {
        LogHelper.i(TAG, "init config = " + (config == null ? "null" : config.toString()));
        // A null config leaves the handler uninitialised and sends no callback to the listener.
        if (config != null) {
            isInit = true;
            lineApi.init(context, config.getAppId());
            if (listener != null) {
                listener.onSuccess(LineApi.SUCCESS);
            }
        }
    }


    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthListener<Bundle> listener) {
        auth(activity, config, type, new Bundle(), listener);
    }

    @Override
    public void auth(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extra, AuthListener<Bundle> listener) {
        LogHelper.d(TAG, "auth type = " + type + " config = " + (config == null ? "null" : config.toString()));
        if (lineApi == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        if (!isInit) {
            // 如果没有调用初始化，则尝试初始化
            init(activity.getApplicationContext(), config, null);
        }
        // Type 0 logs in and type 1 logs out; any other type returns without calling the listener.
        switch (type) {
            case 0:
                // 登录
                lineAuth(activity, listener);
                break;
            case 1:
                // 登出
                logout(activity, listener);
                break;
        }
    }

    private void lineAuth(Activity activity, AuthListener<Bundle> listener) {
        if (listener == null) {
            return;
        }
        // Each LineApi outcome is forwarded unchanged; on success the Bundle carries the access
        // token under LineApi.KEY_ACCESS_TOKEN.
        lineApi.lineLogin(activity, new LineCallback<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                listener.onFailure(errorCode, message);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }
        });
    }

    private void logout(Activity activity, AuthListener<Bundle> listener) {
        if (listener == null) {
            return;
        }

        lineApi.logout(activity);
        // Success is reported as soon as the logout has been queued on the background executor,
        // before the SDK call has run.
        listener.onSuccess(new Bundle());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Required for login: without this forwarding, a login that opens LINE's screen never
        // calls the listener.
        lineApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void dispose(Context context) {

    }
}
