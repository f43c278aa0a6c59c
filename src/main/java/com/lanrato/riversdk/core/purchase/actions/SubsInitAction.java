/*
 * Acts as a gate that fails with code 10011 and the localized
 * r1_gp_subscriptions_are_not_available message when purchaseHandler reports subscriptions
 * unsupported, and otherwise passes its input unchanged to proceed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.utils.ResourceUtils;

public class SubsInitAction extends PurchaseNameAction<Object> {

    public static final String TAG = "SubsInitAction";

    public SubsInitAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, Object object) {
        final ActionChain realChain = (ActionChain) chain;
        if (!realChain.purchaseHandler.isSubscriptionsSupported()) {
            String errorMsg = realChain.weakReference.get().getString(ResourceUtils.getStringId(realChain.weakReference.get(),
                    "r1_gp_subscriptions_are_not_available"));
            realChain.purchaseListener.onFailure(10011, errorMsg);
            return;
        }

        // The input is forwarded untouched; this step only checks subscription support.
        realChain.proceed(object);
    }

}
