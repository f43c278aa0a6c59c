/*
 * String key names for login data: token, secret, user id and username.
 */
package com.lanrato.riversdk.d0;

/**
 * @ClassName: LoginKeys
 */

public class LoginKeys {
    /** 登录的Token */
    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_SECRET = "LOGIN_SECRET";
    /**
     * The stored value is LOGIN_USERID, without the underscore in the constant's name.
     */
    public static final String LOGIN_USER_ID = "LOGIN_USERID";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";

}
