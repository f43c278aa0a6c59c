/*
 * Reverses the encrypt service's wrapping on a string body when the URL and method qualify for
 * encryption. It reads the "params" field of a JSON body, Base64-decodes it, and AES-decrypts it
 * with the cached 16-character key. The decrypted text is returned in place of the whole JSON
 * wrapper.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.Base64DecoderException;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptHelper;
import com.lanrato.riversdk.crypto.EncryptUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class DefNetDecryptService implements NetDecryptService {
    private static final String TAG = "DefNetDecryptService";

    @Override
    public String decrypt(String severUrl, String host, String path,
                          String httpMethod, String stringParamsKey, String stringParams) {
        // An empty body and a request that would not have been encrypted are returned untouched,
        // before any JSON parsing.
        if (!TextUtils.isEmpty(stringParams)
                && NetEncryptHelper.shouldEncrypt(severUrl, httpMethod)) {
            // Parse, decode and cipher errors are caught and printed, so the caller gets the
            // original stringParams back instead of an exception.
            try {
                stringParams = decryptBody(stringParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return stringParams;
    }

    protected String decryptBody(String stringParams) throws JSONException, Base64DecoderException, UnsupportedEncodingException {
        JSONObject jsonObject = new JSONObject(stringParams);

        String encryptParams = jsonObject.optString("params");

        // A JSON body without a non-empty "params" field is treated as not encrypted and passed
        // through as it is.
        if (TextUtils.isEmpty(encryptParams)) {
            return stringParams;
        }

        LogHelper.i(TAG, "decryptBody encryptParams:" + encryptParams);

        //base64解码，再加密解码
        byte[] unbase64Str = EncryptUtil.base64Decode(encryptParams.getBytes("UTF-8"));
        LogHelper.i(TAG, "decryptBody unbase64Str:" + new String(unbase64Str, "UTF-8"));

        // The decode happens before the decrypt because the encrypt side runs AES first and Base64
        // last.
        byte[] decryptStr = EncryptUtil.aesDecrypt(unbase64Str, NetEncryptHelper.getSecretKey());

        LogHelper.d(TAG, "decrypt decryptStr:" + new String(decryptStr, "UTF-8"));
        return new String(decryptStr, "UTF-8");
    }
}
