/*
 * Decrypts response bodies for requests that NetEncryptManagerV3 marks as encrypted. decrypt
 * checks that the body is non-empty and that needEncrypt holds, then hands off to decryptBody.
 * decryptBody looks up the AES key that generateEncryptSign registered under keySign,
 * Base64-decodes the body, AES-decrypts it and reads the result as UTF-8. On any missing input or
 * thrown exception the body comes back unchanged, so callers never lose the original response
 * text.
 */
package com.lanrato.riversdk.core.net.encrypt.services

import android.text.TextUtils
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.net.encrypt.NetEncryptManagerV3
import com.lanrato.riversdk.crypto.EncryptUtil
import java.nio.charset.Charset

class NetDecryptServiceV3 : NetDecryptService {

    companion object {
        const val TAG = "NetDecryptServiceV3"
    }

    override fun decrypt(
        url: String,
        host: String?,
        path: String?,
        httpMethod: String?,
        keySign: String?,
        body: String?
    ): String? {
        // The same needEncrypt check the request side uses decides whether the body is treated as
        // ciphertext, so a body is only decrypted for URL and method pairs that were encrypted.
        return if (!TextUtils.isEmpty(body) && NetEncryptManagerV3.needEncrypt(
                url,
                httpMethod
            )
        ) {
            try {
                decryptBody(url, body, keySign)
            } catch (e: Exception) {
                e.printStackTrace()
                body
            }
        } else body
    }

    /**
     * 解密服务端返回数
     */
    private fun decryptBody(
        keyUrl: String,
        encryptParams: String?,
        keySign: String?
    ): String? {
        val result = encryptParams

        // keySign is the signature that generateEncryptSign stored with addAesKey, and it is the
        // only handle for finding the AES key.
        if (StringUtils.isEmpty(keySign)) {
            return encryptParams
        }

        val aesKey = NetEncryptManagerV3.getAesKey(keySign)

        try {
            // An empty body or a key that cannot be found is not an error; the input is passed
            // through as is.
            if (StringUtils.isEmpty(result)) {
                return encryptParams
            }

            if (StringUtils.isEmpty(aesKey)) {
                return encryptParams
            }

            LogHelper.i(TAG, "decryptBody encryptParams:$result,keySign:$keySign")
            val decodeData = EncryptUtil.base64Decode(encryptParams?.toByteArray(Charset.forName("UTF-8")))
            val data = EncryptUtil.aesDecrypt(decodeData, aesKey, "1234567890123456")
            return String(data, Charset.forName("UTF-8"))
        } catch (e: Exception) {
            // A failure is reported to the monitor with the URL, the ciphertext and the key, and
            // the still-encrypted text is returned.
            RiverDataMonitor.getInstance()
                .trackNetDecryptFailed("aes", keyUrl, encryptParams, aesKey, e.message ?: "")
            LogHelper.e(TAG, "decryptBody error:${e.message}")
            return result
        }
    }


}
