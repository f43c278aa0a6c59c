package com.lanrato.riversdk.billing;

/**
 * Fixed English texts of purchase failures that have no Play Billing response code.
 */
public enum PurchaseMessages {

    /** The store returned a purchase of another product than the one being bought. */
    skuMismatch("The purchased product does not match the requested product.");

    /**
     * Always the same English text; nothing in this enum localises it.
     */
    private final String message;

    PurchaseMessages(String message) {
        this.message = message;
    }

    public String get() {
        return message;
    }
}
