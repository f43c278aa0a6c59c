/*
 * Keeps one shared instance that sends authorization calls to the handler registered for a
 * platform. The platform comes from the AuthAction most recently stored by init or auth.
 * onActivityResult and dispose reuse that stored action, so they do nothing until one of those
 * calls has stored a non-null action. Each call first asks the AUTH component config whether the
 * platform is checked. Only then does it fetch the platform's handler from AUTH_HANDLER_MAP and
 * pass it the matching PlatformInfo.platformConfigs entry.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.RiverComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.actions.AuthAction;

import java.lang.ref.WeakReference;

/**
 * 获取授权的 handler<br/>
 * 负责根据配置信息路由对应的平台
 */
public class RiverAuthHandler extends RiverComponentHandler {

    private static final String TAG = "RiverAuthHandler";
    /**
     * volatile makes the double-checked locking below work: a thread that sees a non-null value
     * also sees the fully constructed object.
     */
    private static volatile RiverAuthHandler instance = null;

    /**
     * Shared across every call and replaced by each accepted init or auth, so a later auth for
     * another platform also redirects onActivityResult and dispose.
     */
    private AuthAction authAction;

    /***
     * 获取单例
     * @return RiverAuthHandler
     */
    public static RiverAuthHandler getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (RiverAuthHandler.class) {
                if (instance == null) {
                    instance = new RiverAuthHandler();
                }
            }
        }
        return instance;
    }

    /***
     * 为了单例的生成
     */
    private RiverAuthHandler() {
    }

    /**
     * 初始化
     *
     * @param context    Context
     * @param authAction 初始化回调
     */
    public void init(Context context, AuthAction authAction) {
        LogHelper.d(TAG, "init");
        // A null action returns early and leaves any previously stored action in place.
        if (authAction == null) {
            return;
        } else {
            this.authAction = authAction;
        }

        // 判断平台是否已经被开启
        if (getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.init(context, PlatformInfo.platformConfigs.get(authAction.getPlatform()), authAction.getAuthListener());
        }
    }

    /**
     * 发起授权请求
     *
     * @param activity   Activity
     * @param type       授权类型
     * @param authAction 授权回调
     */
    public void auth(final Activity activity, int type, AuthAction authAction) {
        // Supplies an empty Bundle so the handler always receives a non-null extra.
        auth(activity, type, new Bundle(), authAction);
    }

    /**
     * 使用特定方式发起授权请求
     *
     * @param activity   Activity
     * @param type       授权类型
     * @param extra      参数
     * @param authAction 授权回调
     */
    public void auth(Activity activity, int type, Bundle extra, AuthAction authAction) {
        LogHelper.d(TAG, "auth type=" + type);
        if (authAction == null) {
            return;
        }
        // 检验Activity
        if (!CommonUtils.isValidActivity(activity)) {
            // Returns without storing the action and without notifying the listener, so the caller
            // gets no callback for an invalid activity.
            return;
        }
        // Stored only after both checks pass, so rejected calls do not change which platform later
        // results are sent to.
        this.authAction = authAction;
        final WeakReference<Activity> hostActivity = new WeakReference<>(activity);
        if (getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.auth(hostActivity.get(), PlatformInfo.platformConfigs.get(authAction.getPlatform()), type, extra, authAction.getAuthListener());
        } else if (authAction.getAuthListener() != null) {
            // A platform that is not checked is reported as failure code 0, but only when a
            // listener is set; otherwise the call ends silently.
            authAction.getAuthListener().onFailure(0, "params error!!");
        }
    }

    /**
     * 授权结果的处理
     *
     * @param activity    Activity
     * @param requestCode int
     * @param resultCode  int
     * @param data        Intent
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        if (authAction == null) {
            return;
        }
        // The handler is chosen by the stored action's platform, not by requestCode, so results go
        // to whichever platform was used last.
        if (getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 释放资源
     *
     * @param context Context
     */
    public void dispose(Context context) {
        LogHelper.d(TAG, "dispose");
        if (authAction == null) {
            return;
        }
        if (getConfigHelper(ComponentType.AUTH).checked(authAction.getPlatform())) {
            AuthHandler authHandler = (AuthHandler) AUTH_HANDLER_MAP.get(authAction.getPlatform());
            authHandler.dispose(context);
        }
    }
}
