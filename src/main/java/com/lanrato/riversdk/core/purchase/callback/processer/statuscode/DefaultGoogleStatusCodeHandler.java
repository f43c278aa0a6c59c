package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import com.lanrato.riversdk.r1.purchase.CallbackParams;

//only delegates to the parent handler
public class DefaultGoogleStatusCodeHandler extends GoogleStatusCodeHandler {

    @Override
    public boolean onProcess(CallbackParams paymentResult) {
        boolean result=super.onProcess(paymentResult);
        return result;
    }
}
