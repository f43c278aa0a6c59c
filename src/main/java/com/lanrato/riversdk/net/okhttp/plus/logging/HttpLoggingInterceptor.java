/*
 * Logs each HTTP call in an OkHttp chain as a boxed block of lines, sent to LogHelper.net under
 * one tag. intercept reads the per-instance level first: NONE passes the call straight on.
 * Otherwise logRequest writes the method and URL, plus headers and a text body at higher levels.
 * logResponse then writes status and timing and, at BODY, a copy of the response body. logFailure
 * writes the request again when proceeding throws. Headers added through redactHeader print
 * masked, loginPwd values are blanked in request bodies, and bodies that look binary, streamed,
 * multipart or non-gzip encoded are left out.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

/**
 * An OkHttp interceptor which logs request and response information. Can be applied as an
 * {@linkplain OkHttpClient#interceptors() application interceptor} or as a {@linkplain
 * OkHttpClient#networkInterceptors() network interceptor}.
 */
public final class HttpLoggingInterceptor implements Interceptor {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Android log priority shared by all instances, since it is static. The instance field level
     * decides how much is logged, and this decides the priority of each line.
     */
    private static int logLevel = Log.VERBOSE;
    private static final String LOG_TAG = "RiverSDKOkHttp";

    public static int getLogLevel(){
        return logLevel;
    }

    /**
     * Affects lines logged from then on by every interceptor.
     */
    public static void setLogLevel(final int logLevel) {
        HttpLoggingInterceptor.logLevel = logLevel;
    }

    public enum Level {
        /**
         * No logs.
         */
        NONE,
        /**
         * Logs request and response lines.
         */
        BASIC,
        /**
         * Logs request and response lines and their respective headers.
         */
        HEADERS,
        /**
         * Logs request and response lines and their respective headers and bodies (if present).
         */
        BODY
    }

    public HttpLoggingInterceptor() {
    }

    /**
     * The whole set is replaced rather than changed in place, so intercept on another thread reads
     * either the old or the new set through the volatile reference.
     */
    private volatile Set<String> redactedHeaders = Collections.emptySet();
    /**
     * Defaults to NONE, so a new interceptor logs nothing until setLevel is called.
     */
    private volatile HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;

    public void redactHeader(String name) {
        // Case-insensitive ordering means that adding "Authorization" also masks "authorization".
        TreeSet<String> newRedactedHeaders = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        newRedactedHeaders.addAll(redactedHeaders);
        newRedactedHeaders.add(name);
        redactedHeaders = newRedactedHeaders;
    }

    /**
     * Change the level at which this interceptor logs.
     */
    public HttpLoggingInterceptor setLevel(HttpLoggingInterceptor.Level level) {
        if (level == null) throw new NullPointerException("level == null. Use Level.NONE instead.");
        this.level = level;
        return this;
    }

    public HttpLoggingInterceptor.Level getLevel() {
        return level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Read once, so this call picks one branch even if setLevel runs meanwhile; logRequest and
        // logResponse still read the field themselves.
        HttpLoggingInterceptor.Level level = this.level;
        Request request = chain.request();
        if (level == HttpLoggingInterceptor.Level.NONE) {
            return chain.proceed(request);
        }

        String url = request.url().url().toString();
        //如果是拉取（webview_op/pull），不需要打印log
        boolean noNeedToPrintWebViewResponse = url.contains("webview_op/pull");
        if (!noNeedToPrintWebViewResponse) {
            logStart("Request");
            logRequest(request, chain.connection());
            logEnd("Request");
        }

        // Timing starts after the request is logged, so tookMs covers only proceed. For example,
        // 250,000,000 ns gives 250 ms.
        long startNs = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            if (!noNeedToPrintWebViewResponse) {
                long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
                // logResponse hands back the response object it was given, not its clone.
                response = logResponse(response, tookMs);
            }
            return response;
        } catch (Exception e) {
            // The same exception is rethrown after logging, so the caller sees the failure it
            // would see without this interceptor.
            logFailure(request, chain.connection(), e);
            throw e;
        }
    }


    /**
     * Logs the request.
     *
     * @param request    The request to log.
     * @param connection Connection over which the request will be sent.
     * @throws IOException Exception thrown by the underlying {@link Interceptor.Chain}.
     */
    private void logRequest(Request request, Connection connection) throws IOException {
        // Levels nest: BODY implies headers, HEADERS logs headers without bodies, and BASIC logs
        // only the start line.
        boolean logBody = this.level == HttpLoggingInterceptor.Level.BODY;
        boolean logHeaders = logBody || this.level == HttpLoggingInterceptor.Level.HEADERS;

        RequestBody requestBody = request.body();
        boolean hasRequestBody = requestBody != null;

        String requestStartMessage = "\u2551 Method:" + request.method()
                + '\t' + "Protocol:" + ((connection != null) ? " " + connection.protocol() : "")
                + "\tURL:" + request.url() +"\t";
        // At BASIC only the size is appended, since no header lines follow. For example, a 42-byte
        // body adds " (42-byte body)".
        if (!logHeaders && hasRequestBody) {
            requestStartMessage += " (" + requestBody.contentLength() + "-byte body)";
        }
        logLine(requestStartMessage);

        if (!logHeaders) {
            //不做任何操作
        } else {
            if (hasRequestBody) {
                // Request body headers are only present when installed as a network interceptor. Force
                // them to be included (when available) so there values are known.
                if (requestBody.contentType() != null) {
                    logLine("\u2551 Content-Type: " + requestBody.contentType());
                }
                if (requestBody.contentLength() != -1) {
                    logLine("\u2551 Content-Length: " + requestBody.contentLength());
                }
            }

            Headers headers = request.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                String name = headers.name(i);
                // Skip headers from the request body as they are explicitly logged above.
                if (!"Content-Type".equalsIgnoreCase(name) && !"Content-Length".equalsIgnoreCase(name)) {
                    logHeader(headers, i);
                }
            }


            if (!logBody || !hasRequestBody) {
                logLine("\u2551 END " + request.method());
            } else if (isEncodedBody(request.headers())) {
                logLine("\u2551 END " + request.method() + " (encoded body omitted)");
            } else {

                String contentTypeHeader = request.header("Content-Type");
                // Multipart and streaming bodies are never written into a buffer, so uploads are
                // not copied just for logging.
                if ((contentTypeHeader != null && contentTypeHeader.contains("multipart/form-data"))
                        || isStreamingType(requestBody.contentType())){//提交资源文件
                    logLine("\u2551 END " + request.method());
                }else {
                    Buffer buffer = new Buffer();
                    // The body is written into a separate Buffer for logging; proceed still sends
                    // the RequestBody itself.
                    requestBody.writeTo(buffer);

                    Charset charset = UTF8_CHARSET;
                    MediaType contentType = requestBody.contentType();
                    boolean isStreamingType = isStreamingType(contentType);
                    if (contentType != null) {
                        // Uses the media type's charset when it names one, and UTF-8 otherwise.
                        charset = contentType.charset(UTF8_CHARSET);
                    }

                    logLine("\u2551 ");
                    // The sample check peeks without consuming, so readString still reads the full
                    // body.
                    if (isPlainTextBody(buffer) && !isStreamingType) {
                        String requestBodyStr = buffer.readString(charset);
                        // An exception from masking is printed and does not stop the body line
                        // from being logged.
                        try {
                            //如果收到含loginPwd的数据
                            requestBodyStr = maskLoginPassword(requestBodyStr);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        logLine("\u2551 RequestBody:" + requestBodyStr);

                        logLine("\u2551 END " + request.method()
                                + " (" + requestBody.contentLength() + "-byte body)");
                    } else {
                        // This size comes from the body's declared length, which OkHttp reports as
                        // -1 when it is unknown.
                        logLine("\u2551 END " + request.method() + " (binary "
                                + requestBody.contentLength() + "-byte body omitted)");
                    }
                }
            }
        }

    }

    /**
     * Closes a block opened by logStart with the same tag, then writes a spacer line.
     */
    private void logEnd(String tag) {
        // ╚
        logLine(String.format("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550RiverSDKOkHttp %s END\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", tag));
        logLine("   ");
    }

    private void logStart(String tag) {
        // The version banner is written only before request blocks; response and failure blocks
        // open without it.
        if ("Request".equals(tag)) {
            logLine("==RiverSDKOkHttp Log Version V1==");
        }
        //╔
        logLine(String.format("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550RiverSDKOkHttp %s STAR\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550", tag));
    }

    /**
     * 屏蔽log中的用户密码信息
     */
    private String maskLoginPassword(String requestBodyStr) {
        // Blanks the value after each loginPwd= up to the next &. For example,
        // "user=a&loginPwd=abc&x=1" becomes "user=a&loginPwd=&x=1".
        String regRex = "loginPwd=([^&]*)";
        Pattern p = Pattern.compile(regRex);
        Matcher m = p.matcher(requestBodyStr);
        // The matcher keeps scanning the original text while the replacements build a new string.
        // String.replace swaps every literal copy of the matched pair, so identical repeats are
        // blanked on the first hit.
        while(m.find()){
            String result = m.group(1);
            // Empty values are skipped, since they would be replaced by the same text.
            if(!TextUtils.isEmpty(result)){
                requestBodyStr = requestBodyStr.replace("loginPwd="+result,"loginPwd=");
            }
        }
        return requestBodyStr;
    }

    private Response logResponse(Response response, long tookMs) throws IOException {
        // The clone is built from the same response and carries its body object; only the original
        // is returned.
        Response clone = response.newBuilder().build();
        boolean logBody = level == HttpLoggingInterceptor.Level.BODY;
        boolean logHeaders = logBody || level == HttpLoggingInterceptor.Level.HEADERS;

        ResponseBody responseBody = clone.body();
        long contentLength = responseBody.contentLength();
        // A length of -1 prints as unknown-length, and 512 prints as 512-byte.
        String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";

        logStart("Response");
        // Produces, for example, "ResponseCode:200\tResponseMsg: OK\tURL:…\ttookMs (120ms,
        // 512-byte body)", with the size part only at BASIC.
        String responseStartMessage = "\u2551 ResponseCode:" + clone.code() + "\tResponseMsg:"
                + (clone.message().isEmpty() ? "" : ' ' + clone.message())
                + "\tURL:" + clone.request().url() + "\t" +
                "took" +
                "Ms (" + tookMs + "ms" + (!logHeaders ? ", " + bodySize + " body" : "") + ')';

        logLine(responseStartMessage);

        if (logHeaders) {

            Headers headers = clone.headers();
            for (int i = 0, count = headers.size(); i < count; i++) {
                logHeader(headers, i);
            }

            logLine("\u2551 ");
            // At HEADERS, or when OkHttp reports the response has no body, the block ends after
            // the headers.
            if (!logBody || !HttpHeaders.hasBody(clone)) {
                logLine("\u2551 END HTTP");
                logEnd("Response");
            } else if (isEncodedBody(clone.headers())) {
                logLine("\u2551 END HTTP (encoded body omitted)");
                logEnd("Response");
            } else if (isStreamingType(responseBody.contentType())) {
                logLine("\u2551 END HTTP (streaming body omitted)");
                logEnd("Response");
            } else {
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();

                Long gzippedLength = null;
                // A gzip body is inflated from a clone of the buffer into a fresh Buffer, so the
                // buffered bytes stay as received. gzippedLength keeps the compressed size for the
                // closing line.
                if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
                    gzippedLength = buffer.size();
                    GzipSource gzippedResponseBody = null;
                    try {
                        gzippedResponseBody = new GzipSource(buffer.clone());
                        buffer = new Buffer();
                        buffer.writeAll(gzippedResponseBody);
                    } finally {
                        if (gzippedResponseBody != null) {
                            gzippedResponseBody.close();
                        }
                    }
                }

                Charset charset = UTF8_CHARSET;
                MediaType contentType = responseBody.contentType();
                boolean isStreamingType = isStreamingType(contentType);
                if (contentType != null) {
                    charset = contentType.charset(UTF8_CHARSET);
                }

                // Binary or streaming content returns early, reporting only the size of the
                // possibly inflated buffer.
                if (!isPlainTextBody(buffer) || isStreamingType) {
                    logLine("\u2551 ");
                    logLine("\u2551 END HTTP (binary " + buffer.size() + "-byte body omitted)");
                    logEnd("Response");
                    return response;
                }

                // A declared length of 0 skips the body line, while an unknown length of -1 still
                // prints it.
                if (contentLength != 0) {
                    logLine("");
                    // Reading a clone leaves buffer whole, so buffer.size() below still reports
                    // every byte.
                    logLine("\u2551 ResponeBody:" + buffer.clone().readString(charset));
                }

                // For gzip both sizes are shown, for example "(2048-byte, 600-gzipped-byte body)".
                if (gzippedLength != null) {
                    logLine("\u2551 END HTTP (" + buffer.size() + "-byte, "
                            + gzippedLength + "-gzipped-byte body)");
                    logEnd("Response");
                } else {
                    logLine("\u2551 END HTTP (" + buffer.size() + "-byte body)");
                    logEnd("Response");
                }
            }
        }

        return response;
    }

    private void logFailure(Request request, Connection connection,Exception ex) {

        // Opens a failure block without the version banner, since logStart adds it only for the
        // Request tag.
        logStart("HTTP FAILED");

        logLine("\u2551 HTTP FAILED: " + ex);
        logLine("\u2551 ");

        // Writing the request can itself throw. That exception is printed and dropped, so
        // intercept rethrows the original one.
        try {
            logRequest(request,connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logEnd("HTTP FAILED");
    }

    private void logHeader(Headers headers, int i) {
        // Names added through redactHeader print a mask instead of their value.
        String value = redactedHeaders.contains(headers.name(i)) ? "██" : headers.value(i);
        logLine("\u2551 " + headers.name(i) + ": " + value);
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    static boolean isPlainTextBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and then checks up to 16 code points of that prefix. For
            // example, a 10-byte buffer copies all 10 bytes.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            // copyTo leaves the source buffer unread, so callers can still read all of it
            // afterwards.
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tabs, newlines and carriage returns count as text; any other control character
                // marks the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    static boolean isStreamingType(MediaType contentType) {
        if (contentType != null) {
            // Matches against the whole media type string, so both application/octet-stream and
            // text/event-stream count as streaming.
            String subtype = contentType.toString();
            if (subtype.contains("stream") || subtype.contains("multipart/form-data")) {//根据请求数据类型判断是否有边界符，是不打印数据
                return true;
            }
        }
        return false;
    }

    private static boolean isEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing Content-Encoding, identity or gzip counts as readable; any other value, such
        // as br, counts as encoded.
        if (contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity")
                && !contentEncoding.equalsIgnoreCase("gzip")) {
            return true;
        }
        return false;
    }

    private void logLine(String logMsg) {
        // Every line goes out at the static priority under the fixed tag, whatever the instance's
        // level.
        LogHelper.net(logLevel, LOG_TAG, logMsg);
    }
}
