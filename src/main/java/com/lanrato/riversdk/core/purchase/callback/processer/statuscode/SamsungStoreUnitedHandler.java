package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import android.util.Pair;

import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;

import java.util.Map;

/**
 * Unites Samsung IAP purchase errors like the Google Play handler does: a cancelled payment
 * (IAP_PAYMENT_IS_CANCELED, 1) at a stage of 20000 or above becomes the user cancel -1, every other
 * error status 0, and the message gets the stage code in front.
 */
public class SamsungStoreUnitedHandler extends StatusCodeHandler {

    private static final int IAP_PAYMENT_IS_CANCELED = 1;

    @Override
    public boolean onProcess(CallbackParams paymentResult) {
        int stageCode = paymentResult.getStatusCode();
        Map<String, String> params = paymentResult.getParams();
        String originalMsg = params.get("msg");
        Pair<String, String> result = MessageParser.matchErrorCode(originalMsg);
        if (result == null) {
            return false;
        }
        // An unparsable code never counts as a cancel.
        int errorCode = -100;
        try {
            errorCode = Integer.parseInt(result.first);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wrapMsg(stageCode, originalMsg, params);
        paymentResult.setStatusCode(stageCode >= 20000 && errorCode == IAP_PAYMENT_IS_CANCELED ? -1 : 0);
        paymentResult.setParams(params);
        return true;
    }
}
