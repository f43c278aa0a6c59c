/*
 * Constant key strings, each being "PREF_" plus its constant name without the _KEY suffix, added
 * to the core PrefKeys keys it extends so that one type exposes both sets.
 */
package com.lanrato.riversdk.global.model;

/**
 * If a name here matches one in the core PrefKeys, this constant hides the inherited one for code
 * that uses this interface.
 */
public interface PrefKeys extends com.lanrato.riversdk.core.model.PrefKeys {
    /**
     * This account key sits apart from TW_NAME_KEY and IS_BIND_TW_KEY below, and the order of the
     * constants has no effect.
     */
    public static final String TW_ACCOUNT_KEY = "PREF_TW_ACCOUNT";

    /**
     * Platforms with accounts use three keys each: a bind flag, a name and an account.
     */
    public static final String IS_BIND_LINE_KEY = "PREF_IS_BIND_LINE";
    public static final String LINE_NAME_KEY = "PREF_LINE_NAME";
    public static final String LINE_ACCOUNT_KEY = "PREF_LINE_ACCOUNT";
    public static final String IS_BIND_NAVER_KEY = "PREF_IS_BIND_NAVER";
    public static final String NAVER_NAME_KEY = "PREF_NAVER_NAME";
    public static final String NAVER_ACCOUNT_KEY = "PREF_NAVER_ACCOUNT";
    public static final String IS_BIND_HUAWEI_KEY = "PREF_IS_BIND_HUAWEI";
    public static final String HUAWEI_NAME_KEY = "PREF_HUAWEI_NAME";
    public static final String HUAWEI_ACCOUNT_KEY = "PREF_HUAWEI_ACCOUNT";

    public static final String IS_BIND_VK_KEY = "PREF_IS_BIND_VK";
    public static final String VK_NAME_KEY = "PREF_VK_NAME";
    public static final String VK_ACCOUNT_KEY = "PREF_VK_ACCOUNT";
    /**
     * PGS has only a bind flag, and email and phone below have a flag and a name but no account
     * key.
     */
    public static final String IS_BIND_PGS_KEY = "PREF_IS_BIND_PGS";
    public static final String IS_BIND_EMAIL_KEY = "PREF_IS_BIND_EMAIL";
    public static final String EMAIL_NAME_KEY = "PREF_EMAIL_NAME";
    public static final String IS_BIND_PHONE_KEY = "PREF_IS_BIND_PHONE";
    public static final String PHONE_NAME_KEY = "PREF_PHONE_NAME";
    public static final String IS_BIND_THIRD_KEY = "PREF_IS_BIND_THIRD";
    public static final String FIRST_MIGRATE_CODE_LOGIN_KEY = "PREF_FIRST_MIGRATE_CODE_LOGIN";
    public static final String AGREEMENT_STATE_KEY = "PREF_AGREEMENT_STATE";
    public static final String DMA_AGREEMENT_STATE_KEY = "PREF_DMA_AGREEMENT_STATE";
    public static final String USER_MODE_KEY = "PREF_USER_MODE";
    public static final String DISPLAY_NAME_KEY = "PREF_DISPLAY_NAME";
    public static final String FLOAT_VIEW_URL_KEY = "PREF_FLOAT_VIEW_URL";
    public static final String FLOAT_VIEW_FUN_INFO_KEY = "PREF_FLOAT_VIEW_FUN_INFO";
    public static final String FLOATVIEW_NEVER_SHOW_KEY = "PREF_FLOATVIEW_NEVER_SHOW";
    public static final String FLOAT_VIEW_SHOW_STATUS_KEY = "PREF_FLOAT_VIEW_SHOW_STATUS";
    public static final String SHOW_PRIVACY_RULE_KEY = "PREF_SHOW_PRIVACY_RULE";
    public static final String SHOW_AGE_CLASSIFICATION_DIALOG_KEY = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";

    public static final String IS_BIND_GP_KEY = "PREF_IS_BIND_GP";
    public static final String GP_NAME_KEY = "PREF_GP_NAME";
    public static final String GP_ACCOUNT_KEY = "PREF_GP_ACCOUNT";
    public static final String IS_BIND_FB_KEY = "PREF_IS_BIND_FB";
    public static final String FB_NAME_KEY = "PREF_FB_NAME";
    public static final String FB_ACCOUNT_KEY = "PREF_FB_ACCOUNT";
    public static final String IS_BIND_TW_KEY = "PREF_IS_BIND_TW";
    public static final String TW_NAME_KEY = "PREF_TW_NAME";

}
