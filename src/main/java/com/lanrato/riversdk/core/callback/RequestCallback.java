package com.lanrato.riversdk.core.callback;

/**
 * Unlike onFailure, onError marks a response that could not be parsed.
 */
public interface RequestCallback<T> {

    /**
     * 成功的回调
     */
    void onSuccess(int code, T callbackBean);

    /**
     * 解析出错
     *
     * @param msg 错误信息
     */
    void onError(int code, String msg);

    /**
     * 失败的回调
     *
     * @param msg 错误信息
     */
    void onFailure(int code, String msg);
}
