package com.lanrato.riversdk.listener;

import java.util.Map;

/**
 * 授权结果回调
 */
public interface AuthListener<T> {

    /**
     * Receives the authorization result; onCancel, onError and onFailure cover the other outcomes.
     */
    void onSuccess(T result);

    /**
     * Cancellation is its own outcome, separate from onError and onFailure.
     */
    void onCancel();

    /**
     * @param errorCode 错误码
     * @param error 错误信息
     * @param extra 附加数据
     */
    void onError(int errorCode, String error, Map<String, String> extra);

    /**
     * @param statusCode 状态码
     * @param errorMsg 错误信息
     */
    void onFailure(int statusCode, String errorMsg);
}
