/*
 * Contract for a third-party login button: its icon and name resources, the UserType it maps to,
 * and a login action that takes a typed result.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * 授权登录方式的接口
 *
 * */

public interface IAuthorizedLoginButton<T> {

    int getAuthorizedAppIconResId();

    int getAuthorizedAppNameId();

    UserType getLoginType();

    void login(Activity activity, T result);

}
