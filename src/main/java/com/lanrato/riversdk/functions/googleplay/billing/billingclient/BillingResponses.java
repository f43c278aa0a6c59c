/*
 * Keeps one shared BillingResponse per billing outcome, each pairing a numeric response code with
 * a short message. All of them are built once in the static initializer through the
 * BillingResponse builder, and the fields are final, so every reader gets the same instance. The
 * fields and the constructor are package-private, so only code in the same package can read the
 * constants or create an instance. The class holds no per-instance state.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

public final class BillingResponses {
    static final BillingResponse SERVICE_TIMEOUT;
    static final BillingResponse FEATURE_NOT_SUPPORTED;
    static final BillingResponse SERVICE_DISCONNECTED;
    static final BillingResponse OK;
    static final BillingResponse USER_CANCELED;
    static final BillingResponse SERVICE_UNAVAILABLE;
    static final BillingResponse BILLING_UNAVAILABLE;
    static final BillingResponse ITEM_UNAVAILABLE;
    static final BillingResponse DEVELOPER_ERROR;
    static final BillingResponse ERROR;
    static final BillingResponse ITEM_ALREADY_OWNED;
    static final BillingResponse ITEM_NOT_OWNED;
    static final BillingResponse UNKNOWN_ERROR;

    /**
     * Has no body and no fields to set, so an instance carries nothing the static constants do not
     * already provide.
     */
    BillingResponses() {
    }

    static {
        // Runs once when the class is initialized; each constant is assigned exactly once here, in
        // the order written.
        SERVICE_TIMEOUT = BillingResponse.newBuilder()
                .setResponseCode(-3)
                .setMessage("Timeout communicating with service.").build();

        FEATURE_NOT_SUPPORTED = BillingResponse.newBuilder()
                .setResponseCode(-2)
                .setMessage("Client does not support the feature.").build();

        SERVICE_DISCONNECTED = BillingResponse.newBuilder()
                .setResponseCode(-1)
                .setMessage("Service connection is disconnected.").build();

        // Code 0 is the only success value; the negative codes and the codes from 1 to 8 each have
        // their own constant.
        OK = BillingResponse.newBuilder().setResponseCode(0).setMessage("OK").build();
        USER_CANCELED = BillingResponse.newBuilder().setResponseCode(1).setMessage("USER_CANCELED").build();
        SERVICE_UNAVAILABLE = BillingResponse.newBuilder().setResponseCode(2).setMessage("SERVICE_UNAVAILABLE").build();

        BILLING_UNAVAILABLE = BillingResponse.newBuilder().setResponseCode(3)
                .setMessage("Billing service unavailable on device.").build();

        ITEM_UNAVAILABLE = BillingResponse.newBuilder().setResponseCode(4)
                .setMessage("Item is unavailable for purchase.").build();

        DEVELOPER_ERROR = BillingResponse.newBuilder().setResponseCode(5).setMessage("DEVELOPER_ERROR").build();
        ERROR = BillingResponse.newBuilder().setResponseCode(6).setMessage("ERROR").build();
        ITEM_ALREADY_OWNED = BillingResponse.newBuilder().setResponseCode(7).setMessage("ITEM_ALREADY_OWNED").build();
        ITEM_NOT_OWNED = BillingResponse.newBuilder().setResponseCode(8).setMessage("ITEM_NOT_OWNED").build();
        // The fallback code -100 lies outside the -3 to 8 range that the other constants cover, so
        // it cannot collide with any of them.
        UNKNOWN_ERROR = BillingResponse.newBuilder().setResponseCode(-100).setMessage("UNKNOWN_ERROR").build();
    }
}
