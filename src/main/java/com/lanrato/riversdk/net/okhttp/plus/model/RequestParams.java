/*
 * Holds the settings for building an OkHttp client: three timeouts, cookie and debug flags, an
 * optional Dns and EventListener.Factory, and two interceptor lists, one for application and one
 * for network interceptors. The add methods append to the current list and ignore a null argument.
 * The set methods replace the list and turn null into a new empty list, so neither list getter
 * ever returns null. No setter checks its value's range.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;

/**
 * Settings collected by HttpClientManager.HttpClientBuilder and read once when the client is
 * built. Timeouts are in seconds and default to 60.
 */
public class RequestParams {
    //单位 s
    public static final int DEFAULT_TIMEOUT = 60;

    private int connectTimeout = DEFAULT_TIMEOUT;
    private int readTimeout = DEFAULT_TIMEOUT;
    private int writeTimeout = DEFAULT_TIMEOUT;
    /**
     * cookieEnabled and debug start false; dns and eventListenerFactory stay null until set.
     */
    private boolean cookieEnabled;
    private boolean debug;
    private Dns dns;
    private EventListener.Factory eventListenerFactory;
    private List<Interceptor> interceptors = new ArrayList<>();
    private List<Interceptor> netInterceptors = new ArrayList<>();

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public boolean isCookieEnabled() {
        return cookieEnabled;
    }

    public void setCookieEnabled(boolean cookieEnabled) {
        this.cookieEnabled = cookieEnabled;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    public EventListener.Factory getEventListenerFactory() {
        return eventListenerFactory;
    }

    public void setEventListenerFactory(EventListener.Factory eventListenerFactory) {
        this.eventListenerFactory = eventListenerFactory;
    }

    /**
     * Returns the live field, not a copy, so anything added through the returned list is seen by
     * later reads.
     */
    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public void addInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            interceptors.add(interceptor);
        }
    }

    /**
     * A null list is skipped; otherwise its elements are appended in order after those already
     * added.
     */
    public void addInterceptors(List<Interceptor> list) {
        if (list != null) {
            interceptors.addAll(list);
        }
    }

    /**
     * Replaces the application interceptors added so far.
     */
    public void setInterceptors(List<Interceptor> list) {
        // The caller's list itself is kept, so later add calls write into that list.
        interceptors = list != null ? list : new ArrayList<Interceptor>();
    }

    public List<Interceptor> getNetInterceptors() {
        return netInterceptors;
    }

    public void addNetInterceptor(Interceptor interceptor) {
        if (interceptor != null) {
            netInterceptors.add(interceptor);
        }
    }

    public void addNetInterceptors(List<Interceptor> list) {
        if (list != null) {
            netInterceptors.addAll(list);
        }
    }

    /**
     * Replaces the network interceptors added so far.
     */
    public void setNetInterceptors(List<Interceptor> list) {
        // Same rule as setInterceptors: the given list is kept as is, and null becomes a new empty
        // list.
        netInterceptors = list != null ? list : new ArrayList<Interceptor>();
    }
}
