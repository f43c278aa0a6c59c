/*
 * Holds an auth platform and a listener. Each step (init, auth, request with a bundle, activity
 * result and dispose) hands this object to RiverAuthDispatcher, with whatever platform and
 * listener are set at that moment. The setters return this, so calls can be chained.
 */
package com.lanrato.riversdk.auth2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.RiverAuthDispatcher;
import com.lanrato.riversdk.listener.AuthListener;

/**
 * 授权操作类
 */
public class AuthAction {
    public static final String TAG = "AuthAction";

    /**
     * Returned by getCallback; null until setAuthListener is called.
     */
    private AuthListener authListener;

    private PlatformInfo.Platform platform;

    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public AuthListener getCallback() {
        return authListener;
    }

    public void init(Context context) {
        RiverAuthDispatcher.getInstance().init2(context, this);
    }

    public AuthAction setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
        return this;
    }

    public void auth(Activity activity, int requestCode) {
        RiverAuthDispatcher.getInstance().auth2(activity, requestCode, this);
    }

    /**
     * Unlike auth, this also passes the caller's bundle to the dispatcher.
     */
    public void request(Activity activity, int requestCode, Bundle bundle) {
        RiverAuthDispatcher.getInstance().auth3(activity, requestCode, bundle, this);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverAuthDispatcher.getInstance().onActivityResult2(activity, requestCode, resultCode, data, this);
    }

    public void dispose(Context context) {
        RiverAuthDispatcher.getInstance().dispose2(context, this);
    }
}
