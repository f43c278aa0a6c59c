/*
 * Holds the settings for one purchase operation and passes itself to the RiverPurchaseManager
 * singleton. The manager reads the platform, purchase info, listeners, server action, chain
 * actions and extras back from it through the getters. Setters return this, so a call can be built
 * as one chain of calls, and they must run before the operation method, because each operation
 * method only forwards this object. The cancelled and finished flags and the extras bundle are the
 * state that stays on the object while it is in use.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.listener.PurchaseListenerAdapter;
import com.lanrato.riversdk.purchase.listener.PurchaseProcessor;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;

public class PurchaseAction {
    public static final String TAG = "PurchaseAction";
    /**
     * The manager reads the purchase type from this value to choose a flow: type 1 starts a
     * one-time purchase chain and type 2 the subscription chain.
     */
    private PurchaseInfo purchaseInfo;
    /**
     * Key for both the handler and the config lookups in the manager. Its name() also goes into
     * the manager's failure message, so set it before calling any operation method.
     */
    private PlatformInfo.Platform platform;
    private ServerAction serverAction;
    /**
     * Gets onFailure from the manager when the platform or activity check fails, so it should be
     * set before any operation that can fail that check.
     */
    private PurchaseListener purchaseListener;
    private PurchaseListenerAdapter actionListener;
    private PurchaseProcessor limitedStrategy;
    /**
     * Both arrays stay null until their setters run. The manager hands the getter results to the
     * chain unchanged, and the getters return the stored array itself.
     */
    private ChainAction[] preActions;
    private ChainAction[] afterActions;

    /**
     * Starts as a new instance, so the getter returns non-null unless a caller passes null to the
     * setter.
     */
    private ProductCacheSettings productCacheSettings = new ProductCacheSettings();

    private boolean cancelled = false;

    /**
     * finish only ever sets this to true and nothing here clears it. cancelled, by contrast, can
     * be set back to false through setCancelled.
     */
    private boolean finished = false;

    /**
     * getExtras returns this same bundle, so values written by the put methods are seen by anyone
     * holding that reference.
     */
    private Bundle extras = new Bundle();

    /**
     * Each operation method passes its own arguments plus this object to the manager singleton and
     * does nothing else.
     */
    public void initialize(Context context) {
        RiverPurchaseManager.getInstance().initialize(context, this);
    }

    public void queryProductList(Context context, int scene, List<String> productIds) {
        RiverPurchaseManager.getInstance().queryProductList(context, scene, productIds, this);
    }

    public void purchaseAsync(Activity activity) {
        RiverPurchaseManager.getInstance().purchaseAsync(activity, this);
    }

    public void purchaseSubmit(Activity activity) {
        RiverPurchaseManager.getInstance().purchaseSubmit(activity, this);
    }

    public void purchase(Activity activity) {
        RiverPurchaseManager.getInstance().purchase(activity, this);
    }

    public void consumeAll(Context context) {
        RiverPurchaseManager.getInstance().consumeAll(context, this);
    }

    public void deliverPurchases(Activity activity, List<StorePurchaseData> purchaseDatas) {
        RiverPurchaseManager.getInstance().deliverPurchases(activity, purchaseDatas, this);
    }

    public void showInAppMessages(Context context) {
        RiverPurchaseManager.getInstance().showInAppMessages(context, this);
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent result) {
        RiverPurchaseManager.getInstance().handleActivityResult(activity, requestCode, resultCode, result, this);
    }

    public PurchaseListenerAdapter getActionListener() {
        return actionListener;
    }

    public PurchaseListener getPurchaseListener() {
        return purchaseListener;
    }

    public ChainAction[] getAfterActions() {
        return afterActions;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public Bundle getExtras() {
        return extras;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public ChainAction[] getPreActions() {
        return preActions;
    }

    public PurchaseProcessor getLimitedStrategy() {
        return limitedStrategy;
    }

    public ProductCacheSettings getProductCacheSettings() {
        return productCacheSettings;
    }

    public ServerAction getServerAction() {
        return serverAction;
    }

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseAction setServerAction(ServerAction serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    public PurchaseAction setActionListener(PurchaseListenerAdapter actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public PurchaseAction setLimitedStrategy(PurchaseProcessor limitedStrategy) {
        this.limitedStrategy = limitedStrategy;
        return this;
    }

    public PurchaseAction setProductCacheSettings(ProductCacheSettings productCacheSettings) {
        this.productCacheSettings = productCacheSettings;
        return this;
    }

    /**
     * With varargs, separate arguments arrive as a new array, while an array passed directly is
     * stored by reference. Later writes to that array therefore show through the getter.
     */
    public PurchaseAction setPreActions(ChainAction... actions) {
        this.preActions = actions;
        return this;
    }

    public PurchaseAction setAfterActions(ChainAction... actions) {
        this.afterActions = actions;
        return this;
    }

    public PurchaseAction setPurchaseListener(PurchaseListener purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    public void setCancelled(boolean isCancelled) {
        this.cancelled = isCancelled;
    }

    /**
     * Re-creates the bundle if it is null, writes the value, and returns this for chaining.
     * putBoolean and putInt follow the same steps.
     */
    public PurchaseAction putString(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
        return this;
    }

    public PurchaseAction putBoolean(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
        return this;
    }

    public PurchaseAction putInt(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }

    /**
     * Only marks the action as finished; it does not notify the listener or the manager.
     */
    public void finish() {
        this.finished = true;
    }
}
