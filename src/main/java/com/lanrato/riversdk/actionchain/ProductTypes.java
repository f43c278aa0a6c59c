package com.lanrato.riversdk.actionchain;

/**
 * Store product types the purchase steps ask the handler for.
 */
final class ProductTypes {

    /** One-time products. */
    static final String INAPP = "inapp";

    /** Subscriptions. */
    static final String SUBS = "subs";

    /**
     * Holds constants only, so it is never instantiated.
     */
    private ProductTypes() {
    }
}
