// Stand-in for Facebook's com.facebook.login.LoginBehavior: how the login would be shown; the stand-in login ignores it.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK,
    WEB_VIEW_ONLY
}
