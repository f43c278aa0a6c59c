package com.lanrato.riversdk.core.net.encrypt.services;

/**
 * Response decryption used by DecryptInterceptor. keySign is the String tag that the encrypt side
 * put on the request, or "" when there is none. Implementations return the body unchanged when it
 * is not theirs to decrypt.
 */
public interface NetDecryptService {

    String decrypt(String severUrl, String host, String path, String httpMethod,
                   String keySign, String body);
}
