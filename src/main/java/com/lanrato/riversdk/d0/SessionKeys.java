package com.lanrato.riversdk.d0;

/**
 * @ClassName: SessionKeys
 */

public class SessionKeys {
    /** 用户账号Token */
    public static final String ACCESS_TOKEN = "accessToken";
    /** 用户SDK id */
    public static final String USER_ID = "userId";
}
