/*
 * Callback for an asynchronous result that ends in success with a value, failure with a code and
 * message, or cancellation.
 */
package com.lanrato.riversdk.callback3;

public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailed(int resultCode, String message);

    void onCancel();
}
