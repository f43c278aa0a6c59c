/*
 * Single no-argument hook invoked to report a cancellation.
 */
package com.lanrato.riversdk.purchase.listener;

public interface CancelListener {

    void onCancel();

}
