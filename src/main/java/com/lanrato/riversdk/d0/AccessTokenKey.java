package com.lanrato.riversdk.d0;

/**
 * @ClassName: AccessTokenKey
 */

public class AccessTokenKey {

    /** 用户账号Token */
    public static final String ACCESS_TOKEN = "accessToken";
}
