/*
 * Holds a flat set of settings values and has no logic of its own. Every field is a nullable,
 * mutable constructor property, so callers must handle null for each one and can change values
 * after construction.
 */
package com.lanrato.riversdk.core.cloudsettings

/**
 * Flag-like and time-like values are typed as String rather than Boolean or a number, so callers
 * must parse them. Because this is a data class, equals, hashCode, copy and toString cover every
 * property. The two list fields can be null and can also hold null entries.
 */
data class RiverSDKSettings(
    var allowCloseLoginView: String?,
    var showSDKLogo: String?,
    var showBillingErrorDialog: String?,
    var openSDKUpdate: String?,
    var showNotificationDialog: String?,
    var userMode: String?,
    var appLanguage: String?,
    var thirdLoginList: List<String?>?,
    var thirdShareList: List<String?>?,
    var showPreLoginView: String?,
    var showWelcomeDialog: String?,
    var playPointsProductIds: String?,
    var giftCardProductIds: String?,
    var preRegisterProductId: String?,
    var koreaAgeLevel: String?,
    var brandTLD: String?,
    var brandSLD: String?,
    var userCenterTag: String?,
    var reportEventBlockUrlPaths: String?,
    var reportEventAllowUrlPaths: String?,
    var collectPPAction: String?,
    var purchaseMode: String?,
    var openProductCache: String?,
    var productMemoCacheExpiredTime: String?,
    var productFileCacheExpiredTime: String?,
    var sdkUseParamsEncrypt: String?
)
