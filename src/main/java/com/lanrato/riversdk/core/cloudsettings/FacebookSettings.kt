package com.lanrato.riversdk.core.cloudsettings

/**
 * Facebook相关配置
 */
data class FacebookSettings(
    var fbAppId: String?,
    var clientToken: String?,
    var fbLoginType: Int
)
