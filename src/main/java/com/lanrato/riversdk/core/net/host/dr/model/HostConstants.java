/*
 * Shared constants for host requests: a default port of 80, result codes for kinds of failure, a
 * 1000 ms timeout and a limit of 5 retries.
 */
package com.lanrato.riversdk.core.net.host.dr.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface HostConstants {
    int PORT = 80;

    /**
     * With source retention the annotation is gone after compilation, and only its int constants
     * remain in use.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResultCode {
        int CODE_NONE = -1;
        int CODE_DNS = 3;
        int CODE_TIMEOUT = 6;
        int CODE_NETWORK = 9;
    }

    int TIMEOUT_MS = 1000;
    int MAX_RETRIES = 5;
}
