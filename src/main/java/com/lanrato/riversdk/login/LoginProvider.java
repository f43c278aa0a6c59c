/*
 * Contract for a login back end: the SDK initialises it with an activity, and it signs in either
 * with a user type, uid and access token or with an account and password, reporting through a
 * RequestCallback. It also handles logout, account switching and binding, and receives activity
 * lifecycle events as an ActivityLifecycleListener.
 */
package com.lanrato.riversdk.login;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.lifecycle.ActivityLifecycleListener;

public interface LoginProvider extends ActivityLifecycleListener{
    void init(Activity activity);

    void login(Activity activity, UserType type, String uid, String accessToken, RequestCallback callback);

    void loginByAccount(Activity activity, String account, String password, RequestCallback callback);

    void logout(Activity activity);

    void switchAccount(Activity activity);

    void bindAccount(Activity activity);
}
