// Stand-in for the in-app billing helper library's IabHelper: a store with nothing for sale and nothing owned unless a test offers products (offer); a purchase ends as cancelled by the user unless a test sets purchases paid (setPaid).
package com.lanrato.riversdk.functions.googleplay.billing.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    /** The store's products by sku, and what the user owns: one store for the whole process. */
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static volatile boolean paid;
    private static int purchaseCount;

    private final Context context;
    private boolean setupDone;

    /**
     * The public key is ignored; the library keeps it to verify each purchase's signature.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
    }

    /** A test's own call: the store sells this product (item type and sku set). */
    public static synchronized void offer(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** A test's own call: whether the user pays for the purchases that follow. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /**
     * Does nothing; the library's version turns its debug logging on or off.
     */
    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Calls back at once with success every time; the library binds to the billing service first,
     * may report it unavailable, and throws if setup already ran.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean subscriptionsSupported() {
        return setupDone;
    }

    /**
     * Calls the listener on the caller's thread before returning and never throws
     * IabAsyncInProgressException; the library queries on a background thread and throws while
     * another operation is running.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        Inventory inventory = new Inventory();
        synchronized (IabHelper.class) {
            for (Purchase purchase : owned) {
                inventory.addPurchase(purchase);
            }
            if (querySkuDetails) {
                addDetails(inventory, ITEM_TYPE_INAPP, moreItemSkus);
                addDetails(inventory, ITEM_TYPE_SUBS, moreSubsSkus);
            }
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    private static void addDetails(Inventory inventory, String itemType, List<String> skus) {
        if (skus == null) {
            return;
        }
        for (String sku : skus) {
            SkuDetails details = products.get(sku);
            if (details != null && itemType.equals(details.getItemType())) {
                inventory.addSkuDetails(details);
            }
        }
    }

    /**
     * The activity and request code are ignored, as no purchase screen opens.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        launch(sku, ITEM_TYPE_INAPP, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData) throws IabAsyncInProgressException {
        launch(sku, ITEM_TYPE_SUBS, listener, extraData);
    }

    private void launch(String sku, String itemType, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone();
        Purchase purchase = null;
        IabResult result;
        synchronized (IabHelper.class) {
            SkuDetails details = products.get(sku);
            if (details == null || !itemType.equals(details.getItemType())) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item is not available for purchase: " + sku);
            } else if (findOwned(sku) != null) {
                result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item is already owned: " + sku);
            } else if (!paid) {
                result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "The user cancelled the purchase.");
            } else {
                purchase = buy(sku, itemType, extraData);
                owned.add(purchase);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
    }

    private Purchase buy(String sku, String itemType, String extraData) {
        purchaseCount++;
        Purchase purchase = new Purchase();
        purchase.setItemType(itemType);
        purchase.setOrderId("GPA.0000-0000-0000-" + purchaseCount);
        purchase.setPackageName(context.getPackageName());
        purchase.setSku(sku);
        purchase.setPurchaseTime(System.currentTimeMillis());
        purchase.setPurchaseState(0);
        purchase.setDeveloperPayload(extraData);
        purchase.setToken(sku + "." + purchase.getPurchaseTime() + "." + purchaseCount);
        // An empty signature; the library's purchases carry the store's signature of the purchase
        // JSON.
        purchase.setSignature("");
        try {
            purchase.setOriginalJson(new JSONObject()
                    .put("orderId", purchase.getOrderId())
                    .put("packageName", purchase.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", purchase.getPurchaseTime())
                    .put("purchaseState", 0)
                    .put("developerPayload", extraData)
                    .put("purchaseToken", purchase.getToken())
                    .toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return purchase;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        listener.onConsumeFinished(purchase, consume(purchase));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        checkSetupDone();
        List<IabResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            results.add(consume(purchase));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    private static synchronized IabResult consume(Purchase purchase) {
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        Purchase mine = findOwned(purchase.getSku());
        if (mine == null || !mine.getToken().equals(purchase.getToken())) {
            return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item is not owned: " + purchase.getSku());
        }
        owned.remove(mine);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
    }

    private static Purchase findOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    /** Purchases end at once, so no flow waits for an activity result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Only clears the setup flag, so startSetup can run again; the library unbinds from the
     * billing service, and its helper cannot be used afterwards.
     */
    public void disposeWhenFinished() {
        setupDone = false;
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
