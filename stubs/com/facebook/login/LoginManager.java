// Stand-in for Facebook's com.facebook.login.LoginManager: a login succeeds at once with a token made from the app id and the requested permissions; no dialog, no network.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

public class LoginManager {

    /**
     * Tokens of the stand-in login last 60 days, like a long-lived Facebook token.
     */
    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static volatile LoginManager instance;

    private FacebookCallback<LoginResult> callback;
    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public LoginBehavior getLoginBehavior() {
        return loginBehavior;
    }

    /**
     * Like the real manager, one callback at a time: a new registration replaces the old one.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Grants the requested permissions on top of those of a current token. The token is
     * "fb.{appId}.{permissions sorted, comma separated}"; the user id is made from the app id.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> listener = callback;
        String appId = FacebookSdk.getApplicationId();
        if (appId == null || appId.isEmpty()) {
            if (listener != null) {
                listener.onError(new FacebookException("No Facebook application id: set the meta-data com.facebook.sdk.ApplicationId"));
            }
            return;
        }
        Set<String> granted = new TreeSet<>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired()) {
            granted.addAll(current.getPermissions());
        }
        if (permissions != null) {
            granted.addAll(permissions);
        }
        String userId = String.valueOf(Math.abs((long) appId.hashCode()));
        String token = "fb." + appId + "." + String.join(",", granted);
        AccessToken accessToken = new AccessToken(token, appId, userId, granted,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        AccessToken.setCurrentAccessToken(accessToken);
        if (listener != null) {
            listener.onSuccess(new LoginResult(accessToken, new HashSet<>(granted)));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
