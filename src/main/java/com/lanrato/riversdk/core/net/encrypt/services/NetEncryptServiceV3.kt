/*
 * Builds encrypted request parameters and headers for version 3 of the network encryption. A
 * request first gets a key from generateEncryptKey, built from the current timestamp.
 * generateEncryptSign then digests the URL, the timestamp and that key, and registers the
 * sign-to-key pair with NetEncryptManagerV3 so that NetDecryptServiceV3 can decrypt the response
 * later. encrypt AES-encrypts the URL-encoded params with that key and RSA-encrypts the key
 * itself. It returns "key_params" and, on success, "key_headers"; any failure falls back to the
 * plain params.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.ad.manager.AdPluginManager
import com.lanrato.riversdk.common.encrypt.DigestUtils
import com.lanrato.riversdk.common.utils.CommonUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.crypto.EncryptUtil
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.Charset
import java.util.HashMap

class NetEncryptServiceV3 : BaseEncryptService() {

    companion object {
        /** 网络加密V3 版本 */
        const val ENCRYPT_HEAD_VERSION = "X-Encrypt-Version"
        /** 网络加密V3 秘钥 */
        const val ENCRYPT_HEAD_KEY = "X-Encrypt-Key"
        const val TAG = "NetEncryptServiceV3"
    }


    override fun encrypt(
        url: String,
        host: String,
        path: String,
        httpMethod: String,
        encryptKey: String,
        params: Map<String, String>
    ): Map<String, Map<String, String>> {
        // "key_params" is always set; "key_headers" is only added when both the AES and the RSA
        // steps produce output.
        val data = HashMap<String, Map<String, String>>()
        if (params.isEmpty() || !NetEncryptManagerV3.needEncrypt(url, httpMethod)) {
            data["key_params"] = params
        } else {
            // The copy gives getParamsEncode a mutable map, and the caller's params stay intact
            // for the fallback paths below.
            val originalParams = HashMap(params)
            // On success the server receives only these base fields plus encData, not the original
            // keys.
            val newParams = getNewBaseParams()
            val encryptData = encryptData(url, getParamsEncode(originalParams), encryptKey)

            // encryptData returns an empty string from its catch path, so an empty result means
            // encryption failed.
            if (TextUtils.isEmpty(encryptData)) {
                data["key_params"] = params
                return data
            }

            val encryptedAesKey = encryptAesKey(url, encryptKey)
            if (encryptedAesKey.isEmpty()) {
                data["key_params"] = params
                return data
            }

            val headParams = HashMap<String, String>()
            // The version header and the RSA-wrapped key are what the server needs to recover the
            // AES key and decrypt encData.
            headParams[ENCRYPT_HEAD_VERSION] = "3.0"
            headParams[ENCRYPT_HEAD_KEY] = encryptedAesKey

            newParams["encData"] = encryptData
            data["key_params"] = newParams
            data["key_headers"] = headParams
        }
        return data
    }

    override fun encrypt(
        url: String?,
        host: String?,
        path: String?,
        httpMethod: String?,
        params: Map<String, String>?
    ): Map<String, String>? {
        // This overload has no body here and always returns null.
        return null
    }

    /**
     * 使用RSA加密AESKey。
     *
     * @return base64后的字符串
     */
    private fun encryptAesKey(keyUrl: String, keyEncryptParams: String?): String {
        return try {
            // A null or empty key yields "", which encrypt treats as failure and answers by
            // sending the plain params.
            if (keyEncryptParams == null || keyEncryptParams.isEmpty()) {
                return ""
            }
            val encryptStr = EncryptUtil.rsaEncrypt(keyEncryptParams.toByteArray(), NetEncryptManagerV3.getRSASecret())
            String(EncryptUtil.base64Encode(encryptStr), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()

            RiverDataMonitor.getInstance()
                .trackNetEncryptFailed("rsa", keyUrl, keyEncryptParams, NetEncryptManagerV3.getRSASecret(), e.message?:"")
            ""
        }
    }

    /**
     * Joins entries as key=value pairs separated by &, with each value URL-encoded; for example
     * {a="x y"} gives "a=x+y". The order follows HashMap iteration. The map must not be empty, or
     * deleteCharAt(-1) throws; encrypt ensures this by checking isEmpty first.
     */
    private fun getParamsEncode(oldParams: MutableMap<String, String>): String {
        val keyItr: Iterator<*> = oldParams.keys.iterator()
        var key: String?
        var value: String?
        val paramsEncode = StringBuilder()
        while (keyItr.hasNext()) {
            key = keyItr.next() as String
            value = oldParams[key]
            paramsEncode.append(key)
            paramsEncode.append("=")
            try {
                paramsEncode.append(URLEncoder.encode(value, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                // If UTF-8 were unsupported, the raw value would be appended unencoded.
                paramsEncode.append(value)
            }
            paramsEncode.append("&")
        }
        // Drops the trailing & left by the last entry.
        paramsEncode.deleteCharAt(paramsEncode.length - 1)
        return paramsEncode.toString()
    }

    /**
     * 获取一组最小参数
     */
    private fun getNewBaseParams(): MutableMap<String, String> {
        // The values come from SDKInformation, its configMap and AdPluginManager, read at call
        // time.
        val baseParams = HashMap<String, String>()
        val gameId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        baseParams["gameId"] = gameId
        val ptCode = SDKInformation.getInstance().configMap.getStringData("PTCODE")
        baseParams["ptCode"] = ptCode
        val apps = AdPluginManager.getInstance().getApps()
        baseParams["apps"] = apps
        baseParams["devicePlate"] = "android"
        val packageName = SDKInformation.getInstance().packageName
        baseParams["packageName"] = packageName
        val sdkVersion = SDKInformation.getInstance().sdkVersionCode
        baseParams["sdkVersion"] = sdkVersion
        val sdkVersionName = SDKInformation.getInstance().sdkVersionName
        baseParams["sdkVersionName"] = sdkVersionName

        val gpid = SDKInformation.getInstance().getGpid()
        baseParams["gpid"] = gpid
        val androidId = SDKInformation.getInstance().deviceID
        baseParams["androidid"] = androidId
        val ueAndroidId = SDKInformation.getInstance().ueDeviceID
        baseParams["ueAndroidId"] = ueAndroidId
        return baseParams
    }

    /**
     * 使用aes加密。
     *
     * @return base64后的字符串
     */
    private fun encryptData(keyUrl: String, params: String, signServerTime: String): String {
        return try {
            // signServerTime is the encryptKey from generateEncryptKey, and it serves as the AES
            // key.
            val encryptStr = EncryptUtil.aesEncrypt(
                params.toByteArray(Charset.forName("UTF-8")),
                signServerTime,
                "1234567890123456"
            )
            String(EncryptUtil.base64Encode(encryptStr), Charset.forName("UTF-8"))
        } catch (e: Exception) {
            e.printStackTrace()
            RiverDataMonitor.getInstance()
                .trackNetEncryptFailed("aes", keyUrl, params, signServerTime, e.message ?: "")
            ""
        }
    }

    //key相关
    /**
     * 基于V3生成请求加密秘钥
     * @return 加密秘钥
     */
    override fun generateEncryptKey(url: String, httpMethod: String): String {
        // Returns "" when the request is not encrypted; otherwise the key is derived from the
        // current timestamp.
        return if (!NetEncryptManagerV3.needEncrypt(url, httpMethod)) {
            ""
        } else EncryptUtil.generateKey(CommonUtils.getCurrentTimestamp())
    }

    /**
     * 基于V3生成请求加密签名
     * @param encryptKey 加密秘钥
     * @return 加密签名
     */
    override fun generateEncryptSign(url: String, httpMethod: String, encryptKey: String): String {
        if (!NetEncryptManagerV3.needEncrypt(url, httpMethod)) {
            return ""
        }
        // The timestamp is read again here, so the sign also depends on the call time as well as
        // the URL and the key.
        val sign: String =
            DigestUtils.digest(url + CommonUtils.getCurrentTimestamp() + encryptKey)
        // Registering sign to key is what lets NetDecryptServiceV3 recover the key from keySign,
        // so this must run before the response is decrypted.
        NetEncryptManagerV3.addAesKey(sign, encryptKey)
        return sign
    }
}
