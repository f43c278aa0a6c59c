/*
 * Reports the outcome of every HTTP call passing through this OkHttp interceptor to the
 * DiagnosisConfig singleton as a HostRequestResult of host, encoded path, success flag and
 * message. The response or the I/O error is then handed back unchanged.
 */
package com.lanrato.riversdk.hostdr;

import java.io.IOException;

import com.lanrato.riversdk.core.net.host.dr.model.HostRequestResult;
import com.lanrato.riversdk.host2.DiagnosisConfig;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostDrInterceptor implements Interceptor {

    private static final String TAG = "HostDROkHttpInterceptor";


    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        String path = httpUrl.encodedPath();

        try {

            Response response = chain.proceed(request);

            // isSuccessful is true only for 2xx codes, so a 404 or 500 is reported as a failure
            // together with its status message.
            DiagnosisConfig.getInstance().report(new HostRequestResult(host, path, response.isSuccessful(), response.message()));

            return response;
        } catch (IOException e){

            // A network failure counts as unsuccessful and carries the exception message;
            // rethrowing leaves the caller's own error handling intact.
            DiagnosisConfig.getInstance().report(new HostRequestResult(host, path, false, e.getMessage()));

            throw e;
        }
    }
}
