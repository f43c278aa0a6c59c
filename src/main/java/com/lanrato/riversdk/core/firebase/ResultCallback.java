/*
 * Receives one async result: a value, or an error code and message.
 */
package com.lanrato.riversdk.core.firebase;

/**
 * 通用结果回调
 */
public interface ResultCallback<T> {
    void onSuccess(T result);
    void onFailed(int errCode, String errMsg);
}
