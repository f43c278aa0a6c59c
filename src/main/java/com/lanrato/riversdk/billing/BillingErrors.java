/*
 * Pairs a Play Billing response code with a fixed English message. fromCode builds an instance
 * whose message comes from messageForCode, which maps each named BillingResponseCode constant to
 * its text. Both fields are final and the constructor is private, so the message of an instance
 * always matches its code. messageForCode is also usable on its own when only the text is needed.
 */
package com.lanrato.riversdk.billing;

import com.android.billingclient.api.BillingClient;

/**
 * A Play Billing response code with its English explanation, as kept for purchases that could not
 * be consumed or acknowledged.
 */
public final class BillingErrors {

    private final int code;
    private final String message;

    /**
     * Private, so fromCode is the only way to make an instance, and every code gets its message
     * from the same table.
     */
    private BillingErrors(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static BillingErrors fromCode(int code) {
        return new BillingErrors(code, messageForCode(code));
    }

    /**
     * The explanation of a response code; codes the library does not define get a generic text.
     */
    public static String messageForCode(int code) {
        // Example: USER_CANCELED gives "The user canceled the purchase.", while an undefined value
        // such as 99 falls to the default text.
        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "The request has reached the maximum timeout before Google Play responds.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "The requested feature is not supported by the Play Store on the current device.";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "The app is not connected to the Play Store service.";
            case BillingClient.BillingResponseCode.OK:
                return "Success.";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "The user canceled the purchase.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                // SERVICE_UNAVAILABLE is described as the network being down, and NETWORK_ERROR
                // has a separate text of its own.
                return "The network connection is down.";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing is not available on this device.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "The requested product is not available for purchase.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "The purchase failed because the item is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Requested action on the item failed since it is not owned by the user.";
            case BillingClient.BillingResponseCode.NETWORK_ERROR:
                return "A network error occurred during the operation.";
            // Any int is accepted here; nothing throws, whatever the code.
            default:
                return "An internal error occurred.";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example output for USER_CANCELED, which the library defines as 1: BillingErrors{code=1,
        // message='The user canceled the purchase.'}.
        return "BillingErrors{code=" + code + ", message='" + message + "'}";
    }
}
