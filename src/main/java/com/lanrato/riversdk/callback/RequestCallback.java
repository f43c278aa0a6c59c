package com.lanrato.riversdk.callback;

import java.util.Map;

/**
 * 请求结果回调
 */
public interface RequestCallback<T> {

    /**
     * Receives the successful result; onCancel, onError and onFailure cover the other outcomes.
     */
    void onSuccess(T t);

    /**
     * Called when the request was cancelled instead of finishing; no result or error comes with
     * it.
     */
    void onCancel();

    /**
     * @param errorCode 错误码
     * @param error 错误信息
     * @param extra 附加数据
     */
    void onError(int errorCode, String error, Map<String, Object> extra);

    /**
     * @param statusCode 状态码
     * @param errorMsg 错误信息
     */
    void onFailure(int statusCode, String errorMsg);
}
