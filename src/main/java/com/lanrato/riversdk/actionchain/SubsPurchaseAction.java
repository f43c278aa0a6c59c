package com.lanrato.riversdk.actionchain;

/**
 * 调起商店订阅
 * Opens the store's purchase flow for a subscription; the order carries purchase type 2, which is
 * how the store handler tells a subscription from a one-time product.
 */
public class SubsPurchaseAction extends InAppPurchaseAction {

    public static final String TAG = "SubsPurchaseAction";

    /**
     * Adds no behaviour of its own; all purchase handling is inherited from InAppPurchaseAction.
     */
    public SubsPurchaseAction(String key) {
        super(key);
    }
}
