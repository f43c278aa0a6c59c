/*
 * Fetches cloud-controlled settings from a server, checks the signature on the reply, stores the
 * values in one preference store, and gives typed readers for them. init signs the request with a
 * hash of the secret key, encrypted device id, game code and timestamp, then submits it through
 * NetRequestManager. On success, handleCloudSettings parses the reply's "data" string and verifies
 * its "_sign" field. It then collects the Twitter, Facebook and SDK values into a single Bundle
 * and writes it through prefUtil. The getters read the same key names back, so a key written in a
 * save function must match the name read in the matching getter.
 */
package com.lanrato.riversdk.core.cloudsettings

import android.content.Context
import android.os.Bundle
import com.lanrato.riversdk.common.encrypt.DigestUtils
import com.lanrato.riversdk.common.encrypt.UrlParamsBuilder
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.callback.ResultCallback
import com.lanrato.riversdk.core.cloudsettings.dao.CloudSettingsPrefUtils
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SharePrefUtil
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.net.NetRequestManager
import com.lanrato.riversdk.core.net.NetRequestMessage
import org.json.JSONObject

/**
 * Sdk云控设置
 */
object SDKCloudSettingsMgr {

    private const val TAG = "SDKCloudSettingsMgr"

    /**
     * The one store shared by the writer (handleCloudSettings) and every getter; since this is an
     * object, all callers see the same instance.
     */
    private val prefUtil: SharePrefUtil = CloudSettingsPrefUtils()

    fun init(context: Context, url: String) {

        LogHelper.d(TAG, "init context=$context url=$url")

        // The timestamp is sent as a parameter and also goes into the signature, which ties each
        // signature to one request time.
        val timeStamp: String = CommonUtils.getCurrentTimestamp()

        val gameCode: String =
            SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey: String =
            SDKInformation.getInstance().configMap.getStringData("SECRETKEY")

        // The signed string is secretKey, then encrypted device id, then gameCode, then timeStamp,
        // joined with no separators; changing this order changes the hash, so the receiver must
        // build the same string.
        val sourceSign: String =
            secretKey + SDKInformation.getInstance()
                .encryptedDeviceId + gameCode + timeStamp
        val sign: String = DigestUtils.hash(sourceSign)

        // The constructor argument only sizes the Bundle at the start; four entries are put below.
        val paramBundle: Bundle =
            Bundle(5)
        paramBundle.putString(
            "gameId",
            SDKInformation.getInstance().configMap
                .getStringData("PRODUCTID")
        )
        paramBundle.putString("gameCode", gameCode)
        paramBundle.putString("timeStamp", timeStamp)
        paramBundle.putString("sign", sign)

        NetRequestManager.getInstance().submit(
            NetRequestMessage.obtain().apply {

                this.context = context
                // Allows up to 3 retries; when a retry happens is decided by NetRequestManager.
                maxRetryTimes = 3
                this.url = url
                requestParams = RequestEntity.obtain(paramBundle)
                // The callback captures secretKey, so the reply is verified with the same key that
                // signed the request.
                callback = object : ResultCallback<JSONObject> {

                    override fun callbackSuccess(result: JSONObject?) {

                        LogHelper.d(TAG, "InitCloudSettingsCallback onSuccess")

                        // 处理云控配置
                        if (result != null) {
                            // A null result is skipped, and nothing is written to the store in
                            // that case.
                            handleCloudSettings(context, result, secretKey)
                        }
                    }

                    override fun callbackError(e: String?) {
                        // Failure is only logged; the store is not touched, so earlier saved
                        // values stay readable.
                        LogHelper.e(TAG, "InitCloudSettingsCallback onFail $e")
                    }
                }
            }
        )

    }

    /**
     * 获取Twitter相关配置
     *
     */
    fun getTwitterSettings(context: Context?): TwitterSettings {

        // Reads the four keys that saveTwitterSettings writes; when a key is absent, the defaults
        // passed here (empty string, or 0 for the share type) go to prefUtil.
        val consumerKey = prefUtil.getString(
            context,
            "TWITTER_CONSUMER_KEY",
            ""
        )
        val secret = prefUtil.getString(
            context,
            "TWITTER_CONSUMER_SECRET",
            ""
        )
        val loginType = prefUtil.getString(
            context,
            "TWITTER_LOGIN_TYPE",
            ""
        )
        // Read with getInt because saveTwitterSettings stores this key with putInt, unlike the
        // other Twitter keys, which are strings.
        val shareType = prefUtil.getInt(
            context,
            "TWITTER_SHARE_TYPE",
            0
        )

        // The login type is kept as a string and parsed here: "2" gives 2 and "" gives 1. A
        // non-numeric value such as "x" makes Integer.parseInt throw NumberFormatException.
        return TwitterSettings(
            consumerKey,
            secret,
            shareType,
            if (loginType.isNotEmpty()) Integer.parseInt(loginType) else 1
        )
    }

    /**
     * 获取Facebook相关配置
     *
     */
    fun getFacebookSettings(context: Context?): FacebookSettings {

        // Only the login type is read for Facebook; no other Facebook key is stored by
        // saveFBSettings.
        val loginType = prefUtil.getString(
            context,
            "FACEBOOK_LOGIN_TYPE",
            ""
        )

        // The first two constructor arguments are always empty strings. The login type uses the
        // same rule as Twitter: empty gives 1, otherwise parseInt.
        return FacebookSettings(
            "",
            "",
            if (loginType.isNotEmpty()) Integer.parseInt(loginType) else 1
        )
    }

    /**
     * 获取SDK相关配置属性
     * @param context
     */
    fun getRiverSDKSettings(context: Context?): RiverSDKSettings {

        // Every SDK value is read as a raw string with an empty default. Apart from the two lists,
        // nothing is parsed here, so callers must interpret flags, times and id lists themselves.
        val thirdLoginString = getStringSettings(
            context,
            "RIVERSDK_THIRD_LOGIN_LIST",
            ""
        )
        val thirdShareLoginString = getStringSettings(
            context,
            "RIVERSDK_THIRD_SHARE_LIST",
            ""
        )
        val userMode = getStringSettings(
            context,
            "RIVERSDK_USER_MODE",
            ""
        )
        val appLanguage = getStringSettings(
            context,
            "RIVERSDK_APP_LANGUAGE",
            ""
        )
        // Checking for empty first avoids a one-element list: "".split(",") gives [""]. "a,b"
        // gives ["a","b"], and a trailing comma as in "a," gives ["a",""].
        val thirdLoginList: MutableList<String> =
            if (thirdLoginString.isEmpty()) ArrayList() else thirdLoginString.split(",").toMutableList()
        val thirdShareLoginList: MutableList<String> =
            if (thirdShareLoginString.isEmpty()) ArrayList() else thirdShareLoginString.split(",").toMutableList()

        val showSdkLogo = getStringSettings(
            context,
            "RIVERSDK_SHOW_SDK_LOGO",
            ""
        )
        val showWelcomeDialog = getStringSettings(
            context,
            "RIVERSDK_SHOW_WELCOME_DIALOG",
            ""
        )
        val showBillingErrorDialog = getStringSettings(
            context,
            "RIVERSDK_SHOW_BILLING_ERROR_DIALOG",
            ""
        )
        val showKoreanPreLoginView = getStringSettings(
            context,
            "RIVERSDK_SHOW_PRE_LOGIN_VIEW",
            ""
        )
        val openSDKUpdate = getStringSettings(
            context,
            "RIVERSDK_OPEN_SDK_UPDATE",
            ""
        )
        val playPointsProductIds = getStringSettings(
            context,
            "RIVERSDK_PLAYPOINTS_PRODUCTIDS",
            ""
        )
        val preRegisterProductId = getStringSettings(
            context,
            "RIVERSDK_PREREGISTER_PRODUCTID",
            ""
        )
        val giftCardProductIds = getStringSettings(
            context,
            "RIVERSDK_GIFTCARD_PRODUCTIDS",
            ""
        )
        val userCenterTag = getStringSettings(
            context,
            "RIVERSDK_USERCENTER_TAG",
            ""
        )
        val koreaAgeLevel = getStringSettings(
            context,
            "RIVERSDK_KOREA_AGE_LEVEL",
            ""
        )
        val allowCloseLoginView = getStringSettings(
            context,
            "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW",
            ""
        )
        val brandSLD = getStringSettings(
            context,
            "RIVERSDK_BRAND_SLD",
            ""
        )
        val brandTLD = getStringSettings(
            context,
            "RIVERSDK_BRAND_TLD",
            ""
        )
        val showNotificationDialog = getStringSettings(
            context,
            "RIVERSDK_SHOW_NOTIFICATION_DIALOG",
            ""
        )
        val netReportAllowPathList = getStringSettings(
            context,
            "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS",
            ""
        )
        val netReportBlockPathList = getStringSettings(
            context,
            "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS",
            ""
        )
        val collectPPAction = getStringSettings(
            context,
            "RIVERSDK_COLLECT_PPACTION",
            ""
        )
        val openProductCache = getStringSettings(
            context,
            "RIVERSDK_OPEN_PRODUCT_CACHE",
            ""
        )
        val productMemeCacheExpiredTime = getStringSettings(
            context,
            "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
            ""
        )
        val productFileCacheExpiredTime = getStringSettings(
            context,
            "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME",
            ""
        )
        val sdkUseParamsEncrypt = getStringSettings(context, "RIVERSDK_SDK_USE_PARAMS_ENCRYPT", "")
        val purchaseMode = getStringSettings(context, "RIVERSDK_PURCHASE_MODE", "")

        // Arguments are positional, so their order must match RiverSDKSettings's parameter order.
        // Because most are Strings, swapping two of them would still compile.
        return RiverSDKSettings(
            allowCloseLoginView,
            showSdkLogo,
            showBillingErrorDialog,
            openSDKUpdate,
            showNotificationDialog,
            userMode,
            appLanguage,
            thirdLoginList,
            thirdShareLoginList,
            showKoreanPreLoginView,
            showWelcomeDialog,
            playPointsProductIds,
            giftCardProductIds,
            preRegisterProductId,
            koreaAgeLevel,
            brandTLD,
            brandSLD,
            userCenterTag,
            netReportBlockPathList,
            netReportAllowPathList,
            collectPPAction,
            purchaseMode,
            openProductCache,
            productMemeCacheExpiredTime,
            productFileCacheExpiredTime,
            sdkUseParamsEncrypt
        )
    }

    /**
     * 获取配置的字符串类型信息
     * @param context
     */
    fun getStringSettings(context: Context?, key: String, defaultVal: String?): String {
        // A public pass-through to prefUtil, so other code can read any stored key by name with
        // its own default.
        return prefUtil.getString(context, key, defaultVal)
    }

    private fun handleCloudSettings(context: Context, result: JSONObject, secretKey: String) {

        // getString throws JSONException if "data" is missing. The payload is a JSON text inside a
        // string, for example "{\"showSDKLogo\":\"1\",\"_sign\":\"...\"}", and it is parsed on the
        // next lines.
        val data = result.getString("data")
        if (data.isEmpty()) {
            LogHelper.w(TAG, "handleCloudSettings init data is null")
            return
        }
        // Throws JSONException if the string is not a JSON object.
        val dataJson = JSONObject(data)

        // The signature check runs before anything is written, so a reply that fails it leaves the
        // store unchanged.
        if (!isValidResponse(dataJson, secretKey)) {
            LogHelper.w(TAG, "handleCloudSettings dataJson is invalid!")
            return
        }

        val bundle: Bundle =
            Bundle()

        // All three savers read from the same flat dataJson and fill one Bundle; their key sets do
        // not overlap, so their order does not matter.
        saveTwitterSettings(dataJson, bundle)
        saveFBSettings(dataJson, bundle)
        saveSdkSettings(dataJson, bundle)
        // All cloud values reach the store in this single call.
        prefUtil.setBundle(context, bundle)
    }

    /**
     * 保存SDK相关信息
     * @param sdkData
     * @param bundle
     */
    private fun saveSdkSettings(sdkData: JSONObject?, bundle: Bundle) {
        // Each field uses optString with an empty default, so a field missing from the reply is
        // still put into the Bundle as "".
        if (sdkData != null) {
            val allowCloseLoginView =
                sdkData.optString("allowCloseLoginView", "") //是否允许关闭登录界面
            val showSdkLogo = sdkData.optString("showSDKLogo", "") //是否显示sdk logo
            val showBillingErrorDialog =
                sdkData.optString("showBillingErrorDialog", "") //是否显示支付出错弹窗
            val openSdkUpdate = sdkData.optString("openSDKUpdate", "") //是否开启SDK更新
            val userMode = sdkData.optString("userMode", "") //SDK模式设置
            val appLanguage = sdkData.optString("appLanguage", "") //游戏语言
            val thirdLoginList = sdkData.optString("thirdLoginList", "") //第三方登录列表
            val thirdShareList = sdkData.optString("thirdShareList", "") //第三方分享列表
            val showKoreanPreLoginView =
                sdkData.optString("showKoreanPreLoginView", "") //韩服预登陆界面是否显示
            val showWelcomeDialog = sdkData.optString("showWelcomeDialog", "") //是否显示欢迎弹窗
            val playPointsProductIds =
                sdkData.optString("playPointsProductIds", "") //playpoints的商品列表
            val giftCardProductIds = sdkData.optString("giftCardProductIds", "") //礼品卡配置列表
            val preRegisterProductId =
                sdkData.optString("preRegisterProductId", "") //预注册接口对接商品id
            // The JSON name and the store key differ here (koreanAgeLevel becomes
            // RIVERSDK_KOREA_AGE_LEVEL); getRiverSDKSettings reads the store key.
            val koreaAgeLevel =
                sdkData.optString("koreanAgeLevel", "") //韩服用户年龄等级
            val userCenterTag =
                sdkData.optString("userCenterTag", "")
            val brandSLD = sdkData.optString("brandSLD", "") //二级域名
            val brandTLD = sdkData.optString("brandTLD", "") //顶级域名
            // The JSON names for the two URL path lists differ from their store keys, which are
            // RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS and RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS.
            val blockNetReportUrlPathList =
                sdkData.optString("blockNetReportUrlPathList", "") //屏蔽掉的统计路径
            val allowNetReportUrlPathList =
                sdkData.optString("allowNetReportUrlPathList", "") //允许上传的统计路径
            val showNotificationDialog =
                sdkData.optString("showNotificationDialog", "") //是否显示通知弹窗
            val collectPPAction = sdkData.optString("collectPPAction", "") //是否开启PPAction
            val openProductCache =
                sdkData.optString("openProductCache", "") //是否开启商品缓存
            val productMemoCacheExpiredTime = sdkData.optString(
                "productMemoCacheExpiredTime",
                ""
            ) //商品缓存过期时间(内存缓存)
            val productFileCacheExpiredTime = sdkData.optString(
                "productFileCacheExpiredTime",
                ""
            ) //商品缓存过期时间(文件缓存)
            val sdkUseParamsEncrypt = sdkData.optString("sdkUseParamsEncrypt", "") //是否加密参数
            val purchaseMode = sdkData.optString("purchaseMode", "") //支付类型

            // Each store key here must match, letter for letter, the key read in
            // getRiverSDKSettings, or that getter gets only its default.
            bundle.putString(
                "RIVERSDK_ALLOW_CLOSE_LOGIN_VIEW",
                allowCloseLoginView
            )
            bundle.putString("RIVERSDK_SHOW_SDK_LOGO", showSdkLogo)
            bundle.putString(
                "RIVERSDK_SHOW_BILLING_ERROR_DIALOG",
                showBillingErrorDialog
            )
            bundle.putString("RIVERSDK_OPEN_SDK_UPDATE", openSdkUpdate)
            bundle.putString("RIVERSDK_USER_MODE", userMode)
            bundle.putString("RIVERSDK_APP_LANGUAGE", appLanguage)
            bundle.putString("RIVERSDK_THIRD_LOGIN_LIST", thirdLoginList)
            bundle.putString("RIVERSDK_THIRD_SHARE_LIST", thirdShareList)
            bundle.putString(
                "RIVERSDK_SHOW_PRE_LOGIN_VIEW",
                showKoreanPreLoginView
            )
            bundle.putString("RIVERSDK_SHOW_WELCOME_DIALOG", showWelcomeDialog)
            bundle.putString(
                "RIVERSDK_PLAYPOINTS_PRODUCTIDS",
                playPointsProductIds
            )
            bundle.putString("RIVERSDK_GIFTCARD_PRODUCTIDS", giftCardProductIds)
            bundle.putString(
                "RIVERSDK_PREREGISTER_PRODUCTID",
                preRegisterProductId
            )
            bundle.putString("RIVERSDK_KOREA_AGE_LEVEL", koreaAgeLevel)
            bundle.putString("RIVERSDK_USERCENTER_TAG", userCenterTag)
            bundle.putString("RIVERSDK_BRAND_TLD", brandTLD)
            bundle.putString("RIVERSDK_BRAND_SLD", brandSLD)
            bundle.putString(
                "RIVERSDK_EVENT_REPORT_BLOCK_URL_PATHS",
                blockNetReportUrlPathList
            )
            bundle.putString(
                "RIVERSDK_EVENT_REPORT_ALLOW_URL_PATHS",
                allowNetReportUrlPathList
            )
            bundle.putString(
                "RIVERSDK_SHOW_NOTIFICATION_DIALOG",
                showNotificationDialog
            )
            bundle.putString("RIVERSDK_COLLECT_PPACTION", collectPPAction)
            bundle.putString("RIVERSDK_OPEN_PRODUCT_CACHE", openProductCache)
            bundle.putString(
                "RIVERSDK_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
                productMemoCacheExpiredTime
            )
            bundle.putString(
                "RIVERSDK_PRODUCT_CACHE_FILE_EXPIRED_TIME",
                productFileCacheExpiredTime
            )
            bundle.putString("RIVERSDK_SDK_USE_PARAMS_ENCRYPT", sdkUseParamsEncrypt)
            bundle.putString("RIVERSDK_PURCHASE_MODE", purchaseMode)
        }
    }

    /**
     * 保存Facebook相关信息
     * @param fbData
     * @param bundle
     */
    private fun saveFBSettings(fbData: JSONObject?, bundle: Bundle) {
        if (fbData != null) {
            // If the field is missing, "1" is stored, which is the same value getFacebookSettings
            // uses when the key is empty.
            val loginType = fbData.optString("fbLoginType", "1")

            bundle.putString("FACEBOOK_LOGIN_TYPE", loginType)
        }
    }

    /**
     * 保存Twitter相关信息
     * @param twitterData
     * @param bundle
     */
    private fun saveTwitterSettings(twitterData: JSONObject?, bundle: Bundle) {
        if (twitterData != null) {
            val consumerKey = twitterData.optString("twConsumerKey", "") //默认为空
            val secret = twitterData.optString("twConsumerSecret", "") //默认为空
            // optInt also accepts a numeric string such as "1". A missing or non-numeric value
            // gives 0.
            val shareType =
                twitterData.optInt("isTwitterShareBySystem", 0) //默认为0
            // The login type is stored as a string, and getTwitterSettings parses it with
            // parseInt.
            val loginType = twitterData.optString("twLoginType", "1")

            bundle.putString("TWITTER_CONSUMER_KEY", consumerKey)
            bundle.putString("TWITTER_CONSUMER_SECRET", secret)
            bundle.putString("TWITTER_LOGIN_TYPE", loginType)
            bundle.putInt("TWITTER_SHARE_TYPE", shareType)
        }
    }

    private fun isValidResponse(dataJson: JSONObject?, secretKey: String): Boolean {

        if (dataJson != null) {
            val sign: String = StringUtils.checkEmpty(dataJson.optString("_sign"))
        }

        // The whole payload, including "_sign", is turned into a map of field name to value.
        @Suppress("UNCHECKED_CAST") val dataMap =
            CommonUtils.jsonToMap(dataJson.toString()) as MutableMap<String, String>
        // Removing "_sign" keeps the signature out of the string being hashed. If the field is
        // absent, remove returns null, and the comparison at the end is false.
        val responseSign = dataMap.remove("_sign")

        // The remaining fields are joined by UrlParamsBuilder with "&" plus the secret key added
        // at the end. Field order and encoding are set by that builder, so the server must build
        // the same string for the hashes to match.
        val responseParams: String = UrlParamsBuilder.build(HashMap(dataMap), "&$secretKey", false)

        val localSign: String =
            DigestUtils.hash(responseParams)

        // Plain string equality: the hash must match exactly, including letter case, or the
        // settings are discarded.
        return localSign == responseSign
    }
}
