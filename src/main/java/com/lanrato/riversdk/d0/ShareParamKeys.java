/*
 * String key names for social sharing and login data, such as post, friend, token, permission and
 * invite values. The accessToken and userId values match those in SessionKeys and UserAuthKeys.
 */
package com.lanrato.riversdk.d0;

/**
 * @ClassName: ShareParamKeys
 */

public class ShareParamKeys {
    public static final String POST_ID = "postId";
    public static final String REQUEST = "request";
    public static final String FRIENDS_ID = "friendsId";
    public static final String FBID = "fbid";
    public static final String NAME = "name";
    public static final String PICTURE = "picture";
    public static final String BUSINESS_TOKEN = "businessToken";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String PERMISSIONS = "permissions";
    public static final String USER_ID = "userId";
    public static final String EXPIRATION = "expiration";
    public static final String MSG = "msg";
    public static final String INVITE_TOKEN = "inviteToken";
    /**
     * The value is FB_LOGINBEHAVIOR, without the underscore between LOGIN and BEHAVIOR.
     */
    public static final String FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";
    public static final String FB_EXTEND_PERMISSIONS = "FB_EXTEND_PERMISSIONS";
}
