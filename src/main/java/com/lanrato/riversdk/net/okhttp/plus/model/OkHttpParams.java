/*
 * Mutable settings holder read by OkHttpProxy when it builds its client. Both flags default to
 * false, and the timeout defaults to DEFAULT_TIMEOUT.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

public class OkHttpParams {
    private boolean isSetCookie = false;

    private boolean isDebug = false;

    //单位 s
    public static final int DEFAULT_TIMEOUT = 30;
    /**
     * In seconds, with no range check; the value goes straight to the OkHttp timeouts.
     */
    private int timeout = DEFAULT_TIMEOUT;

    public boolean isSetCookie() {
        return isSetCookie;
    }

    public void setCookieFlag(boolean isSetCookie) {
        this.isSetCookie = isSetCookie;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
