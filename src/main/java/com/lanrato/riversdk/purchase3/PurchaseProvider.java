/*
 * Contract for a purchase channel: start a purchase from an activity, with or without an
 * SDKCallback for the outcome, and report the channel's name.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

public interface PurchaseProvider {

    public void startPurchase(Activity purchaseActivity, PurchaseInfo purchaseInfo);

    public void startPurchaseWithCallback(final Activity purchaseActivity, PurchaseInfo purchaseInfo, final SDKCallback callback);

    /**
     * 获取购买渠道
     */
    public String getChannelName();
}
