/*
 * Reports a plain success or failure outcome with no result data.
 */
package com.lanrato.riversdk.net.callback;

public interface ResultCallback {

    void onSuccess();

    void onFailure();
}
