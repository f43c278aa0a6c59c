/*
 * One token key; its value equals the Facebook and Naver token keys.
 */
package com.lanrato.riversdk.core.social.model;

public class LineParamsKey {

    public static final String KEY_ACCESS_TOKEN = "accessToken";
}
