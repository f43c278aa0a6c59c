/*
 * Defines the contract for turning request parameters into the form that is sent. One method
 * returns a single flat map, the other a map of named maps; the two constants name keys for
 * headers and parameters.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import java.util.Map;

public interface NetEncryptService {
    String HEADERS_KEY = "key_headers";
    String PARAMS_KEY = "key_params";

    Map<String, String> encrypt(
            String severUrl, String host, String path, String httpMethod,
            Map<String, String> params);

    Map<String, Map<String, String>> encrypt(
            String severUrl, String host, String path, String httpMethod,
            String encryptKey, Map<String, String> params);
}
