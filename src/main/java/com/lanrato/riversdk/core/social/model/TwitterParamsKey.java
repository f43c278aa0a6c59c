/*
 * Four login string keys, each value equal to its field name, with no behaviour.
 */
package com.lanrato.riversdk.core.social.model;

public class TwitterParamsKey {

    public static final String LOGIN_USERID = "LOGIN_USERID";

    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";

    public static final String LOGIN_SECRET = "LOGIN_SECRET";

    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
}
