/*
 * Defines the per-platform login contract that RiverAuthDispatcher drives: setup through init,
 * login through auth with an action code, host activity results through onActivityResult, and
 * teardown through dispose.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.listener.AuthListener;

public abstract class AuthHandler implements ComponentHandler {
    public abstract void init(Context context, PlatformInfo.PlatformConfig platformConfig, AuthListener<Integer> callback);

    /**
     * 登录鉴权
     */
    public abstract void auth(Activity activity, PlatformInfo.PlatformConfig platformConfig, int action, AuthListener<Bundle> callback);

    /**
     * 登录鉴权
     */
    public abstract void auth(Activity activity, PlatformInfo.PlatformConfig platformConfig, int action, Bundle bundle, AuthListener<Bundle> callback);

    /**
     * The dispatcher passes the activity result on unfiltered, so matching the request code is
     * left to the implementation.
     */
    public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    public abstract void dispose(Context context);

}
