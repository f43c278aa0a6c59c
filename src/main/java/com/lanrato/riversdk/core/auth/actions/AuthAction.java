/*
 * Holds a platform and a listener and hands itself to the shared RiverAuthHandler for init and
 * auth. The handler reads the platform and listener when each call runs and keeps this object as
 * its current action. That is why a later onActivityResult or dispose on the handler uses this
 * action's platform. The setters return this so that a platform, a listener and a call can be
 * chained.
 */
package com.lanrato.riversdk.core.auth.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.RiverAuthHandler;
import com.lanrato.riversdk.listener.AuthListener;

public class AuthAction {
    public static final String TAG = "AuthAction";

    private PlatformInfo.Platform platform;
    private AuthListener authListener;

    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthListener getAuthListener() {
        return authListener;
    }

    /**
     * Swapping the listener after init or auth also changes what the handler calls for later
     * failures, because it reads the listener from this object.
     */
    public AuthAction setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    /**
     * 初始化 auth 的 action
     *
     * @param context Context
     */
    public void init(Context context) {
        RiverAuthHandler.getInstance()
                .init(context, this);
    }

    /**
     * 发起授权请求
     *
     * @param activity Activity
     * @param type     AuthType
     */
    public void auth(final Activity activity, int type) {
        RiverAuthHandler.getInstance()
                .auth(activity, type, this);
    }

    /**
     * 发起授权请求
     *
     * @param activity Activity
     * @param type     AuthType
     * @param extra    Bundle
     */
    public void auth(final Activity activity, int type, Bundle extra) {
        // The extra Bundle is passed to the platform handler as given; the two-argument auth sends
        // an empty one instead.
        RiverAuthHandler.getInstance()
                .auth(activity, type, extra, this);
    }
}
