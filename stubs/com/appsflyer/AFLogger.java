// Stand-in for AppsFlyer's com.appsflyer.AFLogger: only its log level enum.
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        NONE,
        ERROR,
        WARNING,
        INFO,
        DEBUG,
        VERBOSE
    }
}
