/*
 * Holds the outcome of one request to a host and path: the success flag, a message, and the IP
 * resolved for the host. Values are set once in the constructor and only read afterwards through
 * getters.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import com.lanrato.riversdk.hostdr.HostParser;

public class HostRequestResult {

    private Exception exception;
    private String host;
    private String hostIp;
    private String message;
    private String path;
    private boolean successful;

    public HostRequestResult(String host, String path, boolean isSuccessful, String message) {
        this.host = host;
        this.path = path;
        // The IP is resolved once, when the result is built, not when getIp is called.
        hostIp = HostParser.resolveIp(host);
        successful = isSuccessful;
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public String getHost() {
        return host;
    }

    public String getMessage() {
        return message;
    }

    public String getPath() {
        return path;
    }

    public String getIp() {
        return hostIp;
    }

    public boolean isSuccessful() {
        return successful;
    }

    @Override
    public String toString() {
        // Leaves out the IP and the message, so two results that differ only in those print the
        // same.
        return "HostRequestResult{" +
                "host=" + host +
                ", path=" + path +
                ", isSuccessful=" + successful +
                '}';
    }
}
