package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import android.util.Pair;

import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;

import java.util.Map;

/**
 * Unites Amazon Appstore purchase errors: the message gets the stage code in front and the status
 * becomes 0. The Appstore reports a cancelled purchase as a plain failure, so no error becomes a
 * user cancel (-1) here.
 */
public class AmazonStoreUnitedHandler extends StatusCodeHandler {

    @Override
    public boolean onProcess(CallbackParams paymentResult) {
        Map<String, String> params = paymentResult.getParams();
        String originalMsg = params.get("msg");
        Pair<String, String> result = MessageParser.matchErrorCode(originalMsg);
        if (result == null) {
            return false;
        }
        wrapMsg(paymentResult.getStatusCode(), originalMsg, params);
        paymentResult.setStatusCode(0);
        paymentResult.setParams(params);
        return true;
    }
}
