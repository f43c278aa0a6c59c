/*
 * Holds string codes that name login methods, one public static final constant each; compare
 * against these constants, since a value does not always match its name: FACEBOOK is "fb" and
 * TWITTER is "tw".
 */
package com.lanrato.riversdk.core.model;

public class LoginTypeKeys {

    public static final String FACEBOOK = "fb";

    public static final String TWITTER = "tw";

    public static final String GOOGLE = "google";

    public static final String GOOGLE_GAME = "google_game";

    public static final String HUAWEI = "huawei";

    public static final String MAC = "mac";

    public static final String MIGRATE_CODE = "migrate_code";

    public static final String NAVER = "naver";

    public static final String LINE = "line";

    public static final String DMM = "dmm";

    public static final String VK = "vk";

    public static final String TOKEN = "token";

    public static final String AUTO_LOGIN = "auto_login";

}
