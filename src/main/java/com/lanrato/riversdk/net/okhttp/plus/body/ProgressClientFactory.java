/*
 * Wraps OkHttp bodies so that each chunk moving through them is reported to a ProgressListener as
 * a Progress event. create returns a client whose network interceptor swaps each response body for
 * a ProgressResponseBody. That body's source is a ForwardingSource that adds up the bytes read,
 * sends one event per read and sends one finishing event at end of stream. wrapBody returns a
 * request body whose writeTo sends the delegate's output through a counting ForwardingSink. The
 * counters live inside each wrapper, so every wrapped body counts from zero.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.progress.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Adds progress reporting to OkHttp bodies: response bodies for downloads, request bodies for
 * uploads. Each read or write is reported to the listener on the thread that performs it.
 */
public class ProgressClientFactory {

    /**
     * Only static helpers; no instances are made.
     */
    private ProgressClientFactory() {
    }

    /**
     * Returns a client derived from the given one (sharing its pool, dispatcher and interceptors)
     * whose response bodies report read progress to the listener.
     */
    public static OkHttpClient create(OkHttpClient client, final ProgressListener listener) {
        // As a network interceptor it runs once for each network response, so each redirect or
        // retry hop gets its own wrapper and its own byte count, and every one of them reports to
        // the same listener.
        return client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // Only the body is replaced; status, headers and the rest of the response
                        // are kept from the original.
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
    }

    /**
     * Wraps a request body so that writing it reports write progress to the listener.
     */
    public static RequestBody wrapBody(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final ProgressListener listener;
        /**
         * Built on first use and cached, so repeated source() calls share one stream and one
         * running count instead of each starting over from zero.
         */
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(countingSource(delegate.source()));
            }
            return bufferedSource;
        }

        private Source countingSource(Source source) {
            return new ForwardingSource(source) {
                // Running total across all reads of this body; finished makes sure the
                // end-of-stream event is sent only once even if read is called again after -1.
                long totalBytesRead = 0L;
                boolean finished = false;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    // Example for a 10000-byte body read as 8192 and 1808 bytes, then -1: events
                    // 8192/10000 not finished, 10000/10000 not finished, then 10000/10000
                    // finished; the finished flag comes only from -1, never from reaching the
                    // length.
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end of the body; it is reported once as the finishing event.
                    if (bytesRead == -1) {
                        if (!finished) {
                            finished = true;
                            listener.onProgress(new Progress(totalBytesRead, contentLength(), true));
                        }
                    } else {
                        totalBytesRead += bytesRead;
                        // contentLength() is asked again on each read and passes through the
                        // delegate's value, which is -1 when the length is unknown.
                        listener.onProgress(new Progress(totalBytesRead, contentLength(), false));
                    }
                    return bytesRead;
                }
            };
        }
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody delegate;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; when the length is -1 the comparison below never matches,
            // so no event of such a body has finish set.
            final long contentLength = contentLength();
            // Okio.buffer collects the delegate's small writes and hands them to the forwarding
            // sink in larger chunks, so events arrive per flushed chunk rather than per delegate
            // write.
            BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                long bytesWritten = 0L;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // Example for a 10000-byte body flushed as 8192 and then 1808 bytes: events
                    // 8192/10000 not finished, then 10000/10000 finished; bytesWritten starts at
                    // zero on each writeTo, so a body written twice reports twice from zero.
                    bytesWritten += byteCount;
                    listener.onProgress(new Progress(bytesWritten, contentLength,
                            bytesWritten == contentLength));
                }
            });
            delegate.writeTo(countingSink);
            // Needed so the bytes still held in the buffer reach the real sink, and their final
            // event fires, before writeTo returns.
            countingSink.flush();
        }
    }
}
