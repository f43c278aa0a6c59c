package com.lanrato.riversdk.core.callback;

/**
 * Generic success or error result, where the error carries only a message.
 */
public interface ResultCallback<T> {
    /**
     * 成功的回调
     */
    void callbackSuccess(T callbackBean);

    /**
     * 失败的回调
     *
     * @param msg 错误信息
     */
    void callbackError(String msg);
}
