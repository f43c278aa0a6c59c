package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

/**
 * Turns a store's purchase error into the text the player sees: it may rewrite "msg" in the
 * params ("[code][store code]text") and adjust the error dialog.
 */
public interface MessageProcessor {

    void onProcess(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params);
}
