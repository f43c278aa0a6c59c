// Stand-in for Twitter Kit's com.twitter.sdk.android.core.DefaultLogger: the log level handed to the config; the stand-in logs nothing itself.
package com.twitter.sdk.android.core;

/**
 * Logs nothing; Twitter Kit's DefaultLogger writes to Android's log at this level.
 */
public class DefaultLogger {

    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogLevel() {
        return logLevel;
    }
}
