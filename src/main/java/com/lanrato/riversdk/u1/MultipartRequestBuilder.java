/*
 * Sends a multipart form upload asynchronously. The text parameters and the single file pair from
 * the shared builder state become form parts. The body is wrapped together with the progress
 * callback, and the call runs on a derived client with long timeouts.
 */
package com.lanrato.riversdk.u1;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressClientFactory;
import com.lanrato.riversdk.progress.ProgressResponseCallback;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class MultipartRequestBuilder<T> extends RequestBuilder {

    private static final int WRITE_READ_TIMEOUT_MINUTES = 15;

    @Override
    Request buildRequest() {
        return null;
    }

    public MultipartRequestBuilder(OkHttpClient client) {
        super(client);
    }

    @Override
    public Call enqueue(Callback callback) {
        // The callback must be a ProgressResponseCallback; any other Callback throws
        // ClassCastException here, before any request is built.
        ProgressResponseCallback progressCallback = (ProgressResponseCallback) callback;

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        addFormParams(bodyBuilder, params);

        // The single file field is passed as a one-element varargs array, so one file part is
        // added per upload.
        addFiles(bodyBuilder, file);

        Request.Builder builder = new Request.Builder();
        addHeaders(builder, headers);
        Request request = builder.url(url)
                .post(ProgressClientFactory.wrapBody(bodyBuilder.build(), progressCallback))
                .build();

        //设置读写超时时间
        OkHttpClient clientBuilder = client.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(WRITE_READ_TIMEOUT_MINUTES, TimeUnit.MINUTES)
                .readTimeout(WRITE_READ_TIMEOUT_MINUTES, TimeUnit.MINUTES)
                .build();
        // newBuilder copies the base client's settings and shares its connection pool, so only
        // this call gets the 10 second connect and 15 minute write and read timeouts.
        Call call = clientBuilder.newCall(request);
        call.enqueue(progressCallback);

        return call;
    }

    private void addFormParams(MultipartBody.Builder builder, Map<String, String> params) {
        if (params == null || params.isEmpty()) return;
        for (String key : params.keySet()) {
            // Text parts use a null media type, so OkHttp writes them with only the
            // Content-Disposition header.
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""),
                    RequestBody.create(null, params.get(key)));
        }
    }


    /**
     * 增加文件
     */
    private void addFiles(MultipartBody.Builder builder, Pair<String, File>... pairs) {
        if (pairs == null) {
            throw new IllegalArgumentException("File can not be null");
        }

        for (int i = 0; i < pairs.length; i++) {
            Pair<String, File> pair = pairs[i];
            String formKey = pair.first;
            File file = pair.second;
            String fileName = file.getName();
            // The content type is looked up from the file name's extension, not from the file's
            // contents.
            MediaType contentType = MediaType.parse(getContentType(fileName));
            RequestBody fileBody = RequestBody.create(contentType, file);


            builder.addPart(Headers.of("Content-Disposition",
                    "form-data; name=\"" + formKey + "\"; filename=\"" + fileName + "\""), fileBody);
        }

    }

    private String getContentType(String path) {
        String contentType = URLConnection.getFileNameMap().getContentTypeFor(path);
        // Names the platform map does not recognise fall back to the generic binary type.
        if (contentType == null) {
            contentType = "application/octet-stream";
        }
        return contentType;
    }
}
