/*
 * Routes login calls to the AuthHandler registered for an AuthAction's platform. Each public
 * method first asks the AUTH checker whether the platform is usable, then takes the handler from
 * authHandlers and forwards the action's callback. For init and auth it also passes the platform's
 * config from PlatformInfo.platformConfigs. Callers reach one shared instance through getInstance.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.auth2.AuthAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.BaseComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

public class RiverAuthDispatcher extends BaseComponentHandler {
    private static final String TAG = "RiverAuthHandler";
    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile RiverAuthDispatcher instance = null;

    private RiverAuthDispatcher() {
    }

    public static RiverAuthDispatcher getInstance() {
        if (instance == null) {
            synchronized (RiverAuthDispatcher.class) {
                if (instance == null) {
                    instance = new RiverAuthDispatcher();
                }
            }
        }
        return instance;
    }

    public void init2(Context context, AuthAction action) {
        LogHelper.d(TAG, "init");
        // A null action or a platform the checker rejects is ignored, and no callback fires.
        if (action != null && checker(ComponentType.AUTH).checked(action.getPlatform())) {
            // The stored entry is cast to AuthHandler, so whatever is registered under this
            // platform must be one.
            AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
            PlatformInfo.PlatformConfig config = PlatformInfo.platformConfigs.get(action.getPlatform());
            handler.init(context, config, action.getCallback());
        }
    }

    public void auth2(Activity activity, int type, AuthAction action) {
        // Starts auth with an empty Bundle, so on this path handlers always get a non-null extras
        // argument.
        auth3(activity, type, new Bundle(), action);
    }

    public void auth3(Activity activity, int type, Bundle parm, AuthAction action) {
        LogHelper.d(TAG, "auth type=" + type);
        // An invalid activity returns before any callback fires, so the caller gets no result
        // here. Only a failed platform check reports a failure.
        if (action == null || !CommonUtils.isValidActivity(activity)) {
            return;
        }
        if (checker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler currentHandler = (AuthHandler) authHandlers.get(action.getPlatform());
            PlatformInfo.PlatformConfig config = PlatformInfo.platformConfigs.get(action.getPlatform());
            currentHandler.auth(activity, config, type, parm, action.getCallback());
        } else {
            if (action.getCallback() != null) {
                // A failed platform check reports code 0 with a generic message.
                action.getCallback().onFailure(0, "params error!!");
            }
        }
    }

    public void onActivityResult2(Activity activity, int requestCode, int resultCode, Intent data,AuthAction action) {
        LogHelper.d(TAG, "onActivityResult");
        if (action != null &&checker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void dispose2(Context context,AuthAction action) {
        LogHelper.d(TAG, "dispose");
        if (action != null &&checker(ComponentType.AUTH).checked(action.getPlatform())) {
            AuthHandler handler = (AuthHandler) authHandlers.get(action.getPlatform());
            handler.dispose(context);
        }
    }
}
