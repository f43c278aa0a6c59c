/*
 * Names of config resources: two for the platform version and the rest for Line and Naver
 * settings, all starting with "riversdk_".
 */
package com.lanrato.riversdk.core.constant;

public class SDKConfigResKey {
    public static final String SDK_VERSION_NAME = "riversdk_platform_version_name";
    public static final String SDK_VERSION_CODE = "riversdk_platform_version_code";

    // Line
    public static final String LINE_CHANNEL_ID = "riversdk_line_channel_id";

    // Naver
    public static final String NAVER_CLIENT_NAME = "riversdk_naver_client_name";
    /**
     * These names mix camelCase suffixes with snake_case ones, and each must match its resource
     * name exactly.
     */
    public static final String NAVER_CLIENT_ID = "riversdk_naver_clientId";
    public static final String NAVER_CLIENT_SECRET = "riversdk_naver_clientSecret";
    public static final String NAVER_CAFE_ID = "riversdk_naver_cafeId";
}
