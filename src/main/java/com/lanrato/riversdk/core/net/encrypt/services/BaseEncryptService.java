package com.lanrato.riversdk.core.net.encrypt.services;

/**
 * Base of the request encryption services used by EncryptInterceptor.
 * <p>
 * A service that needs no per-request key keeps the default generateEncryptKey, which returns
 * null; the interceptor then calls the shared-key {@code encrypt(url, host, path, method, params)}.
 * A service that returns a key gets {@code encrypt(..., encryptKey, params)}, whose result holds
 * the new form under {@link #PARAMS_KEY} and extra headers under {@link #HEADERS_KEY}, and its
 * generateEncryptSign is stored as the request's String tag for the decrypt side.
 */
public abstract class BaseEncryptService implements NetEncryptService {

    /**
     * 生成请求的加密秘钥
     *
     * @return 秘钥；null 表示使用公有密钥处理
     */
    public String generateEncryptKey(String url, String httpMethod) {
        // With both defaults kept, a subclass never gets a per-request key and always takes the
        // shared-key encrypt path.
        return null;
    }

    /**
     * 生成请求的加密签名，用于在解密时找回秘钥
     */
    public String generateEncryptSign(String url, String httpMethod, String encryptKey) {
        // Receives the key generateEncryptKey returned for the same url and method, so the sign
        // can be built from it.
        return null;
    }
}
