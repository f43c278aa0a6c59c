/*
 * Process-wide entry point that builds PurchaseAction chains for the purchase flow. purchase keeps
 * one PurchaseAction in a field and reuses it across calls, attaching the prepare-resupply and
 * resupply steps before starting; cancel and destory act on that same field. Product queries,
 * pre-register rewards and pre-register checks each build a fresh local PurchaseAction, so cancel
 * and destory do not reach them. Activity results and disposal are passed to the
 * RiverPurchaseHandler singleton.
 */
package com.lanrato.riversdk.core.purchase.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.RiverPurchaseHandler;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.actions.NewPrepareResupplyAction;
import com.lanrato.riversdk.core.purchase.actions.NewResupplyAction;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.List;

import org.json.JSONObject;

public class PurchasePresenterImpl {
    private static final String TAG = "PurchasePresenterImpl";
    /**
     * volatile plus the second null check inside the lock make getInstance create a single
     * instance even when threads race on first use.
     */
    private static volatile PurchasePresenterImpl instance = null;
    private PurchaseAction purchaseAction;

    private PurchasePresenterImpl() {
    }

    public static PurchasePresenterImpl getInstance() {
        if (instance == null) {
            synchronized (PurchasePresenterImpl.class) {
                if (instance == null) {
                    instance = new PurchasePresenterImpl();
                }
            }
        }
        return instance;
    }

    public void purchase(Activity activity, PlatformInfo.Platform mPlatform, PurchaseInfo purchaseInfo, ServerAction completeAction, NewResupplyAction.ContactServiceAction contactServiceAction, PurchaseListener<Bundle> purchaseListener) {
        // The action is created lazily and kept until destory clears it, so calls in between reuse
        // the same object with new settings.
        if (purchaseAction == null) {
            purchaseAction = new PurchaseAction();
        }

        purchaseAction
                .setPlatform(mPlatform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setServerAction(completeAction)
                .setAfterActions(new NewPrepareResupplyAction("NewPrepareResupplyAction"),
                        new NewResupplyAction("NewResupplyAction", contactServiceAction))
                // 正式支付
                .startPurchase(activity);
    }

    public void queryProductIdDetails(Activity activity, PlatformInfo.Platform mPlatform, int billingType, List<String> productIds, PurchaseListener<JSONObject> purchaseListener) {
        // This action is local and never stored in the field, so cancel has no effect on this
        // query.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction
                .setPlatform(mPlatform)
                .queryProductDetails(activity, billingType, productIds, purchaseListener);
    }


    public void getPreRegisterReward(Activity activity, final PlatformInfo.Platform mPlatform, PurchaseInfo purchaseInfo, ServerAction completeAction, NewResupplyAction.ContactServiceAction contactServiceAction, final PurchaseListener<Bundle> purchaseListener) {
        // Uses the same platform, info, server action and follow-up steps as purchase, but runs
        // consumeSpectificPurchases instead of starting a new purchase.
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction
                .setPlatform(mPlatform)
                .setPurchaseInfo(purchaseInfo)
                .setServerAction(completeAction)
                .setPurchaseListener(purchaseListener)
                .setAfterActions(new NewPrepareResupplyAction("NewPrepareResupplyAction"),
                        new NewResupplyAction("NewResupplyAction", contactServiceAction))
                .consumeSpectificPurchases(activity);
    }

    public void checkUserFromPreRegister(Context activity, PlatformInfo.Platform mPlatform, PurchaseInfo purchaseInfo, final PurchaseListener<Bundle> purchaseListener) {
        PurchaseAction purchaseAction = new PurchaseAction();
        purchaseAction
                .setPlatform(mPlatform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .checkSpectificPurchase(activity);
    }


    public void cancel() {
        LogHelper.e(TAG, "cancel");
        // Only the stored purchase action is flagged; when none is stored, nothing is cancelled.
        if (purchaseAction != null) {
            purchaseAction.setCancel(true);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        RiverPurchaseHandler.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void destory(Context context) {
        RiverPurchaseHandler.getInstance().dispose(context);
        // Clearing the field makes the next purchase call build a new PurchaseAction.
        purchaseAction = null;
    }
}
