/*
 * Short string codes for each login source: Google, Facebook, Twitter, Naver, Line, Huawei, a
 * migration code and a direct "mac" login.
 */
package com.lanrato.riversdk.core.model;

/**
 * @Description: 第三方平台关键字
 */

public class LoginThridPlatform {
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "fb";
    public static final String TWITTER = "tw";
    public static final String NAVER = "naver";
    public static final String MIGRATE_CODE = "migrate_code";//迁移码
    public static final String LINE = "line";
    //华为渠道登录用
    public static final String HUAWEI = "huawei";
    public static final String DIRECT_LOGIN = "mac";
}
