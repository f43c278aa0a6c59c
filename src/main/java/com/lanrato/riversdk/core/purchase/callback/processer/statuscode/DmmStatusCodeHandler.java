/*
 * Normalizes a payment callback's status code when its msg contains an error code. onProcess
 * extracts the code with MessageParser.matchErrorCode and prefixes msg with the incoming stage
 * code through wrapMsg. It then sets the status to -1 when the stage is at least 20000 and the
 * code is -1005, and to 0 otherwise. When no code is found it returns false and changes nothing.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import android.util.Pair;

import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;

import java.util.Map;

public class DmmStatusCodeHandler extends StatusCodeHandler {

    private static final String TAG ="DmmUnitedHandler";

    public static final int ERROR_CODE_DMM_UNITED = -1005;

    private void finish(int statusCode, Map<String, String> params,CallbackParams paymentResult){
        paymentResult.setStatusCode(statusCode);
        paymentResult.setParams(params);
    }

    private void uniteStatusCode(int stageCode, int errorCode, String originalMsg, Map<String, String> params, CallbackParams paymentResult){

        this.wrapMsg(stageCode, originalMsg, params);

        // Example: stage 20003 with code -1005 gives -1; stage 19999 or code -1004 gives 0.
        if (stageCode >= 20000
                && errorCode == ERROR_CODE_DMM_UNITED) {
            finish(-1, params, paymentResult);
        } else {
            finish(0, params, paymentResult);
        }
    }

    @Override
    public boolean onProcess(CallbackParams paymentResult) {
        int stageCode = paymentResult.getStatusCode();

        Map<String, String> params = paymentResult.getParams();
        String originalMsg = params.get("msg");
        Pair result = MessageParser.matchErrorCode(originalMsg);

        if(result!=null) {
            // A parse failure keeps 100, which never equals -1005, so the status becomes 0.
            int errorCode = 100;
            try {
                errorCode = Integer.parseInt((String) result.first);
            } catch (Exception e) {
                e.printStackTrace();
            }

            uniteStatusCode(stageCode, errorCode, originalMsg, params, paymentResult);
            return true;
         }

         return false;
    }
}
