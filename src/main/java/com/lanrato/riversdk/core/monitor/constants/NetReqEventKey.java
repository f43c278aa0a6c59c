/*
 * Collects string keys for network-request report data as interface constants. Interface fields
 * are implicitly public static final, so callers read them as NetReqEventKey.X, or unqualified
 * from an implementing class. Most values are lowerCamelCase step names such as "dnsStart" and
 * "dnsEnd".
 */
package com.lanrato.riversdk.core.monitor.constants;

/**
 * 用于上报网络请求数据的Key 常量值
 */
public interface NetReqEventKey {


    String CALL_END = "callEnd";
    String CALL_FAILED = "callFailed";
    String CALL_START = "callStart";

    String CONNECTION_ACQUIRED = "connectionAcquired";
    String CONNECTION_RELEASED = "connectionReleased";
    String CONNECT_END = "connectEnd";
    String CONNECT_FAILED = "connectFailed";
    String CONNECT_START = "connectStart";

    String DNS_END = "dnsEnd";
    /**
     * DNS_LOOKUP, TCP_CONNECT and TLS_HANDSHAKE start with upper-case acronyms such as
     * "DNSLookup", unlike the start/end keys, so exact case matters when matching them.
     */
    String DNS_LOOKUP = "DNSLookup";
    String DNS_START = "dnsStart";
    String IS_CALL_FAILED = "isCallFailed";
    String MSG = "msg";
    String REQUEST = "request";
    String REQUEST_BODY_END = "requestBodyEnd";
    String REQUEST_BODY_START = "requestBodyStart";
    String REQUEST_HEADERS_END = "requestHeadersEnd";
    String REQUEST_HEADERS_START = "requestHeadersStart";
    String RESPONSE = "response";
    String RESPONSE_BODY_END = "responseBodyEnd";
    String RESPONSE_BODY_START = "responseBodyStart";
    String RESPONSE_HEADERS_END = "responseHeadersEnd";
    String RESPONSE_HEADERS_START = "responseHeadersStart";
    String SECURECONNECT_END = "secureConnectEnd";
    String SECURECONNECT_START = "secureConnectStart";
    String TCP_CONNECT = "TCPConnect";
    String TLS_HANDSHAKE = "TLSHandshake";
    String TOTAL = "total";
    /**
     * "url" is also the value of ReportParams.URL.
     */
    String URL = "url";
}
