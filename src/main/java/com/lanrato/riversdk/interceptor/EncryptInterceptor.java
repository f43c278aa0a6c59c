/*
 * OkHttp interceptor that encrypts form parameters before the request continues. With no service,
 * or when the body is not a non-empty FormBody, the request goes on unchanged. If
 * generateEncryptKey returns null, the flat params go through the keyless encrypt. Otherwise the
 * keyed encrypt returns new params under key_params and extra headers under key_headers, and a
 * sign from generateEncryptSign is stored as the request's String tag. Either way, the encrypted
 * params replace the body as a new POST form.
 */
package com.lanrato.riversdk.interceptor;

import com.lanrato.riversdk.core.net.encrypt.services.BaseEncryptService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EncryptInterceptor implements Interceptor {

    private static final String TAG = "EncryptInterceptor";

    @SuppressWarnings("rawtypes")
    private BaseEncryptService encryptService;

    public EncryptInterceptor(BaseEncryptService encryptService) {
        this.encryptService = encryptService;
    }

    /**
     * Non-form bodies and a null body give an empty map. If a name repeats, the later value wins:
     * a=1&a=2 yields a=2.
     */
    private Map<String, String> parseFormParams(RequestBody requestBody) {
        Map<String, String> params = new HashMap<>();
        if (requestBody instanceof FormBody) {
            //只支持参数在FormBody情况
            FormBody formBody = (FormBody) requestBody;
            int size = formBody.size();
            for (int index = 0; index < size; index++) {
                params.put(formBody.name(index), formBody.value(index));
            }
        }
        return params;
    }

    /**
     * Returns null when the service supplied no headers; the caller checks for that.
     */
    private Map<String, String> getHeaders(Map<String, Map<String, String>> encryptMap) {
        return encryptMap.get("key_headers");
    }

    /**
     * A missing key_params entry yields an empty map, so the request is rebuilt with an empty form
     * rather than failing.
     */
    private Map<String, String> getParams(Map<String, Map<String, String>> encryptMap) {
        Map<String, String> map = encryptMap.get("key_params");
        return map != null ? map : new HashMap<String, String>();
    }

    @SuppressWarnings("WeakerAccess")
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        if (encryptService != null) {
            //EncryptInterceptor拦截
            HttpUrl httpUrl = request.url();
            String method = request.method();
            String fullPath = httpUrl.toString();
            String hostName = httpUrl.host();
            String encodedPath = httpUrl.encodedPath();

            //拿到原始参数
            Map<String, String> params = parseFormParams(request.body());
            if (params.isEmpty()) {
                //空表单不处理
                return chain.proceed(request);
            }

            //无指纹数据 key指纹为空""，否则指纹数据
            Request.Builder builder = request.newBuilder();
            //获得加密的账密指纹信息
            String keyEncryptKey = encryptService.generateEncryptKey(fullPath, method);
            Map<String, String> newParams;//加密后的密文参数
            if (keyEncryptKey == null) {
                //无KEY公有密钥处理
                newParams = encryptService.encrypt(fullPath, hostName, encodedPath, method, params);
            } else {
                //有KEY私有密钥处理
                Map<String, Map<String, String>> encryptMap = encryptService.encrypt(fullPath, hostName, encodedPath, method, keyEncryptKey, params);
                newParams = getParams(encryptMap);
                Map<String, String> newHeads = getHeaders(encryptMap);
                if (newHeads != null) {
                    addHeaders(builder, newHeads);
                }

                //添加Sign
                String signEncryptSign = encryptService.generateEncryptSign(fullPath, method, keyEncryptKey);
                // The sign travels as the request's String tag, not as a header, so later
                // interceptors can read it with request.tag(String.class).
                builder.tag(String.class, signEncryptSign);
            }

            // The rebuilt request is always a POST. Because the params come from a HashMap, the
            // field order may differ from the original form.
            FormBody formBody = buildFormBody(newParams);
            //创建新的request
            request = builder
                    .post(formBody)
                    .build();
        }


        return chain.proceed(request);
    }

    private FormBody buildFormBody(Map<String, String> newParams) {
        FormBody.Builder builder = new FormBody.Builder();
        for (String key : newParams.keySet()) {
            String value = newParams.get(key);
            // Null values are written as empty strings, so no key is dropped from the form.
            builder.add(key, value == null ? "" : value);
        }
        return builder.build();
    }

    private void addHeaders(Request.Builder builder, Map<String, String> extraHeads) {
        if (extraHeads != null && !extraHeads.isEmpty()) {
            for (Map.Entry<String, String> entry : extraHeads.entrySet()) {
                // addHeader appends, so a header the request already has is kept alongside the new
                // value instead of being replaced.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
    }
}
