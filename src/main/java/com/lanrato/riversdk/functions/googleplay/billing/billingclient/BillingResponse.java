/*
 * Pairs a billing response code with a message, either taken from the BillingResponses constants
 * by code or built freely through Builder. build(int) maps each listed BillingClient response code
 * to its matching constant, and getDebugMsg returns that constant's message for BillingManager's
 * failure texts.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

import com.android.billingclient.api.BillingClient;

/**
 * There are no setters, so a response keeps the values Builder copied into it. The public
 * constructor leaves the code at 0 and msg as null.
 */
public final class BillingResponse {

    private int responseCode;
    private String msg;

    public static String getDebugMsg(int responseCode) {
        return build(responseCode).getMsg();
    }


    public static BillingResponse build(int responseCode) {
        // Starts from UNKNOWN_ERROR, so any code not listed, for example 99, returns that
        // constant. The switch only picks shared constants and never creates a new object.
        BillingResponse result = BillingResponses.UNKNOWN_ERROR;
        switch (responseCode) {
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE://3
                result = BillingResponses.BILLING_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR://5
                result = BillingResponses.DEVELOPER_ERROR;
                break;
            case BillingClient.BillingResponseCode.ERROR://6
                result = BillingResponses.ERROR;
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED://-2
                result = BillingResponses.FEATURE_NOT_SUPPORTED;
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED://7
                result = BillingResponses.ITEM_ALREADY_OWNED;
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED://8
                result = BillingResponses.ITEM_NOT_OWNED;
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE://4
                result = BillingResponses.ITEM_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.OK://0
                result = BillingResponses.OK;
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED://-1
                result = BillingResponses.SERVICE_DISCONNECTED;
                break;
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT://-3
                result = BillingResponses.SERVICE_TIMEOUT;
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE://2
                result = BillingResponses.SERVICE_UNAVAILABLE;
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED://1
                result = BillingResponses.USER_CANCELED;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Unlike build(int), this always creates a new instance and keeps msg exactly as given, even
     * null.
     */
    public static BillingResponse build(int responseCode, String msg) {
        return newBuilder().setResponseCode(responseCode).setMessage(msg).build();
    }

    public BillingResponse() {

    }

    public boolean isSuccess() {
        // Compares against the code stored in the OK constant, not directly against the library's
        // OK value.
        return responseCode == BillingResponses.OK.getResponseCode();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMsg() {
        return msg;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private int responseCode;
        private String msg;

        private Builder() {
        }

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public Builder setMessage(String message) {
            this.msg = message;
            return this;
        }

        /**
         * Copies the builder's current values into a new instance, so the builder can be changed
         * and reused for another response.
         */
        public BillingResponse build() {
            BillingResponse billingResult = new BillingResponse();
            billingResult.responseCode = responseCode;
            billingResult.msg = msg;
            return billingResult;
        }
    }
}
