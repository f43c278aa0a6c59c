/*
 * Button callback where cancel and confirm must be implemented; onNeverShow does nothing unless
 * overridden.
 */
package com.lanrato.riversdk.core.callback;

public abstract class OnBtnClickListener {
    public abstract void onCancel();

    public abstract void onConfirm();

    public void onNeverShow() {
    }
}
