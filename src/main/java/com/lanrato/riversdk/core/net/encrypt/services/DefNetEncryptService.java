/*
 * Turns a plain parameter map into an encrypted request body. encrypt signs a copy of the
 * parameters and adds the signature to the caller's map as paramSign. That map, minus ignored
 * keys, is then serialized to JSON, AES-encrypted and Base64-encoded. The result is a new map of
 * plain base fields plus the encoded "params" value. A callback processor registered for the path
 * may then adjust that result, using the copy taken before signing.
 */
package com.lanrato.riversdk.core.net.encrypt.services;

import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.encrypt.NetEncryptHelper;
import com.lanrato.riversdk.crypto.EncryptUtil;
import com.lanrato.riversdk.processor.CallbackProcessor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DefNetEncryptService extends BaseEncryptService {
    private static final String TAG = "DefNetEncryptService";

    /**
     * 构建需要加密的JSON数据
     */
    private JSONObject buildJsonParams(Map<String, String> params) throws JSONException {
        // Values go in as strings, and keys that isIgnoredParam rejects are skipped, so the JSON
        // holds the same keys that the signature covers.
        JSONObject jsonObject = new JSONObject();

        Iterator<String> iterator = params.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (NetEncryptHelper.isIgnoredParam(key)) {
                continue;
            }
            String value = params.get(key);
            jsonObject.put(key, value);
        }

        return jsonObject;
    }

    /**
     * These fields travel in plain form beside "params" and are not part of the signature;
     * apiSecretVersion is fixed at "2.0".
     */
    protected Map<String, String> buildBaseParams() {
        Map<String, String> baseParams = new HashMap<String, String>();

        baseParams.put("packageName",
                SDKInformation.getInstance().getServiceId());

        baseParams.put("gameId", SDKInformation.getInstance()
                .getConfigMap().getStringData("PRODUCTID"));

        baseParams.put("apiSecretVersion", "2.0");

        return baseParams;
    }

    protected String buildSignString(Map<String, String> params) {
        // The TreeMap sorts keys so the sign string does not depend on HashMap order; for example,
        // {b:"x y", a:"1"} becomes "a=1&b=x+y".
        Map<String, String> treeMap = new TreeMap<String, String>(params);

        Iterator<String> iterator = treeMap.keySet().iterator();

        StringBuilder signBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (NetEncryptHelper.isIgnoredParam(key)) {
                continue;
            }
            String value = treeMap.get(key);
            signBuilder.append(key).append("=");
            try {
                signBuilder.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                signBuilder.append(value);
            }
            signBuilder.append("&");
        }

        // Removes the trailing "&" and then appends the full configured key with no separator. At
        // least one non-ignored key is needed, because on an empty builder deleteCharAt(-1)
        // throws.
        signBuilder.deleteCharAt(signBuilder.length() - 1);
        signBuilder.append(NetEncryptHelper.loadSecretKey());
        String md5Str = DigestUtils.digest(signBuilder.toString());

        return md5Str;
    }

    /**
     * Returns "" on any failure, which encrypt takes as the signal to send the parameters without
     * encryption.
     */
    protected String encryptParams(Map<String, String> params) {
        try {
            JSONObject jsonObject = buildJsonParams(params);
            LogHelper.e(TAG, "encrypt jsonParams:" + jsonObject.toString());

            byte[] aesStr = EncryptUtil.aesEncrypt(jsonObject.toString().getBytes("UTF-8"),
                    NetEncryptHelper.getSecretKey());

            LogHelper.e(TAG, "aes encrypt aesStr:" + new String(aesStr, "UTF-8"));
            //再base64加密
            byte[] baseStr = EncryptUtil.base64Encode(aesStr);

            LogHelper.e(TAG, "base64 encrypt baseStr:" + new String(baseStr, "UTF-8"));
            return new String(baseStr, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public Map<String, Map<String, String>> encrypt(String severUrl, String host, String path,
                                                    String httpMethod, String encryptKey,
                                                    Map<String, String> params) {
        return null;
    }

    @Override
    public Map<String, String> encrypt(String severUrl, String host, String path,
                                       String httpMethod, Map<String, String> params) {
        if (params == null || params.size() == 0) {
            //不要要对空的数据进行加解密处理，否则会因空的参数而出现异常
            return params;
        }

        if (!NetEncryptHelper.shouldEncrypt(severUrl, httpMethod)) {
            return params;
        }

        // Keeps the parameters as they were before paramSign is added; this copy feeds the
        // signature and the callback processor.
        Map<String, String> copyParams = new HashMap<String, String>(params);

        //要在对最初的数据做加密处理之后再追加加密过程所需的数据
        Map<String, String> encryptedParams = buildBaseParams();

        String signStr = buildSignString(copyParams);
        // Writes into the caller's own map, so the signature ends up inside the encrypted JSON and
        // stays visible to the caller afterwards.
        params.put("paramSign", signStr);

        String stringParams = encryptParams(params);
        // If encryption failed, the caller's map, now including paramSign, is sent in plain form.
        if (TextUtils.isEmpty(stringParams)) {
            return params;
        }

        encryptedParams.put("params", stringParams);

        // Only a path registered in NetEncryptHelper, such as "/google_play/callback", yields a
        // processor; otherwise the result is returned as built.
        CallbackProcessor callbackProcessor = NetEncryptHelper.getCallbackProcessor(severUrl, path);
        if (callbackProcessor != null) {
            callbackProcessor.process(copyParams, encryptedParams);
        }

        return encryptedParams;
    }

}
