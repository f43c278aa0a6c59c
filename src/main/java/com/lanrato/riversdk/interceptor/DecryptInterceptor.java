/*
 * OkHttp interceptor that decrypts response bodies after the request has gone through the rest of
 * the chain. It passes the request's String tag, together with the URL, host, path and method, to
 * NetDecryptService.decrypt. When EncryptInterceptor runs before this one, that tag holds the sign
 * EncryptInterceptor set. The plaintext replaces the body, and with no decrypt service the
 * response passes through unchanged.
 */
package com.lanrato.riversdk.interceptor;

import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.encrypt.services.NetDecryptService;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DecryptInterceptor implements Interceptor {

    private static final String TAG = "DecryptInterceptor";

    private NetDecryptService netDecryptService;

    public DecryptInterceptor(NetDecryptService netDecryptService) {
        this.netDecryptService = netDecryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // The tag is read from the request as it reached this interceptor, before the rest of the
        // chain runs.
        String addTag = request.tag(String.class);
        Response response = chain.proceed(request);
        //DecryptInterceptor拦截
        if (netDecryptService != null) {
            HttpUrl httpUrl = request.url();
            String method = request.method();
            String fullPath = httpUrl.toString();
            String hostName = httpUrl.host();
            String encodedPath = httpUrl.encodedPath();
            ResponseBody responseBody = response.body();
            // string() consumes the body, so every path after this point must return a response
            // with a rebuilt body.
            String responseString = responseBody.string();//body只能获取一次(String 和bytes)
            // The empty-body return hands back a response with a fresh, empty body.
            if (TextUtils.isEmpty(responseString)) {
                //空串不解密
                return response.newBuilder().body(ResponseBody.create(responseBody.contentType(), responseString)).build();
            }
            //无指纹数据 key指纹为空""，否则指纹数据
            responseString = StringUtils.isBlank(addTag) ?
                    netDecryptService.decrypt(fullPath, hostName, encodedPath, method, "", responseString) :
                    netDecryptService.decrypt(fullPath, hostName, encodedPath, method, addTag, responseString);

            // The decrypted text is wrapped with a text/plain media type, replacing whatever
            // content type the server sent.
            responseBody = ResponseBody.create(MediaType.get("text/plain"), responseString);
            response = response.newBuilder().body(responseBody).build();

            //直接返回新的Response对象
            return response;
        }

        return response;
    }
}
