/*
 * Converts a store's raw purchase status code and message into the SDK's unified codes before the
 * base handler runs. processStatusCode first fills in a default message, then treats three groups
 * differently: success, the fixed set -1, 20070 and 10003, and everything else. Success returns
 * true so handleEvent retypes the event. The fixed set becomes a -1 result with bracketed codes,
 * and other codes go to a platform-specific StatusCodeHandler. Results land in the params keys
 * "errorCode", "otherCode", "errorMsg" and "msg" and in the callback status code, and the platform
 * handler is created on first use and reused.
 */
package com.lanrato.riversdk.purchase.stage;

import android.content.Context;
import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.AmazonStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.DefaultGoogleStatusCodeHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.DmmStatusCodeHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.GoogleStatusCodeHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.HuaweiStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.SamsungStoreUnitedHandler;
import com.lanrato.riversdk.core.purchase.callback.processer.statuscode.StatusCodeHandler;
import com.lanrato.riversdk.core.util.MessageParser;
import com.lanrato.riversdk.payment.PaymentEvent;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;
import com.lanrato.riversdk.payment.PaymentHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 负责将原始的错误或事件码映射为统一的错误码
 */
public class UnitedStatusCodeStage extends PaymentHandler {
    private static final String TAG = "UnitedStatusCodeStage";
    /**
     * Cached by getStatusCodeHandler, so the first event's platform decides the handler for this
     * stage.
     */
    private StatusCodeHandler statusCodeHandler;

    public UnitedStatusCodeStage(Context context, PaymentHandler next) {
        super(context, next);
    }

    @Override
    protected int handleEvent(PaymentEvent event) {
        // Only status 1 (success) makes processStatusCode return true, which sets the event type to
        // 10000 (EVENT_CALLBACK), so later stages notify the callback directly.
        if (processStatusCode(event.getCallbackParams())) {
            event.type = 10000;
        }
        return super.handleEvent(event);
    }

    public boolean processStatusCode(CallbackParams callbackParams) {
        int statusCode = callbackParams.getStatusCode();
        Map<String, String> params = callbackParams.getParams();
        // A missing params map is replaced by an empty one so the puts below work. The success,
        // fixed-code and handler-failure branches store it back through applyCallbackResult.
        if (params == null) {
            params = new HashMap<String, String>(8);
        }
        // Also writes the default into params "msg" when it was empty.
        String originalMsg = resolveMessage(statusCode, params);
        LogHelper.w(TAG, "onProcess originalCode:" + statusCode + " originalMsg:" + originalMsg);

        int unifiedStatusCode = statusCode;
        if (statusCode == 1) {
            applyCallbackResult(unifiedStatusCode, params, callbackParams);
            return true;
        } else if (isRecoverableCode(statusCode)) {
            int unifiedOtherCode = 10000;
            if (statusCode == -1) {
                // For a cancel, the localized cancel text replaces whatever message the store
                // gave.
                originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (statusCode == 10003) {
                unifiedOtherCode = statusCode;
                // A 10003 keeps 10003 as the secondary code and reports -1 as the error code,
                // while -1 and 20070 keep their own code with secondary 10000.
                unifiedStatusCode = -1;
            }
            String unifiedMsg = "[" + unifiedOtherCode + "]" + originalMsg;
            params.put("errorCode", String.valueOf(unifiedStatusCode));
            params.put("otherCode", String.valueOf(unifiedOtherCode));
            params.put("errorMsg", unifiedMsg);
            // Example: 20070 with message "X" gives errorCode "20070", otherCode "10000", errorMsg
            // "[10000]X" and msg "[20070][10000]X". A 10003 gives msg "[-1][10003]X".
            wrapErrorMessage(unifiedStatusCode, unifiedMsg, params);
            // Every code in this branch reaches the callback as status -1, whatever errorCode
            // says.
            applyCallbackResult(-1, params, callbackParams);
            return false;
        }

        params.put("errorCode", String.valueOf(statusCode));
        params.put("errorMsg", originalMsg);
        StatusCodeHandler handler = getStatusCodeHandler(callbackParams.getPlatform());
        // The handler gets the whole CallbackParams and may change its status code or params; a
        // false result means it did not handle the code.
        if (!handler.onProcess(callbackParams)) {
            String unifiedMsg = "[" + 10000 + "]" + originalMsg;
            params.put("errorMsg", unifiedMsg);
            params.put("otherCode", String.valueOf(10000));
            wrapErrorMessage(unifiedStatusCode, unifiedMsg, params);
            // Unhandled codes are reported as status 0 with secondary 10000; for example, 7 with
            // message "X" gives msg "[7][10000]X".
            applyCallbackResult(0, params, callbackParams);
        } else {
            // When the code was handled, the secondary code comes from the message if it parses
            // and defaults to 10000 otherwise. The status code is whatever the handler left.
            Pair<String, String> codeAndMsg = MessageParser.parseCodeAndMsg(originalMsg);
            if (codeAndMsg == null) {
                params.put("otherCode", String.valueOf(10000));
            } else {
                params.put("otherCode", codeAndMsg.first);
            }
        }
        return false;
    }

    private String resolveMessage(int statusCode, Map<String, String> params) {
        // Example: an empty msg with status 1 becomes "SUCCESS", while status 5 gets the generic
        // purchase error text.
        String originalMsg = params.get("msg");
        if (StringUtils.isEmpty(originalMsg)) {
            if (statusCode == -1) {
                originalMsg = ResourceUtils.getString(context, "r1_gp_user_canceled");
            } else if (statusCode == 1) {
                originalMsg = "SUCCESS";
            } else {
                originalMsg = ResourceUtils.getString(context, "r1_gp_purchase_error");
            }
            params.put("msg", originalMsg);
        }
        return originalMsg;
    }

    private static class StatusCodeHandlerFactory {
        /**
         * ONESTORE uses DefaultGoogleStatusCodeHandler, and any platform not listed here uses
         * GoogleStatusCodeHandler.
         */
        public StatusCodeHandler getHandler(String publishPlatform) {
            PlatformInfo.Platform platform = PlatformInfo.Platform.getPlatByPublishPlatName(publishPlatform);
            StatusCodeHandler handler;
            switch (platform) {
                case DMM:
                    handler = new DmmStatusCodeHandler();
                    break;
                case AMAZON:
                    handler = new AmazonStoreUnitedHandler();
                    break;
                case HUAWEI:
                    handler = new HuaweiStoreUnitedHandler();
                    break;
                case SAMSUNG:
                    handler = new SamsungStoreUnitedHandler();
                    break;
                case ONESTORE:
                    handler = new DefaultGoogleStatusCodeHandler();
                    break;
                default:
                    handler = new GoogleStatusCodeHandler();
            }
            return handler;
        }
    }

    public StatusCodeHandler getStatusCodeHandler(String publishPlatform) {
        if (statusCodeHandler == null) {
            statusCodeHandler = new StatusCodeHandlerFactory().getHandler(publishPlatform);
        }
        return statusCodeHandler;
    }

    private void wrapErrorMessage(int statusCode, String unifiedMsg, Map<String, String> params) {
        // Prefixes the status code to a message that already carries the secondary code, producing
        // the "[status][other]text" shape that OptimizeMsgStage also builds.
        params.put("msg", "[" + statusCode + "]" + unifiedMsg);
    }

    private void applyCallbackResult(int statusCode, Map<String, String> params, CallbackParams callbackParams) {
        callbackParams.setStatusCode(statusCode);
        callbackParams.setParams(params);
    }

    private boolean isRecoverableCode(int statusCode) {
        // These codes are resolved here without consulting the platform handler.
        return statusCode == -1 || statusCode == 20070 || statusCode == 10003;
    }
}
