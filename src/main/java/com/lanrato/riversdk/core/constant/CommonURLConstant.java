/*
 * Fixed strings for server requests. Most are relative paths for time sync, social features
 * (share, like, invite, rewards, gifts, friend list) and in-game sharing. Each in-game share
 * target has a content path and a matching reward path. MTECHBOSS_HOST is a full base address
 * ending in a slash. UPLOAD_AD_PARAMS is a query string with no leading slash that can follow it
 * directly.
 */
package com.lanrato.riversdk.core.constant;

public class CommonURLConstant {

    /**
     * Holds a bare segment with no trailing slash, unlike MTECHBOSS_HOST, so joining anything
     * after it needs its own separator.
     */
    public static final String AC_URL = "sdk";

    // 服务器对时
    public static final String REQUEST_SERVER_TIMESTAMP_URL = "common/time";

    // MTechBoss
    public static final String MTECHBOSS_HOST = "http://stats.sdkhost.example/";

    // 上传广告参数
    public static final String UPLOAD_AD_PARAMS = "index.php?c=gameParams-checkParams&a=receiveParams";

    // social
    // 社交平台 basic
    public static final String REQUEST_SERVER_SOCIAL_INIT = "social/basic";
    // 社交平台 分享
    public static final String REQUEST_SERVER_SOCIAL_SHARE_CONTENT = "social/share_content";
    // 我的分享信息
    public static final String REQUEST_SERVER_GET_SHARE = "social/share";
    // 点赞
    public static final String REQUEST_SERVER_RECEIVE_LIKE = "social/like";
    // 邀请好友
    public static final String REQUEST_SERVER_INVITE_FRIEND = "social/invite";
    // 请求奖励列表
    public static final String REQUEST_SERVER_GET_REWARD_LIST = "social/reward_list";
    // 领取奖励
    public static final String REQUEST_SERVER_GET_REWARD = "social/reward";
    // 领取礼品
    public static final String REQUEST_SERVER_RECEIVE_GIFT = "social/receivegift";
    // 送出礼品
    public static final String REQUEST_SERVER_SEND_GIFT = "social/sendgift";
    // 初始化状态
    public static final String REQUEST_SERVER_INIT_STATUS = "social/initstatus";
    // 返回用户的奖励记录
    public static final String REQUEST_SERVER_GET_REWARD_RECORD = "social/reward_record";
    // 拉取好友列表
    public static final String REQUEST_SERVER_GET_FRIEND_LIST = "social/getfriendlist";


    // 游戏内分享,向server请求分享内容
    public static final String REQUEST_INGAME_SHARE_CONTENT_URL = "ingame/get_share_content";
    // 游戏内分享,向server请求分享奖励
    public static final String REQUEST_INGAME_SHARE_REWARD_URL = "ingame/get_share_reward";

    // 游戏内分享,向server请求Twitter分享内容
    public static final String REQUEST_TWITTER_INGAME_SHARE_CONTENT_URL = "ingame/get_twitter_content";
    // 游戏内分享,向server请求Twitter分享奖励
    public static final String REQUEST_TWITTER_INGAME_SHARE_REWARD_URL = "ingame/get_twitter_reward";

    // 游戏内分享,向server请求Kakao分享内容
    public static final String REQUEST_KAKAO_INGAME_SHARE_CONTENT_URL = "ingame/get_kakao_content";
    // 游戏内分享,向server请求Kakao分享奖励
    public static final String REQUEST_KAKAO_INGAME_SHARE_REWARD_URL = "ingame/get_kakao_reward";
}
