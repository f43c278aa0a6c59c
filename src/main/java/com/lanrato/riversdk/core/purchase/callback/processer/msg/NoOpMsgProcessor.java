/*
 * Implements MessageProcessor without touching the dialog parameters or the callback map, so
 * messages pass through unchanged; the context is ignored.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public class NoOpMsgProcessor implements MessageProcessor {

    public NoOpMsgProcessor(Context ctx){
    }
    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {

    }
}
