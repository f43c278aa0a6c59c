/*
 * Two-outcome callback: success with a value, or failure carrying only a message.
 */
package com.lanrato.riversdk.callback3;

public interface SimpleCallback<T> {

    void onSuccess(T result);

    void onFailed(String message);
}
