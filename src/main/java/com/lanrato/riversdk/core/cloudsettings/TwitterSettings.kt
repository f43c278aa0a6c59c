package com.lanrato.riversdk.core.cloudsettings

/**
 * Twitter相关配置
 */
data class TwitterSettings(
    var consumerKey: String?,
    var consumerSecret: String?,
    var isTwitterShareBySystem: Int,
    var twLoginType: Int
)
