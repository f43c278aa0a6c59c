/*
 * Four string constants whose values equal their field names, naming Kakao entries; no logic.
 */
package com.lanrato.riversdk.core.social.model;

/**
 * @describe Kakao 参数的 key
 */
public class KakaoParamsKey {

    public static final String TEMPLATEMSG = "TEMPLATEMSG";

    public static final String RESOURCE_URL = "RESOURCE_URL";

    public static final String WARNINGMSG = "WARNINGMSG";

    public static final String ARGUMENTMSG = "ARGUMENTMSG";

}
