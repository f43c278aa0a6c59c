/*
 * One token key, with the same value as the LINE and Facebook token keys.
 */
package com.lanrato.riversdk.core.social.model;

public class NaverParamsKey {

    public static final String KEY_ACCESS_TOKEN = "accessToken";

}
