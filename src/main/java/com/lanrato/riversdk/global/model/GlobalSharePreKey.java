package com.lanrato.riversdk.global.model;

import com.lanrato.riversdk.core.model.SharePreferenceKey;

/**
 * SharedPreferences key names used by the global SDK, added to those in SharePreferenceKey.
 */
public class GlobalSharePreKey extends SharePreferenceKey {
    /**
     * Each value equals its constant name, so renaming a value orphans data already saved under
     * the old key.
     */
    public static final String PREF_FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW";
    public static final String PREF_FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";
    public static final String PREF_FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";//URL地址
    public static final String PREF_DISPLAY_NAME = "PREF_DISPLAY_NAME";//用户展示的name
    public static final String PREF_USER_MODE = "PREF_USER_MODE";//用户登录类型

    public static final String PREF_SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE";//用户隐私

    public static final String PREF_FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";//第一次Migrate Code登录

    //google,facebook,twitter,line ,naver 绑定信息
    public static final String PREF_IS_BIND_GP = "PREF_IS_BIND_GP";//google绑定
    public static final String PREF_IS_BIND_FB = "PREF_IS_BIND_FB";//facebook绑定
    public static final String PREF_IS_BIND_TW = "PREF_IS_BIND_TW";//twitter绑定
    public static final String PREF_IS_BIND_LINE = "PREF_IS_BIND_LINE";//line绑定
    public static final String PREF_IS_BIND_NAVER = "PREF_IS_BIND_NAVER";//naver 绑定

    //google,facebook,twitter,line ,naver name
    public static final String PREF_GP_NAME = "PREF_GP_NAME";//google name
    public static final String PREF_FB_NAME = "PREF_FB_NAME";//facebook name
    public static final String PREF_TW_NAME = "PREF_TW_NAME";//twitter name
    public static final String PREF_LINE_NAME = "PREF_LINE_NAME";//line name
    public static final String PREF_NAVER_NAME = "PREF_NAVER_NAME";//naver name

    //google,facebook,twitter,line ,naver account
    public static final String PREF_GP_ACCOUNT = "PREF_GP_ACCOUNT";//google Account
    public static final String PREF_FB_ACCOUNT = "PREF_FB_ACCOUNT";//facebook Account
    public static final String PREF_TW_ACCOUNT = "PREF_TW_ACCOUNT";//twitter account
    public static final String PREF_LINE_ACCOUNT = "PREF_LINE_ACCOUNT";//line account
    public static final String PREF_NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT";//naver account

    /**
     * Kept separate from PREF_SHOW_PRIVACY_RULE.
     */
    public static final String PREF_AGREEMENT_STATE = "PREF_AGREEMENT_STATE";//用户是否已经同意协议
}
