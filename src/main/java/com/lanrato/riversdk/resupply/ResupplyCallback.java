package com.lanrato.riversdk.resupply;

import com.lanrato.riversdk.u.ResupplyInfo;

/**
 * Receives a resupply outcome: a typed result or a failure message, each with its ResupplyInfo, or
 * a cancellation.
 */
public interface ResupplyCallback<T> {

    void onResupplySuccess(T result, ResupplyInfo resupplyInfo);

    void onResupplyFailure(String message, ResupplyInfo resupplyInfo);

    void onResupplyCancel();

}
