/*
 * Normalizes a payment callback's status code when its msg contains an error code. onProcess
 * extracts the code with MessageParser.matchErrorCode and prefixes msg with the incoming stage
 * code through wrapMsg. It then sets the status to -1 when the stage is at least 20000 and the
 * code is 1, and to 0 otherwise. When nothing matches it returns false and changes nothing.
 */
package com.lanrato.riversdk.core.purchase.callback.processer.statuscode;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;

import java.util.Map;

public class GoogleStatusCodeHandler extends StatusCodeHandler {

    private static final String TAG ="GoogleUnitedHandler";

    private void finish(int statusCode, Map<String, String> params,CallbackParams paymentResult){
        paymentResult.setStatusCode(statusCode);
        paymentResult.setParams(params);
    }

    private void uniteStatusCode(int stageCode, int errorCode, String originalMsg, Map<String, String> params, CallbackParams paymentResult){
        wrapMsg(stageCode, originalMsg, params);

        // Example: stage 20010 with code 1 gives -1; stage 20010 with code 6, or stage 500 with
        // code 1, gives 0.
        if (stageCode >= 20000 && errorCode == 1) {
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
        // The raw message is logged at error level on every call, whether or not it matches.
        LogHelper.e(TAG, "onProcess the originalMsg:"+originalMsg);

        Pair result = MessageParser.matchErrorCode(originalMsg);
        LogHelper.e(TAG, "onProcess the pattern match result:"+ StringUtils.valueOf(result));

        if(result!=null) {
            // A parse failure keeps -100, which never equals 1, so the status becomes 0.
            int errorCode = -100;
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
