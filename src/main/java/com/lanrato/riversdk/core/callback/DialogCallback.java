/*
 * Dialog button events. Confirm and cancel must be implemented, and the other hooks do nothing by
 * default.
 */
package com.lanrato.riversdk.core.callback;

/**
 * 弹框事件回调
 */
public abstract class DialogCallback {

    //点击确认按钮
    public abstract void onConfirm();

    public void onConfirm(String params) {

    }

    public void onNeverShow() {
    }

    //点击取消按钮
    public abstract void onCancel();
}
