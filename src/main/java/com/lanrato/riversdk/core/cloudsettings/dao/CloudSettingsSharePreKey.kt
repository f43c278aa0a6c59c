/*
 * Defines the string keys that cloud-settings code uses, each key text identical to the name of
 * its constant. They sit in the companion object of an interface, so callers read them as
 * CloudSettingsSharePreKey.NAME without any instance. The interface declares no other members.
 */
package com.lanrato.riversdk.core.cloudsettings.dao

/**
 * The interface has no abstract members, so implementing it adds no behaviour; it serves only as a
 * namespace for the companion constants.
 */
interface CloudSettingsSharePreKey {
    companion object {
        /**
         * Each value repeats its constant's name. Renaming a constant while keeping its string
         * leaves existing data reachable, but editing the string itself loses anything keyed by
         * the old text.
         */
        const val RIVERSDK_SHOW_SDK_LOGO = "RIVERSDK_SHOW_SDK_LOGO"
        const val RIVERSDK_COLLECT_PPACTION = "RIVERSDK_COLLECT_PPACTION"
        const val RIVERSDK_THIRD_LOGIN_LIST = "RIVERSDK_THIRD_LOGIN_LIST"
        const val RIVERSDK_OPEN_PRODUCT_CACHE = "RIVERSDK_OPEN_PRODUCT_CACHE"
        const val RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME"
        const val RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME = "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME"
        const val RIVERSDK_OPEN_LOGIN_CACHE = "RIVERSDK_OPEN_LOGIN_CACHE"
        const val RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS = "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS"
        const val RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS = "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS"
        const val RIVERSDK_THIRD_SHARE_LIST = "RIVERSDK_THIRD_SHARE_LIST"
        const val RIVERSDK_OPEN_SDK_UPDATE = "RIVERSDK_OPEN_SDK_UPDATE"
        const val RIVERSDK_APP_LANGUAGE = "RIVERSDK_APP_LANGUAGE"
        const val RIVERSDK_PURCHASE_MODE = "RIVERSDK_PURCHASE_MODE"
        const val RIVERSDK_PLAYPOINTS_PRODUCTIDS = "RIVERSDK_PLAYPOINTS_PRODUCTIDS"
        const val RIVERSDK_GIFTCARD_PRODUCTIDS = "RIVERSDK_GIFTCARD_PRODUCTIDS"
        const val RIVERSDK_BRAND = "RIVERSDK_BRAND"
        const val RIVERSDK_BRAND_TLD = "RIVERSDK_BRAND_TLD"
        const val RIVERSDK_BRAND_SLD = "RIVERSDK_BRAND_SLD"
        const val FACEBOOK_LOGIN_TYPE = "FACEBOOK_LOGIN_TYPE"
        const val RIVERSDK_SDK_USE_PARAMS_ENCRYPT = "RIVERSDK_SDK_USE_PARAMS_ENCRYPT"
        const val RIVERSDK_PREREGISTER_PRODUCTID = "RIVERSDK_PREREGISTER_PRODUCTID"
        const val RIVERSDK_USER_MODE = "RIVERSDK_USER_MODE"
        const val RIVERSDK_SHOW_NOTIFICATION_DIALOG = "RIVERSDK_SHOW_NOTIFICATION_DIALOG"
        const val RIVERSDK_USERCENTER_TAG = "RIVERSDK_USERCENTER_TAG"
        const val RIVERSDK_SHOW_BILLING_ERROR_DIALOG = "RIVERSDK_SHOW_BILLING_ERROR_DIALOG"
        const val RIVERSDK_KOREA_AGE_LEVEL = "RIVERSDK_KOREA_AGE_LEVEL"
        const val RIVERSDK_SHOW_WELCOME_DIALOG = "RIVERSDK_SHOW_WELCOME_DIALOG"
        const val TWITTER_LOGIN_TYPE = "TWITTER_LOGIN_TYPE"
        const val TWITTER_SHARE_TYPE = "TWITTER_SHARE_TYPE"
        const val TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY"
        const val TWITTER_CONSUMER_SECRET = "TWITTER_CONSUMER_SECRET"

        /**
         * As const vals these are inlined into callers at compile time, so changing a value takes
         * effect only once those callers are recompiled.
         */
        const val RIVERSDK_SHOW_PRE_LOGIN_VIEW = "RIVERSDK_SHOW_PRE_LOGIN_VIEW"
        const val RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW = "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW"
    }
}
