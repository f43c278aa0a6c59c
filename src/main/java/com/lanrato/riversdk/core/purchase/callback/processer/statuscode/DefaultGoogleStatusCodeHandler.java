/*
 * Applies GoogleStatusCodeHandler's rules unchanged, returning its result: true when the message
 * carried an error code.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;

//only delegates to the parent handler
public class DefaultGoogleStatusCodeHandler extends GoogleStatusCodeHandler {

    @Override
    public boolean onProcess(CallbackParams paymentResult) {
        boolean result=super.onProcess(paymentResult);
        return result;
    }
}
