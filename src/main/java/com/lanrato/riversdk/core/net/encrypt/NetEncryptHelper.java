/*
 * Holds static, process-wide rules for outgoing requests: which URLs get their bodies encrypted
 * and signed, which parameter keys stay out of the payload and the signature, and which callback
 * processor name each request path maps to. The add methods fill the sets. The encrypt and decrypt
 * services then read them through shouldEncrypt, isIgnoredParam and getCallbackProcessor. The AES
 * key is read from the SDK config map and cached after its first use.
 */
package com.lanrato.riversdk.core.net.encrypt;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.processor.CallbackProcessor;
import com.lanrato.riversdk.processor.CallbackProcessorRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NetEncryptHelper implements CallbackProcessorRegistry.Encryptor {
    public static final String METHOD_POST = "POST";

    /**
     * URLs are matched by exact string equality on the whole URL, so a URL with an extra query or
     * a trailing slash does not match.
     */
    private static final Set<String> encryptUrls = new HashSet<String>();
    private static final Set<String> excludedUrls = new HashSet<String>();
    private static final Set<String> ignoredParamKeys = new HashSet<String>();

    /**
     * Maps a request path to a processor name that CallbackProcessorRegistry resolves; only one
     * path is registered here.
     */
    private static final Map<String, String> pathProcessors =
            new HashMap<String, String>();

    static {
        pathProcessors.put("/google_play/callback", "PURCHASE_CALLBACK_PROCESSER");
    }

    public static void addIgnoredParam(String paramKey) {
        if (StringUtils.isNotEmpty(paramKey)) {
            ignoredParamKeys.add(paramKey);
        }
    }

    public static void addExcludedUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            excludedUrls.add(url);
        }
    }

    public static void addEncryptUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            encryptUrls.add(url);
        }
    }

    /**
     * A null or empty key counts as ignored, so it never reaches the JSON payload or the sign
     * string.
     */
    public static boolean isIgnoredParam(String key) {
        return TextUtils.isEmpty(key) || ignoredParamKeys.contains(key);
    }


    /**
     * Stays null until the first getSecretKey call and is then reused for every later call.
     */
    private static String cachedSecretKey;

    //AES加密
    //秘钥是前16个字节
    public static String getSecretKey() {
        if (TextUtils.isEmpty(cachedSecretKey)) {
            String secertKey = loadSecretKey();
            // Only the first 16 characters of the configured key are kept; a configured key
            // shorter than 16 characters makes substring throw.
            cachedSecretKey = secertKey.substring(0, 16);
        }
        return cachedSecretKey;
    }

    /**
     * 提供一个方法，指定是否需要加密
     *
     * @param url        指定哪个url
     * @param httpMthond 指定是GET请求还是POST请求
     */
    public static boolean shouldEncrypt(final String url, final String httpMthond) {
        // Any method other than POST, compared without case, is never encrypted; for example "get"
        // or null returns false.
        if (!METHOD_POST.equalsIgnoreCase(httpMthond)) {
            return false;
        }

        // Exclusion wins, so a URL that is in both sets is not encrypted.
        return !excludedUrls.contains(url)
                && encryptUrls.contains(url);
    }

    public static CallbackProcessor getCallbackProcessor(String serverUrl, String path) {
        // The lookup uses only path and ignores serverUrl; an unregistered path gives a null key
        // to the registry.
        String key = pathProcessors.get(path);
        return CallbackProcessorRegistry.getProcessor(key);
    }

    public static String loadSecretKey() {
        return SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
    }
}
