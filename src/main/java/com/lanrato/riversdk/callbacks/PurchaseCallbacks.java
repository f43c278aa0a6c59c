package com.lanrato.riversdk.callbacks;

import com.lanrato.riversdk.action.ResupplyAction;

/**
 * Callbacks the purchase flow makes into the purchase business.
 */
public final class PurchaseCallbacks {

    /**
     * Not instantiable; the class only holds the Callback type.
     */
    private PurchaseCallbacks() {
    }

    /**
     * What a purchase business provides to the flow: the way to customer service that the resupply
     * dialog offers (contactCS).
     */
    public interface Callback extends ResupplyAction.ContactServiceAction {
    }
}
