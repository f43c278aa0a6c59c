package com.lanrato.riversdk.license;

/**
 * Outcome of a Play licence check, with the licensing library's response code.
 */
public interface LicenseResultListener {

    /** The user is licensed to use the app. */
    void allow(int response);

    /** The user is not licensed, or the check should be retried (code 291). */
    void dontAllow(int response);

    /** The check could not be made because the app is set up wrongly. */
    void applicationError(int errorCode);
}
