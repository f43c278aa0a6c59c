package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;

import java.util.Map;

/**
 * A handler either rewrites the status and msg and returns true, or changes nothing.
 */
public abstract class StatusCodeHandler{

    /**
     *
     * @param paymentResult
     * @return
     *   true : this handler processed the result
     *   false: the message did not match, nothing was changed
     */
    public abstract boolean onProcess(CallbackParams paymentResult);

    /**
     * Overwrites "msg" in params, e.g. 20001 and "x" give "[20001]x"; a null original becomes
     * "[20001]null".
     */
    protected String wrapMsg(int errorCode,String originalMsg,Map<String,String> params){
        String msg="["+errorCode+"]"+originalMsg;
        params.put("msg",msg);
        return msg;
    }

}
