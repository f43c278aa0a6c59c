package com.lanrato.riversdk.core.purchase.callback.processer.msg;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;
import com.lanrato.riversdk.core.util.MessageParser;

import java.util.List;
import java.util.Map;

/**
 * Maps a Samsung IAP error code to a localized text, the same way GooglePlayMsgProcessor does for
 * Google Play; unknown codes keep the store's message.
 */
public class SamsungMsgProcesser implements MessageProcessor {

    /** Samsung IAP: the user cancelled the payment. */
    public static final int IAP_PAYMENT_IS_CANCELED = 1;
    /** Samsung IAP: the item is already owned. */
    public static final int IAP_ERROR_ALREADY_PURCHASED = -1003;
    /** Samsung IAP: no such product. */
    public static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;
    /** Samsung IAP: no network. */
    public static final int IAP_ERROR_NETWORK_NOT_AVAILABLE = -1008;

    private static final SparseArray<String> errorCodeMap = new SparseArray<>(4);

    static {
        errorCodeMap.put(IAP_PAYMENT_IS_CANCELED, "r1_gp_user_canceled");
        errorCodeMap.put(IAP_ERROR_ALREADY_PURCHASED, "r1_gp_item_already_owned");
        errorCodeMap.put(IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "r1_gp_item_unavailable");
        errorCodeMap.put(IAP_ERROR_NETWORK_NOT_AVAILABLE, "r1_network_error");
    }

    private final Context appContext;

    public SamsungMsgProcesser(Context ctx) {
        appContext = ctx == null ? null : ctx.getApplicationContext();
    }

    @Override
    public void onProcess(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> cbParams) {
        String originalMsg = cbParams.get("msg");
        List<String> patternResult = MessageParser.splitMsg(originalMsg);
        if (patternResult == null) {
            // Messages not in the [code][code]text form are shown as they are.
            dialogParams.content = originalMsg;
            return;
        }
        String stageCode = patternResult.get(0);
        String code = patternResult.get(1);
        String msg = patternResult.get(2);

        int storeCode;
        try {
            storeCode = Integer.parseInt(code);
        } catch (Exception e) {
            return;
        }

        String resName = errorCodeMap.get(storeCode);
        if (StringUtils.isEmpty(resName) || appContext == null) {
            return;
        }
        String localMsg = ResourceUtils.getString(appContext, resName);
        if (TextUtils.isEmpty(localMsg)) {
            localMsg = msg;
        }
        cbParams.put("msg", "[" + stageCode + "]" + "[" + storeCode + "]" + localMsg);
    }
}
