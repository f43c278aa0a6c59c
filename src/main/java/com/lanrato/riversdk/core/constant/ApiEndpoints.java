/*
 * Holds the relative request paths for time, sharing, social, upload, init, dialog, app-score and
 * serial-exchange calls, plus two absolute base addresses and the scheme, separator and domain
 * fragments from which a host string can be put together. Every field is an interface constant, so
 * it is implicitly public static final; as a compile-time String it is copied into each class that
 * reads it, so a changed value takes effect only once those callers are recompiled.
 */
package com.lanrato.riversdk.core.constant;

public interface ApiEndpoints {
    /**
     * None of the paths from here down to serialExchangeAwardPath starts with a slash, so each
     * needs a base that already ends in one; "common/time" after a base ending in "/" gives
     * exactly one separator.
     */
    String commonTimePath = "common/time";
    String shareContentPath = "ingame/get_share_content";
    String shareRewardPath = "ingame/get_share_reward";
    String kakaoContentPath = "ingame/get_kakao_content";
    String kakaoRewardPath = "ingame/get_kakao_reward";
    String twitterContentPath = "ingame/get_twitter_content";
    String twitterRewardPath = "ingame/get_twitter_reward";
    String socialBasicPath = "social/basic";
    String socialShareContentPath = "social/share_content";
    String socialFriendListPath = "social/getfriendlist";
    String socialRewardListPath = "social/reward_list";
    String socialRewardRecordPath = "social/reward_record";
    String socialRewardPath = "social/reward";
    String socialInitStatusPath = "social/initstatus";
    String socialSendGiftPath = "social/sendgift";
    String socialReceiveGiftPath = "social/receivegift";
    String socialLikePath = "social/like";
    String socialSharePath = "social/share";
    String socialInvitePath = "social/invite";

    String sdkPathSegment = "sdk";
    /**
     * The only absolute address in this block, and it ends in a slash, so createUploadPath,
     * uploadPartPath and resumeUploadPath can be appended to it with no separator of their own.
     */
    String logCenterUrl = "https://log-collector.example/sdkLog/";
    String createUploadPath = "createUpload";
    String uploadPartPath = "uploadPart";
    String resumeUploadPath = "resumeUpload";

    String sdkInitPath = "sdkInit";
    String appScoreBasicPath = "appScore/basic";
    String appScoreCollectPath = "appScore/collectData";
    String sdkInitEnterServerPath = "sdkInit/enterServer";
    String sdkDialogInfoPath = "sdkDialog/getInfo";
    String sdkDialogCallbackPath = "sdkDialog/showCallback";
    String sdkInitReservePath = "sdkInit/reserveDomain";
    String serialExchangeAwardPath = "serial_exchange/getAwardSdk";

    /**
     * Uses plain http, unlike httpsScheme below; the trailing slash lets gameParamsCheckPath be
     * appended as is.
     */
    String paramsCheckBaseUrl = "http://params-check.example/";
    /**
     * Complete only after paramsCheckBaseUrl.
     */
    String gameParamsCheckPath = "index.php?c=gameParams-checkParams&a=receiveParams";

    String httpsScheme = "https://";
    String dotSeparator = ".";
    String slashSeparator = "/";
    String comDomain = "com";
    String cnDomain = "cn";
    String vnDomain = "vn";
    String wwwPrefix = "www";
}
