/*
 * Reports a LINE call's outcome: result, failure code and message, or cancel.
 */
package com.lanrato.riversdk.functions.line.callback;

/**
 * Line 回调
 */
public interface LineCallback<T> {

    void onSuccess(T result);

    void onFailed(int errorCode, String message);

    void onCancel();
}
