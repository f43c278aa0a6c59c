/*
 * Names under which platform settings are looked up: Naver and Line client identifiers, a
 * game-services web OAuth id, and the platform version code and name; all but
 * gameServicesWebOauthIdKey carry the riversdk_ prefix.
 */
package com.lanrato.riversdk.core.constant;

public class PlatformConfigKeys {
    public static final String naverClientIdKey = "riversdk_naver_clientId";
    public static final String naverClientSecretKey = "riversdk_naver_clientSecret";
    public static final String naverClientNameKey = "riversdk_naver_client_name";
    public static final String naverCafeIdKey = "riversdk_naver_cafeId";
    public static final String gameServicesWebOauthIdKey = "game_services_web_oauth_id";
    public static final String lineChannelIdKey = "riversdk_line_channel_id";

    public static final String versionCodeKey = "riversdk_platform_version_code";
    public static final String versionNameKey = "riversdk_platform_version_name";
}
