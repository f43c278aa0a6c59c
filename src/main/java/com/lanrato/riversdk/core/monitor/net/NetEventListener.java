/*
 * Measures each phase of one OkHttp call and reports the durations once. The factory gives every
 * call its own listener, so all timestamp fields belong to a single call. OkHttp's callbacks store
 * System.nanoTime readings, and callEnd or callFailed turn pairs of readings into milliseconds.
 * The url is cut to its endpoint, and the map is handed to RiverDataMonitor.trackNetWorkLoadTime.
 */
package com.lanrato.riversdk.core.monitor.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.NetReqEventKey;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;

/**
 * Times the phases of one HTTP call and reports them, when the call ends or fails, through
 * RiverDataMonitor.trackNetWorkLoadTime. Times are in milliseconds; a phase that did not run (for
 * example the connect of a reused connection) is 0.
 */
public class NetEventListener extends EventListener {

    public static final String TAG = "NetEventListener";

    /**
     * One listener per call.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // A fresh instance per call keeps concurrent calls from overwriting each other's
            // timestamps.
            return new NetEventListener();
        }
    };

    /**
     * Raw nanoTime readings; a field left at 0 means that callback never fired.
     */
    private long callStart;
    private long dnsStart;
    private long dnsEnd;
    private long connectStart;
    private long connectEnd;
    private long secureConnectStart;
    private long secureConnectEnd;
    private long requestStart;
    private long requestEnd;
    private long responseStart;
    private long responseEnd;
    /**
     * Set on the first report, so a second end callback on the same listener sends nothing.
     */
    private boolean reported;

    private static long now() {
        return System.nanoTime();
    }

    private static long millis(long start, long end) {
        // A start of 0 means the phase never began. An end below its start covers an end that is
        // still 0, giving 0 instead of a negative time. For example, start 1000000 ns and end
        // 3500000 ns give 2 ms, truncated.
        if (start == 0 || end < start) {
            return 0;
        }
        return TimeUnit.NANOSECONDS.toMillis(end - start);
    }

    @Override
    public void callStart(Call call) {
        callStart = now();
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        dnsStart = now();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        dnsEnd = now();
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStart = now();
    }

    @Override
    public void secureConnectStart(Call call) {
        secureConnectStart = now();
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        secureConnectEnd = now();
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        connectEnd = now();
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed attempt still closes the connect timing. If a retry follows, its connectStart
        // overwrites the start, so only the last attempt is measured.
        connectEnd = now();
    }

    @Override
    public void requestHeadersStart(Call call) {
        requestStart = now();
    }

    @Override
    public void requestHeadersEnd(Call call, okhttp3.Request request) {
        requestEnd = now();
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        // This overwrites the headers-end time, so for a call with a body the request phase runs
        // until the body is written.
        requestEnd = now();
    }

    @Override
    public void responseHeadersStart(Call call) {
        responseStart = now();
    }

    @Override
    public void responseHeadersEnd(Call call, okhttp3.Response response) {
        responseEnd = now();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // As with requestEnd, the later body end replaces the headers end.
        responseEnd = now();
    }

    @Override
    public void callEnd(Call call) {
        report(call, null);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        report(call, ioe);
    }

    private void report(Call call, IOException ioe) {
        if (reported) {
            return;
        }
        reported = true;
        // Read before the map is built, so the total time leaves out the cost of reporting.
        long end = now();
        try {
            Map<String, Object> params = new HashMap<>();
            // The query is left out, so the url names the endpoint and matches the report lists.
            HttpUrl url = call.request().url();
            params.put(NetReqEventKey.URL, url.newBuilder().query(null).fragment(null).build().toString());
            params.put(NetReqEventKey.DNS_LOOKUP, millis(dnsStart, dnsEnd));
            // The TLS handshake is part of the connect, so it is taken out of the TCP time.
            long tls = millis(secureConnectStart, secureConnectEnd);
            // For example, a connect of 120 ms with an 80 ms handshake gives 40 ms of TCP. Max
            // keeps the result at 0 when a handshake was timed but the connect was not.
            params.put(NetReqEventKey.TCP_CONNECT, Math.max(0, millis(connectStart, connectEnd) - tls));
            params.put(NetReqEventKey.TLS_HANDSHAKE, tls);
            params.put(NetReqEventKey.REQUEST, millis(requestStart, requestEnd));
            params.put(NetReqEventKey.RESPONSE, millis(responseStart, responseEnd));
            params.put(NetReqEventKey.TOTAL, millis(callStart, end));
            params.put(NetReqEventKey.IS_CALL_FAILED, ioe == null ? "0" : "1");
            // String.valueOf turns a null exception message into the text "null" rather than a
            // null value.
            params.put(NetReqEventKey.MSG, ioe == null ? "" : String.valueOf(ioe.getMessage()));
            RiverDataMonitor.getInstance().trackNetWorkLoadTime(params);
        } catch (Exception e) {
            // Failures here are only logged. Reported is already set, so nothing is retried and
            // the call's own outcome is untouched.
            LogHelper.e(TAG, "report net event failed: " + e);
        }
    }
}
