/*
 * A payment event passed along a PaymentHandler chain. The type field decides how each handler
 * routes the event. CallbackParams carries the status code, params and callback that a handler
 * uses to report the result.
 */
package com.lanrato.riversdk.payment;

import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

public class PaymentEvent {

    /**
     * Event types that handle treats directly; any other value goes through handleEvent.
     */
    public static final int EVENT_CALLBACK = 10000;
    public static final int EVENT_FORWARD = 10001;

    /**
     * Any type other than EVENT_CALLBACK or EVENT_FORWARD makes handle ask handleEvent what to
     * do.
     */
    public int type; // type为0,下面handleResult中根据handler的返回值进行处理

    /**
     * It may be null. PaymentHandler then skips the callback without error.
     */
    private CallbackParams callbackParams;

    /**
     * Result data for the callback. PaymentHandler passes only statusCode and params to
     * callback.onResult. platform and purchaseInfo are just carried along with them.
     */
    public static class CallbackParams {

        private String platform;
        private int statusCode;
        private Map<String, String> params;
        private PurchaseInfo purchaseInfo;
        private SDKCallback2 callback;

        public CallbackParams() {
        }

        /**
         * purchaseInfo is not set here and stays null unless setPurchaseInfo is called.
         */
        public CallbackParams(String platform, int statusCode, Map<String, String> params, SDKCallback2 callback) {
            this.platform = platform;
            this.statusCode = statusCode;
            this.params = params;
            this.callback = callback;
        }

        public SDKCallback2 getCallback() {
            return callback;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public String getPlatform() {
            return platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setCallback(SDKCallback2 callback) {
            this.callback = callback;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }
    }

    /**
     * type is not set here, so it starts at 0 and the event goes through handleEvent unless the
     * caller sets EVENT_CALLBACK or EVENT_FORWARD.
     */
    public PaymentEvent(CallbackParams callbackParams) {
        this.callbackParams = callbackParams;
    }

    public CallbackParams getCallbackParams() {
        return callbackParams;
    }

    public void setCallbackParams(CallbackParams callbackParams) {
        this.callbackParams = callbackParams;
    }
}
