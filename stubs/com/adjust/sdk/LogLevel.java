// Stand-in for Adjust's com.adjust.sdk.LogLevel: the log levels AdjustConfig takes.
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    ASSERT,
    SUPRESS
}
