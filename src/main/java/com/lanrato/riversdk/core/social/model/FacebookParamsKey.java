package com.lanrato.riversdk.core.social.model;

/**
 * @describe Facebook 回调的 bundle 中携带数据的 key
 */
public class FacebookParamsKey {

    /** Facebook 用户 ID */
    public static final String KEY_FBID = "fbid";

    /** access token */
    public static final String KEY_ACCESS_TOKEN = "accessToken";

    /** accessToken 过期时间 */
    public static final String KEY_EXPIRES = "expiration";

    /** 用户已授权的权限集合 */
    public static final String KEY_PERMISSIONS = "permissions";

    /** 分享后的 postId */
    public static final String KEY_POSTID = "postId";

    /** 用户昵称 */
    public static final String KEY_NAME = "name";

    /** 用户头像 */
    public static final String KEY_PICTURE = "picture";

    /** 登录方式 */
    public static final String FB_LOGINBEHAVIOR = "FB_LOGINBEHAVIOR";

    /** 请求 ID */
    public static final String KEY_REQUESTID = "request";

    /** 好友 ID */
    public static final String KEY_FRIENDSID = "friendsId";

    /** 邀请 token */
    public static final String KEY_INVITE_TOKEN = "inviteToken";

    /**
     * Bundle key for a message value in Facebook callbacks.
     */
    public static final String KEY_MSG = "msg";

    /**
     * Bundle key for a business token value in Facebook callbacks.
     */
    public static final String KEY_BUSINESS_TOKEN = "businessToken";

}
