/*
 * Holds the process-wide rules and key cache that the request layer uses for encryption decisions.
 * URLs are opted in through the white list and can be excluded through the black list, and
 * parameter keys can be excluded through the key black list. Per-request AES keys are stored with
 * addAesKey and handed out once by getAesKey.
 */
package com.lanrato.riversdk.core.net.encrypt

import android.text.TextUtils
import com.lanrato.riversdk.common.utils.StringUtils
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.processor.CallbackProcessorRegistry
import java.util.concurrent.ConcurrentHashMap

object NetEncryptManagerV3: CallbackProcessorRegistry.Encryptor {

    private const val METHOD_POST = "POST"
    const val IV = "1234567890123456"
    private val URL_WHITE_LIST = HashSet<String>()
    private val URL_BLACK_LIST = HashSet<String>()
    private val KEY_BLACK_LIST = HashSet<String>()
    private val KEY_CACHE_MAP = ConcurrentHashMap<String, String>()

    /**
     * URL请求需要加密
     */
    fun needEncrypt(url: String, method: String?): Boolean {
        // All three conditions must hold: method POST in any letter case, URL in the white list,
        // and URL not in the black list. A URL in both lists is therefore not encrypted, and a GET
        // is never encrypted.
        return if(METHOD_POST.equals(method, true)
            && !URL_BLACK_LIST.contains(url)
            && URL_WHITE_LIST.contains(url)){
            true
        }else{
            false
        }
    }

    /**
     * 动态添加白名单，只有白名单内的URL才会被加密
     */
    fun addWhiteURL(url: String){
        if(StringUtils.isNotEmpty(url)){
            URL_WHITE_LIST.add(url)
        }
    }

    /**
     * 动态添加黑名单，防止特殊URL被加密
     */
    fun addBlackURL(url: String){
        if(StringUtils.isNotEmpty(url)){
            URL_BLACK_LIST.add(url)
        }
    }

    /**
     * 动态添加黑名单
     */
    fun addBlackKey(paramsKey: String){
        if(StringUtils.isNotEmpty(paramsKey)){
            KEY_BLACK_LIST.add(paramsKey)
        }
    }

    /**
     * key是否在黑名单中，空key也视为在黑名单中
     */
    fun keyInBlackList(key: String): Boolean{
        // An empty key is reported as black-listed, even though addBlackKey never stores one.
        return if(TextUtils.isEmpty(key)){
            true
        }else{
            KEY_BLACK_LIST.contains(key)
        }
    }

    /**
     * RSA密钥
     */
    fun getRSASecret(): String{
        // The value is read from SDKInformation's config map on each call and is not cached here.
        return SDKInformation.getInstance().configMap.getStringData("RSA_SECRETKEY")
    }

    /**
     * 动态添加Key
     */
    fun addAesKey(key: String, value: String){
        if(StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(value)){
            KEY_CACHE_MAP[key] = value
        }
    }

    /**
     * 取出并移除缓存的Key
     */
    fun getAesKey(key: String?): String?{
        // The key is removed as it is read, so a second call with the same key gets an empty
        // string, as an empty or unknown key does, rather than null.
        return if(StringUtils.isNotEmpty(key) && KEY_CACHE_MAP.containsKey(key)){
            KEY_CACHE_MAP.remove(key)
        }else{
            ""
        }
    }
}
