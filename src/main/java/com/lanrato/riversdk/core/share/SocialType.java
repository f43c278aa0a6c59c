/*
 * Lists the social platforms the share code routes by, and converts each to and from its lowercase
 * string name. The two methods are inverses for every constant.
 */
package com.lanrato.riversdk.core.share;

public enum SocialType {
    /**
     * Messenger
     */
    MESSENGER_TYPE,

    /**
     * Line
     */
    LINE_TYPE,

    /**
     * Facebook
     */
    FACEBOOK_TYPE,

    /**
     * Twitter
     */
    TWITTER_TYPE,

    /**
     * kakao
     */
    KAKAO_TYPE,

    /**
     * vk
     */
    VK_TYPE,

    /**
     * naver
     */
    Naver_TYPE,

    /**
     * System share
     */
    SYSTEM_TYPE;

    //相当于是字符串转化成类型
    public static SocialType toSocialType(String type) {
        // Matching is exact and case-sensitive: "twitter" gives TWITTER_TYPE, but "Twitter" or any
        // unknown name gives null. A null argument throws NullPointerException from the string
        // switch.
        switch (type) {
            case "messenger":
                return MESSENGER_TYPE;
            case "line":
                return LINE_TYPE;
            case "facebook":
                return FACEBOOK_TYPE;
            case "twitter":
                return TWITTER_TYPE;
            case "kakao":
                return KAKAO_TYPE;
            case "vk":
                return VK_TYPE;
            case "naver":
                return Naver_TYPE;
            case "system":
                return SYSTEM_TYPE;
        }

        return null;
    }

    //相当于类型转化成字符串了
    public String getSimpleName() {
        // Returns the same strings toSocialType accepts, so Naver_TYPE gives "naver". Every
        // constant has a case, so the trailing null return is reached by none of them.
        switch (this) {
            case MESSENGER_TYPE:
                return "messenger";
            case LINE_TYPE:
                return "line";
            case FACEBOOK_TYPE:
                return "facebook";
            case TWITTER_TYPE:
                return "twitter";
            case KAKAO_TYPE:
                return "kakao";
            case VK_TYPE:
                return "vk";
            case Naver_TYPE:
                return "naver";
            case SYSTEM_TYPE:
                return "system";
        }
        return null;
    }
}
