/*
 * Wraps a Play Billing client so callers can connect, check subscription support, query products
 * and purchases, launch a purchase, consume or acknowledge purchases and show in-app messages.
 * Each outcome is reported through a PurchaseListener as an SDK error code plus
 * "[responseCode]text". Every operation is packed into a tagged BillingTask and passed to
 * executeServiceRequest. That method runs the task at once when the client is ready, or otherwise
 * opens a connection whose setup callback runs it. Async answers go to per-operation finish
 * handlers, which first ask retryIfNeeded whether to resubmit the same task; retries are counted
 * per tag and response code. Purchases started by launchPurchaseFlow return through
 * onPurchasesUpdated, which checks them against the saved product details and the stored public
 * key.
 */
package com.lanrato.riversdk.billing;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.InAppMessageParams;
import com.android.billingclient.api.InAppMessageResponseListener;
import com.android.billingclient.api.InAppMessageResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Handles all the interactions with the Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */

public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManagerV5";
    /**
     * Application context, refreshed by most public calls whenever they get a non-null context;
     * used to build the client, to resolve error strings by resource name and to resubmit retried
     * tasks.
     */
    private Context appContext;
    /**
     * Key for purchase signature checks, set by initialize; while it is empty, isSignatureValid
     * accepts every purchase without verifying.
     */
    private String publicKey = "";
    /**
     * Null until initialize, executeServiceRequest or the deprecated subscription check builds
     * one, and reset to null by destroy; built with this manager as its listener, so purchase
     * updates arrive in onPurchasesUpdated.
     */
    BillingClient billingClient;
    /**
     * The single live connection listener; every startServiceConnection replaces it and
     * invalidates the old one first, so a late setup callback from a superseded connection runs
     * nothing.
     */
    private BillingServiceConnection serviceConnection;
    /**
     * Last task handed to executeServiceRequest or startServiceConnection; onPurchasesUpdated
     * reads it to decide whether a purchase result belongs to a launch flow that may be retried.
     */
    private BillingTask currentTask = null;
    /**
     * Retries already used, keyed by task tag and response code; only destroy clears it, so a
     * count built up by one task carries over to later tasks with the same tag.
     */
    private final Map<Pair<String, Integer>, Integer> retryCounts = new HashMap<>();

    /**
     * Task tags; retry budgets are tracked per tag, so all tasks of one kind share a single
     * budget, and the launch-flow tag is also how onPurchasesUpdated recognises a purchase in
     * progress.
     */
    private static final String INIT_TASK_TAG = "INIT_TASK";
    private static final String SUBS_SUPPORT_TASK_TAG = "SUBS_SUPPORT_TAG";
    private static final String QUERY_PURCHASE_TASK_TAG = "QUERY_PURCHASE_TASK";
    private static final String QUERY_PRODUCT_TASK_TAG = "QUERY_PRODUCT_TASK";
    private static final String QUERY_PRODUCT_LIST_TAG = "QUERY_PRODUCTLIST_TAG";
    private static final String LAUNCH_FLOW_TASK_TAG = "LAUNCH_FLOW_TASK";
    private static final String CONSUME_TASK_TAG = "CONSUME_TASK";
    private static final String ACKNOWLEDGE_TASK_TAG = "ACKNOWLEDGE_TAG";
    private static final String SHOW_IN_APP_MESSAGES_TASK_TAG = "SHOW_IN_APP_MESSAGES_TAG";

    /**
     * Response code of the locally built INTERNAL_ERROR_RESULT; isRetryableError treats it like a
     * timeout or a disconnect.
     */
    private static final int INTERNAL_ERROR_CODE = -101;
    private static final int SUCCESS_CODE = 1;
    // maximum retries per response code; codes not listed here allow one retry
    private static final SparseIntArray RETRY_LIMITS = new SparseIntArray();

    static {
        // Combined with the default of 1 from RETRY_LIMITS.get(code, 1), a disconnect may be
        // retried twice per tag, while a timeout or the internal error code may be retried once.
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, 2);
        RETRY_LIMITS.put(BillingClient.BillingResponseCode.SERVICE_TIMEOUT, 1);
    }

    /**
     * Passed to onProductDetailsFinished when a listed query finds no client, so that path goes
     * through the same retry check as a real library answer.
     */
    private static final BillingResult INTERNAL_ERROR_RESULT = BillingResult.newBuilder()
            .setResponseCode(INTERNAL_ERROR_CODE)
            .setDebugMessage("An internal error occurred.")
            .build();
    public static final BillingResult PRODUCT_UNAVAILABLE_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
            .setDebugMessage("Requested product is not available for purchase.")
            .build();
    private static final BillingResult DISCONNECTED_RESULT = BillingResult.newBuilder()
            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            .setDebugMessage("Service connection is disconnected.")
            .build();
    /**
     * Set by launchPurchaseFlow and read by handlePurchase; if it is null or of any other type,
     * the product-id check has no expected id to compare with.
     */
    private Object productDetails;// SkuDetails or ProductDetails of the current purchase
    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished.
     */
    PurchaseListener<Purchase> purchaseListener;

    /**
     * Handle a callback that purchases were updated from the Billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> purchases) {
        LogHelper.d(TAG, "Purchase Updated. Response code: " + result.getResponseCode());
        LogHelper.d(TAG, "Purchase Updated. Response msg: " + result.getDebugMessage());
        LogHelper.d(TAG, "Purchase Updated. purchases list: " + StringUtils.safeString(purchases));

        // With no listener, as before any launchPurchaseFlow or after destroy, the update is
        // dropped without further checks.
        if (purchaseListener == null) {
            return;
        }

        //launch flow retry logic
        if (currentTask != null
                && LAUNCH_FLOW_TASK_TAG.equals(currentTask.getTag())
                && retryIfNeeded(currentTask, result)) {
            // Only when the most recent task is a launch flow: a retryable result resubmits that
            // task, which starts the purchase flow again, and no failure is reported while the
            // retry is pending.
            return;
        }

        //check response is success
        if (!isResultOk(result)) {
            // Prefers the library's debug text and falls back to the BillingErrors text for the
            // code; the code is then prefixed, giving "[6]text" for response code 6.
            String err;
            if (StringUtils.isNotEmpty(result.getDebugMessage())) {
                err = result.getDebugMessage();
            } else {
                err = BillingErrors.messageForCode(result.getResponseCode());
            }
            err = "[" + result.getResponseCode() + "]" + err;
            LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! msg=" + err);
            purchaseListener.onFailure(10005, err);
            return;
        }

        //no purchases returned
        if (purchases == null || purchases.size() == 0) {
            // An OK result with a null or empty purchase list is still reported as a purchase
            // failure, using the billing-exception string resource.
            LogHelper.w(TAG, "Purchase Updated. billingResult is failed!!! purchases list is empty!!!");
            purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
            return;
        }

        //handle payment
        for (Purchase purchase : purchases) {
            // Each purchase is checked and reported on its own, so the listener may receive
            // several callbacks, success or failure, for a single update.
            handlePurchase(purchase);
        }
    }

    /**
     * True only between a successful setup callback and a disconnect callback on the current
     * connection object.
     */
    private boolean isServiceConnected() {
        return serviceConnection != null && serviceConnection.connected;
    }

    /**
     * Synchronous subscription feature check that builds a client from appContext when none
     * exists; it neither starts nor waits for a connection.
     */
    @Deprecated
    private boolean areSubscriptionsSupported2() {
        if (billingClient == null) {
            if (appContext == null) {
                return false;
            }
            billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build();
        }
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    // Query all subscriptions
    public void querySubscriptions(Context context, PurchaseListener<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.SUBS, listener);
    }

    /**
     * Marks the old listener invalid before dropping the reference, because the client may still
     * deliver that listener's setup callback, and it must not run a stale task.
     */
    private void invalidateServiceConnection() {
        if (serviceConnection != null) {
            serviceConnection.invalidate();
            serviceConnection = null;
        }
    }

    // Query all purchased game items (for consume)
    public void queryInAppPurchases(Context context, final PurchaseListener<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.INAPP, listener);
    }

    /**
     * Wraps the query in a task so it runs only after a connection attempt; the answer reaches
     * listener through onQueryPurchasesFinished, which may resubmit the same task.
     */
    private void queryPurchases(Context context, final String itemType, final PurchaseListener<List<Purchase>> listener) {
        LogHelper.i(TAG, context, itemType, listener);

        // A null context keeps the earlier appContext, which retries later use; the raw context
        // still goes to executeServiceRequest.
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        BillingTask queryPurchaseTask = new BillingTask(QUERY_PURCHASE_TASK_TAG) {
            @Override
            public void run() {
                // The client can be null here when executeServiceRequest had neither a client nor
                // a context, so startServiceConnection ran the task directly.
                if (billingClient == null) {
                    LogHelper.e(TAG, "queryPurchases billingClient is null!");
                    listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
                    return;
                }

                queryPurchasesAsync(this, itemType, listener);
            }
        };
        //connected to the Google play or start it
        executeServiceRequest(context, queryPurchaseTask);
    }

    /**
     * Reports 1 at once when a ready, connected client exists. Otherwise it builds a fresh client,
     * replacing any earlier one, stores the public key, and starts a connection whose setup
     * callback runs the INIT task with the setup result as its params.
     */
    public void initialize(final Context context, String publicKey, final PurchaseListener<Integer> listener) {
        if (billingClient != null
                && isServiceConnected()
                && billingClient.isReady()) {
            LogHelper.d(TAG, "Already setup.");
            listener.onSuccess(1);
            return;
        }
        LogHelper.d(TAG, "Creating Billing client.");

        if (context == null) {
            LogHelper.e(TAG, "init failed!!! context is null");
            listener.onFailure(10003, getErrorMessage(null));
            return;
        }
        appContext = context.getApplicationContext();
        this.publicKey = publicKey;

        // Pending purchases are enabled and this manager is the listener, so every purchase update
        // of the new client arrives in onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build();

        LogHelper.d(TAG, "Starting setup.");

        BillingTask runnable = new BillingTask(INIT_TASK_TAG) {
            @Override
            public void run() {
                // params is filled only by BillingServiceConnection before it runs the task;
                // without it there is no setup result to judge, so init fails with 10003.
                if (this.params == null) {
                    LogHelper.e(TAG, "startServiceConnection billingResult is null!!!");
                    listener.onFailure(10003, getErrorMessage("r1_gp_init_exception"));
                    return;
                }
                BillingResult billingResult = (BillingResult) this.params;
                if (isResultOk(billingResult)) {
                    LogHelper.e(TAG, "startServiceConnection success!!!");
                    listener.onSuccess(1);
                } else {
                    String msg = BillingErrors.messageForCode(billingResult.getResponseCode());
                    msg = "[" + billingResult.getResponseCode() + "]" + msg;
                    LogHelper.e(TAG, "startServiceConnection failed!!! msg=" + msg);
                    // A disconnect, timeout or internal error reconnects through
                    // executeServiceRequest using the INIT_TASK budget. Only when no retry is left
                    // is the failure reported, and for BILLING_UNAVAILABLE, Play services details
                    // are logged.
                    if(retryIfNeeded(this, billingResult)){
                        return;
                    }else {
                        listener.onFailure(10003, msg);
                    }
                    logPlayServicesError(context, billingResult.getResponseCode());
                }
            }
        };
        //连接成功之后回调
        startServiceConnection(runnable);
    }

    /**
     * consume purchases
     */
    public void consumePurchases(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        // Shared by every per-purchase callback of this batch: failures mapped to their
        // BillingErrors, successes in order of completion, and the result map later handed to the
        // listener.
        Map<Purchase, BillingErrors> failMap = new HashMap<>();
        List<Purchase> succList = new ArrayList<>();
        Map<String, Object> consumeResult = new HashMap<>();

        // Every consume is submitted at once, and only the entry at the last index carries isLast.
        // The batch listener therefore fires from that entry's callback with whatever earlier
        // entries have recorded by then. An empty list submits nothing and calls no listener.
        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            consumeNextPurchase(context, purchase, failMap, succList, consumeResult, i == (purchases.size() - 1), listener);
        }
    }

    /**
     * Builds a CONSUME task for one purchase token and routes its answer, or a null purchase, to
     * onBatchConsumeFinished together with the shared collections.
     */
    private void consumeNextPurchase(final Context context, final Purchase purchase, final Map<Purchase, BillingErrors> failMap, final List<Purchase> succList, final Map<String, Object> consumeResult, final boolean isLast, final PurchaseListener<Map<String, Object>> batchConsumeListener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.safeString(purchase));

        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            // A null entry goes straight to the finish handler, which reports it through
            // purchaseListener and adds it to neither collection.
            onBatchConsumeFinished(null, null, null, failMap, succList, consumeResult, isLast, batchConsumeListener);
            return;
        }
        final BillingTask consumePurchaseTask = new BillingTask(CONSUME_TASK_TAG) {
            @Override
            public void run() {

                // This path reports through purchaseListener, the listener saved by
                // launchPurchaseFlow, rather than through the batch listener.
                if (billingClient == null) {
                    LogHelper.e(TAG, "consumeAsync billingClient is null!");
                    purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
                    return;
                }

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // Captured so the library callback can hand this same task to retryIfNeeded, which
                // resubmits it with the same purchase token.
                final BillingTask task = this;
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult result, @NonNull String s) {
                        LogHelper.d(TAG, "Consume Purchase：" + purchase.getOriginalJson());
                        LogHelper.d(TAG, "Consume Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
                        LogHelper.d(TAG, "Consume Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
                        onBatchConsumeFinished(result, task, purchase, failMap, succList, consumeResult, isLast, batchConsumeListener);
                    }
                });
            }
        };

        //execute consume action
        executeServiceRequest(context, consumePurchaseTask);
    }

    /**
     * Diagnostic only: for BILLING_UNAVAILABLE it logs whether Play services report SUCCESS,
     * together with the store and services versions; other codes log nothing.
     */
    private void logPlayServicesError(Context context, int responseCode) {
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            LogHelper.d(TAG, "google play service is " + isGooglePlayServicesAvailable2(context)
                    + "，谷歌商店版本=" + AppUtils.getPlayStoreVersion(context)
                    + "，谷歌服务版本=" + AppUtils.getPlayServicesVersion(context));
        }
    }

    /**
     * True only when GoogleApiAvailability reports ConnectionResult.SUCCESS for this context.
     */
    private boolean isGooglePlayServicesAvailable2(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    /**
     * Without a client the task runs immediately with no setup result, leaving each task's own
     * null check to report. Otherwise the previous listener is invalidated, and a new one owning
     * this task is registered, so only the newest connection's setup callback runs work.
     */
    private void startServiceConnection(BillingTask runnable) {
        currentTask = runnable;
        if (billingClient == null) {
            LogHelper.d(TAG, "startServiceConnection failed because the billClient is null!!!. the next task is " + runnable.getTag());
            if (currentTask != null) {
                currentTask.run();
            }
            return;
        }
        invalidateServiceConnection();
        serviceConnection = new BillingServiceConnection(runnable);
        billingClient.startConnection(serviceConnection);
    }

    /**
     * Checks the purchase's first product id against the saved product details, then checks the
     * signature, and reports success only if both pass; each failure uses code 10005.
     */
    private void handlePurchase(Purchase purchase) {
        String purchaseSku = purchase.getProducts().get(0);

        //验证商品编号
        boolean skuNotEqual = !purchaseSku.equals("");
        if (productDetails instanceof ProductDetails) {

            ProductDetails inAppProduct = (ProductDetails) productDetails;
            // The first product id of the purchase must equal the saved product's id; later ids of
            // a multi-product purchase are not compared.
            skuNotEqual = !purchaseSku.equals(inAppProduct.getProductId());
        } else if (productDetails instanceof SkuDetails) {
            SkuDetails inAppProduct = (SkuDetails) productDetails;
            skuNotEqual = !purchaseSku.equals(inAppProduct.getSku());
        }
        if (skuNotEqual) {
            LogHelper.w(TAG, "handlePurchase purchase result purchaseSku not equals inAppProductDetails sku!!!");
            purchaseListener.onFailure(10005, PurchaseMessages.skuMismatch.get());
            return;
        }

        // verify signature
        if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
            // A failed check reports the whole purchase in the message, and no success callback
            // follows for this purchase.
            String msg = "Got a purchase: " + purchase + "; but signature is bad; please rechecked your RSA_KEY!!!";
            LogHelper.w(TAG, msg);
            purchaseListener.onFailure(10005, msg);
            return;
        }
        LogHelper.i(TAG, "Purchase Updated. onSuccess!!!");
        purchaseListener.onSuccess(purchase);
    }

    /**
     * The caller must already have checked billingClient for null; the answer and the owning task
     * go to onQueryPurchasesFinished so that a retryable code can resubmit the task.
     */
    private void queryPurchasesAsync(final BillingTask task, String itemType, final PurchaseListener<List<Purchase>> listener) {
        QueryPurchasesParams queryPurchasesParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(itemType)
                        .build();

        billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult result, @NonNull List<Purchase> list) {
                onQueryPurchasesFinished(task, result, list, listener);
            }
        });
    }

    /**
     * The retry check runs before the OK test, so a retryable code reports nothing while a retry
     * is pending. On success, a null or empty list becomes a new empty list, so listener never
     * receives null.
     */
    private void onQueryPurchasesFinished(BillingTask task, BillingResult result, List<Purchase> purchases, PurchaseListener<List<Purchase>> listener) {
        LogHelper.i(TAG, "onQueryPurchasesFinished result=" + StringUtils.safeString(result));
        if (result == null) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            return;
        }

        LogHelper.d(TAG, "Query Purchases Finished Response code:" + result.getResponseCode());
        LogHelper.d(TAG, "Query Purchases Finished Response msg:" + result.getDebugMessage());
        LogHelper.d(TAG, "Query Purchases Finished purchases:" + StringUtils.safeString(purchases));

        if (retryIfNeeded(task, result)) {
            return;
        }
        if (!isResultOk(result)) {
            String msg;
            if (StringUtils.isNotEmpty(result.getDebugMessage())) {
                msg = result.getDebugMessage();
            } else {
                msg = BillingErrors.messageForCode(result.getResponseCode());
            }
            msg = "[" + result.getResponseCode() + "]" + msg;
            LogHelper.w(TAG, "onQueryPurchasesFinished failed!!!msg=" + msg);
            listener.onFailure(10004, msg);
            return;
        }

        if (purchases != null && !purchases.isEmpty()) {
            listener.onSuccess(purchases);
        } else {
            listener.onSuccess(new ArrayList<Purchase>(0));
        }
    }

    /**
     * Records one consume answer into the shared collections and, for the isLast entry, hands them
     * to the batch listener under "consume_fail_map" and "consume_succ_list".
     */
    final void onBatchConsumeFinished(BillingResult result, BillingTask task, Purchase purchase, Map<Purchase, BillingErrors> failMap, List<Purchase> succList, Map<String, Object> consumeResult, boolean isLast, PurchaseListener<Map<String, Object>> batchConsumeListener) {
        LogHelper.i(TAG, result, purchase, failMap, succList, consumeResult, isLast, batchConsumeListener);
        // A missing result or purchase goes to purchaseListener with 10006 and is not added to
        // either collection.
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
            return;
        }

        // A retried entry records nothing now; its resubmitted call comes back to this handler
        // with the same collections and isLast flag.
        if (retryIfNeeded(task, result)) {
            return;
        }
        // A non-OK result that has used up its retries is stored in failMap as a BillingErrors
        // value rather than ending the batch.
        if (isResultOk(result)) {
            succList.add(purchase);
        } else {
            //将结果和购物集合填充填充
            BillingErrors errors = BillingErrors.fromCode(result.getResponseCode());
            failMap.put(purchase, errors);
        }
        // Fires once, from the last list entry, whether that entry itself succeeded or failed.
        if (isLast) {
            consumeResult.put("consume_fail_map", failMap);
            consumeResult.put("consume_succ_list", succList);
            batchConsumeListener.onSuccess(consumeResult);
        }
    }

    /**
     * Consumes a single purchase.
     */
    public void consumePurchase(final Context context, final Purchase purchase, final PurchaseListener<Purchase> listener) {
        LogHelper.d(TAG, "Start consume purchase flow.............");
        LogHelper.d(TAG, "Consume purchase flow. purchase:" + StringUtils.safeString(purchase));

        // A null purchase is reported to listener with 10006 through onConsumeFinished without any
        // connection attempt.
        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            onConsumeFinished(null, null, null, listener);
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        BillingTask consumePurchaseTask = new BillingTask(CONSUME_TASK_TAG) {
            @Override
            public void run() {
                // A missing client here is reported through purchaseListener, not through the
                // listener passed to this method.
                if (billingClient == null) {
                    LogHelper.e(TAG, "consumeAsync billingClient is null!");
                    purchaseListener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
                    return;
                }

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // Kept so that onConsumeFinished can resubmit exactly this task if the consume
                // answer is retryable.
                final BillingTask task = this;
                billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(@NonNull BillingResult result, @NonNull String s) {
                        LogHelper.d(TAG, "Consume Purchase：" + purchase.getOriginalJson());
                        LogHelper.d(TAG, "Consume Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
                        LogHelper.d(TAG, "Consume Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
                        onConsumeFinished(result, task, purchase, listener);
                    }
                });
            }
        };

        //execute consume action
        executeServiceRequest(context, consumePurchaseTask);
    }

    /**
     * isListed is false, so a missing client fails straight away with 10004 instead of retrying.
     * The list element type comes from the query branch: SkuDetails for SUBS or when the feature
     * check fails, ProductDetails otherwise.
     */
    public <T> void queryProductDetails(final Context context, final List<String> skuList, final String itemType, final PurchaseListener<List<T>> listener) {
        LogHelper.i(TAG, context, skuList, itemType, listener);

        if (context != null) {
            appContext = context.getApplicationContext();
        }

        BillingTask queryPurchaseTask = new BillingTask(QUERY_PRODUCT_TASK_TAG) {
            @Override
            public void run() {
                queryInventory(this, false, skuList, itemType, listener);
            }
        };
        //connected to the Google play or start it
        executeServiceRequest(context, queryPurchaseTask);
    }

    /**
     * Picks the query API. SUBS always uses the SkuDetails API. Other types use ProductDetails
     * unless isFeatureSupported, given the feature string, answers FEATURE_NOT_SUPPORTED, in which
     * case SkuDetails of type INAPP is used. Every branch ends in onProductDetailsFinished.
     */
    final void queryInventory(final BillingTask task, final boolean isListed, final List<String> skuList, final String itemType, final PurchaseListener listener) {
        if (billingClient == null) {
            LogHelper.e(TAG, "queryInventory billingClient is null!");
            // Listed queries report INTERNAL_ERROR_RESULT, whose code -101 is retryable, so
            // executeServiceRequest can build the missing client from appContext. With one retry
            // per tag, a second missing client reaches the listener as "[-101]An internal error
            // occurred." with 10004.
            if (isListed) {
                onProductDetailsFinished(appContext, task, skuList, itemType, INTERNAL_ERROR_RESULT, null, listener);
            } else {
                listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            }
            return;
        }

        if (Objects.equals(itemType, BillingClient.SkuType.SUBS)) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS) // 订阅商品的类型
                    .build();

            // Subscription queries never take the feature check, so they always deliver
            // SkuDetails.
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    onProductDetailsFinished(appContext, task, skuList, itemType, billingResult, skuDetailsList, listener);
                }
            });
        } else {
            // Only the FEATURE_NOT_SUPPORTED code selects the SkuDetails path; any other code,
            // including errors, takes the ProductDetails path.
            if (billingClient.isFeatureSupported("fff").getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED){
                // handle feature not supported
                LogHelper.e(TAG, "queryInventory FEATURE_NOT_SUPPORTED PRODUCT_DETAILS");
                // The type is fixed to INAPP here rather than taken from itemType.
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();

                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        onProductDetailsFinished(appContext, task, skuList, itemType, billingResult, skuDetailsList, listener);
                    }
                });
            }else {
                //  handle feature supported
                QueryProductDetailsParams params =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(buildProducts(skuList, itemType))
                                .build();

                billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                         @NonNull List<ProductDetails> productDetailsList) {
                        onProductDetailsFinished(appContext, task, skuList, itemType, billingResult, productDetailsList, listener);
                    }
                });
            }
        }
    }

    /**
     * Single-purchase counterpart of onBatchConsumeFinished. Missing input fails with 10006;
     * otherwise it checks retry first, then reports the same purchase on success, or on failure
     * the BillingErrors code with "[code]message" text.
     */
    final void onConsumeFinished(BillingResult result, BillingTask task, Purchase purchase, PurchaseListener<Purchase> listener) {
        LogHelper.i(TAG, result, purchase, listener);
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10006, getErrorMessage("r1_gp_consume_exception"));
            return;
        }

        if (retryIfNeeded(task, result)) {
            return;
        }
        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingErrors errors = BillingErrors.fromCode(result.getResponseCode());
            String msg = "[" + errors.getCode() + "]" + errors.getMessage();
            listener.onFailure(errors.getCode(), msg);
        }
    }

    /**
     * One Product per id, all with the same type; duplicates pass through unchanged, and an empty
     * id list gives an empty product list.
     */
    private List<QueryProductDetailsParams.Product> buildProducts(List<String> skuList, String skuType) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : skuList) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(skuType)
                            .build());
        }
        return productList;
    }

    /**
     * Null counts as not OK, so callers can pass a missing result without their own check.
     */
    public boolean isResultOk(@Nullable BillingResult result) {
        return (result != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK);
    }

    /**
     * A null listener ends silently and a null result fails with 10004. A retryable code resubmits
     * the task, other errors fail with "[code]text", and an OK answer with no details fails with
     * ITEM_UNAVAILABLE's code in brackets. The unchecked T means the list element type follows the
     * query branch.
     */
    @SuppressWarnings("unchecked")
    private <T> void onProductDetailsFinished(Context context, BillingTask task, List<String> skuList, String itemType, BillingResult result, List<T> productDetails, PurchaseListener<List<T>> listener) {
        LogHelper.d(TAG, "Query ProductDetails finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d(TAG, "Query ProductDetails finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
        LogHelper.d(TAG, "Query ProductDetails finished. skuDetailsList: " + StringUtils.safeString(productDetails));
        if (listener == null) {
            return;
        }

        if (result == null) {
            LogHelper.e(TAG, "onProductDetailsResponse result is null!");
            listener.onFailure(10004, getErrorMessage("r1_gp_query_exception"));
            return;
        }

        if (retryIfNeeded(task, result)) {
            return;
        }
        if (!isResultOk(result)) {
            String msg;
            if (StringUtils.isNotEmpty(result.getDebugMessage())) {
                msg = result.getDebugMessage();
            } else {
                msg = BillingErrors.messageForCode(result.getResponseCode());
            }
            msg = "[" + result.getResponseCode() + "]" + msg;
            LogHelper.e(TAG, "queryProductDetails failed!!!msg=" + msg);
            listener.onFailure(10004, msg);
            return;
        }

        if (productDetails == null || productDetails.isEmpty()) {
            LogHelper.e(TAG, "queryProductDetails success!! but not found the productIds！！！");
            LogHelper.e(TAG, "queryProductDetails itemType=" + itemType);
            LogHelper.e(TAG, "queryProductDetails skuList=" + StringUtils.safeString(skuList));
            // The bracketed code mirrors ITEM_UNAVAILABLE, so callers can tell an empty answer
            // from a request error even though the SDK code stays 10004.
            listener.onFailure(10004, "[" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE + "]" + getErrorMessage("r1_gp_product_id_not_exists"));
        } else {
            listener.onSuccess(productDetails);
        }
    }

    /**
     * Launches the purchase flow for the given SkuDetails or ProductDetails.
     */
    public void launchPurchaseFlow(final Activity activity, final Object productDetails, final String skuId, final String orderId, final String accountId, PurchaseListener<Purchase> listener) {
        LogHelper.d(TAG, "Start launching in-app purchase flow.............");
        LogHelper.d(TAG, "Launching in-app purchase flow. activity:" + activity);
        LogHelper.d(TAG, "Launching in-app purchase flow. productDetails:" + StringUtils.safeString(productDetails));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + StringUtils.safeString(skuId));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + StringUtils.safeString(orderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + StringUtils.safeString(accountId));
        LogHelper.d(TAG, "Launching in-app purchase flow. listener:" + listener);

        // activity must not be null. These fields are read later by onPurchasesUpdated and
        // handlePurchase, so a new launch replaces the listener and expected product of any
        // earlier one.
        appContext = activity.getApplicationContext();
        purchaseListener = listener;
        this.productDetails = productDetails;

        BillingTask launchPurchaseFlowTask = new BillingTask(LAUNCH_FLOW_TASK_TAG) {
            @Override
            public void run() {
                if (billingClient == null) {
                    LogHelper.e(TAG, "launchPurchaseFlow billingClient is null!");
                    purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
                    return;
                }
                // skuId is only logged; no replacement parameters are added to the flow.
                LogHelper.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (skuId != null));
                if (productDetails instanceof SkuDetails) {
                    BillingFlowParams flowParams =
                            BillingFlowParams.newBuilder()
                                    .setSkuDetails((SkuDetails) productDetails)
                                    .setObfuscatedAccountId(accountId)
                                    .setObfuscatedProfileId(orderId)//识别单个GP终端账户中的用户配置文件
                                    .build();
                    // The returned BillingResult is not inspected; the outcome arrives later
                    // through onPurchasesUpdated.
                    billingClient.launchBillingFlow(activity, flowParams);
                } else if (productDetails instanceof ProductDetails) {
                    BillingFlowParams.ProductDetailsParams productDetailsParams =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails((ProductDetails) productDetails)
                                    .build();

                    // A single-element ProductDetailsParams list built from the saved
                    // ProductDetails with no offer token set.
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(Collections.singletonList(productDetailsParams))
                            .setObfuscatedAccountId(accountId)
                            .setObfuscatedProfileId(orderId)
                            .build();

                    // Launch the billing flow
                    billingClient.launchBillingFlow(activity, billingFlowParams);
                } else {
                    LogHelper.e(TAG, "launchPurchaseFlow productDetails invalid!");
                    purchaseListener.onFailure(10005, getErrorMessage("r1_gp_billing_exception"));
                }
            }
        };
        //connected to the Google play or start it
        executeServiceRequest(appContext, launchPurchaseFlowTask);
    }

    public void acknowledgePurchase(final Context context, final Purchase purchase, PurchaseListener<Purchase> listener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(TAG, "acknowledge purchase flow. purchase:" + StringUtils.safeString(purchase));

        // A null purchase is reported to listener with 10008 through onAcknowledgeFinished without
        // any connection attempt.
        if (purchase == null) {
            LogHelper.d(TAG, "acknowledge purchase flow. purchase is null!!!!");
            onAcknowledgeFinished(null, null, null, listener);
            return;
        }
        if (context != null) {
            appContext = context.getApplicationContext();
        }

        BillingTask acknowledgePurchaseTask = new BillingTask(ACKNOWLEDGE_TASK_TAG) {
            @Override
            public void run() {
                if (billingClient == null) {
                    LogHelper.e(TAG, "acknowledgeAsync billingClient is null!");
                    purchaseListener.onFailure(10008, getErrorMessage("r1_gp_acknowledge_exception"));
                    return;
                }

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                final BillingTask task = this;
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                        LogHelper.d(TAG, "acknowledge Purchase：" + purchase.getOriginalJson());
                        LogHelper.d(TAG, "acknowledge Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
                        LogHelper.d(TAG, "acknowledge Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
                        onAcknowledgeFinished(result, task, purchase, listener);
                    }
                });
            }
        };

        //execute acknowledge action
        executeServiceRequest(context, acknowledgePurchaseTask);
    }

    /**
     * Same order as onConsumeFinished: missing input fails with 10008, a retryable code resubmits
     * the task, and a final failure carries the BillingErrors code and "[code]message".
     */
    private void onAcknowledgeFinished(BillingResult result, BillingTask task, Purchase purchase, PurchaseListener<Purchase> listener) {
        LogHelper.i(TAG, result, purchase, listener);
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            listener.onFailure(10008, getErrorMessage("r1_gp_acknowledge_exception"));
            return;
        }

        if (retryIfNeeded(task, result)) {
            return;
        }
        if (isResultOk(result)) {
            listener.onSuccess(purchase);
        } else {
            BillingErrors errors = BillingErrors.fromCode(result.getResponseCode());
            String msg = "[" + errors.getCode() + "]" + errors.getMessage();
            listener.onFailure(errors.getCode(), msg);
        }
    }

    /**
     * Batch acknowledge uses the same layout and map keys as batch consume, "consume_fail_map" and
     * "consume_succ_list", so callers read both batch results the same way; an empty list calls no
     * listener.
     */
    public void acknowledgePurchases(Context context, List<Purchase> purchases, PurchaseListener<Map<String, Object>> listener) {
        LogHelper.i(TAG, context, purchases, listener);
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        Map<Purchase, BillingErrors> failMap = new HashMap<>();
        List<Purchase> succList = new ArrayList<>();
        Map<String, Object> consumeResult = new HashMap<>();

        for (int i = 0; i < purchases.size(); i++) {
            Purchase purchase = purchases.get(i);
            acknowledgeNextPurchase(context, purchase, failMap, succList, consumeResult, i == (purchases.size() - 1), listener);
        }
    }

    /**
     * Like consumeNextPurchase but sends an acknowledgement; its tag is ACKNOWLEDGE_TASK, so its
     * retries share the budget of single acknowledgements.
     */
    private void acknowledgeNextPurchase(final Context context, final Purchase purchase, final Map<Purchase, BillingErrors> failMap, final List<Purchase> succList, final Map<String, Object> consumeResult, final boolean isLast, final PurchaseListener<Map<String, Object>> batchAckListener) {
        LogHelper.d(TAG, "Start acknowledge purchase flow.............");
        LogHelper.d(TAG, "Acknowledge purchase flow. purchase:" + StringUtils.safeString(purchase));

        if (purchase == null) {
            LogHelper.d(TAG, "Acknowledge purchase flow. purchase is null!!!!");
            onBatchAcknowledgeFinished(null, null, null, failMap, succList, consumeResult, isLast, batchAckListener);
            return;
        }
        final BillingTask consumePurchaseTask = new BillingTask(ACKNOWLEDGE_TASK_TAG) {
            @Override
            public void run() {

                if (billingClient == null) {
                    LogHelper.e(TAG, "acknowledgeAsync billingClient is null!");
                    purchaseListener.onFailure(10008, getErrorMessage("r1_gp_acknowledge_exception"));
                    return;
                }

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                final BillingTask task = this;
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult result) {
                        LogHelper.d(TAG, "Acknowledge Purchase：" + purchase.getOriginalJson());
                        LogHelper.d(TAG, "Acknowledge Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
                        LogHelper.d(TAG, "Acknowledge Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
                        onBatchAcknowledgeFinished(result, task, purchase, failMap, succList, consumeResult, isLast, batchAckListener);
                    }
                });
            }
        };

        //execute acknowledge action
        executeServiceRequest(context, consumePurchaseTask);
    }

    /**
     * Records one acknowledgement answer; missing input goes to purchaseListener with 10008, and
     * the last entry's callback hands the collected results to batchAckListener.
     */
    final void onBatchAcknowledgeFinished(BillingResult result, BillingTask task, Purchase purchase, Map<Purchase, BillingErrors> failMap, List<Purchase> succList, Map<String, Object> ackResult, boolean isLast, PurchaseListener<Map<String, Object>> batchAckListener) {
        LogHelper.i(TAG, result, purchase, failMap, succList, ackResult, isLast, batchAckListener);
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Acknowledge purchase failed!!!! the BillingResult or Purchase is null!!!");
            purchaseListener.onFailure(10008, getErrorMessage("r1_gp_acknowledge_exception"));
            return;
        }

        if (retryIfNeeded(task, result)) {
            return;
        }
        if (isResultOk(result)) {
            succList.add(purchase);
        } else {
            //将结果和购物集合填充填充
            BillingErrors errors = BillingErrors.fromCode(result.getResponseCode());
            failMap.put(purchase, errors);
        }
        if (isLast) {
            ackResult.put("consume_fail_map", failMap);
            ackResult.put("consume_succ_list", succList);
            batchAckListener.onSuccess(ackResult);
        }
    }

    /**
     * Reports 1 when the SUBSCRIPTIONS feature check returns OK. A retryable code resubmits under
     * SUBS_SUPPORT_TAG, and other codes fail with 10003 and "[code]text".
     */
    public void checkSubscriptionSupport(final Context context, final PurchaseListener<Integer> listener) {
        if (context != null) {

            appContext = context.getApplicationContext();
        }
        BillingTask runnable = new BillingTask(SUBS_SUPPORT_TASK_TAG) {
            @Override
            public void run() {

                if (billingClient == null) {
                    LogHelper.e(TAG, "isSubscriptionsSupported billingClient is null!");
                    listener.onFailure(10003, getErrorMessage("r1_gp_init_exception"));
                    return;
                }

                BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
                if (billingResult == null) {
                    LogHelper.e(TAG, "isSubscriptionsSupported return billingResult is null!!!");
                    listener.onFailure(10003, getErrorMessage("r1_gp_init_exception"));
                    return;
                }
                LogHelper.w(TAG, "isSubscriptionsSupported response: " + billingResult.getResponseCode() + " msg:" + billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    listener.onSuccess(1);
                } else {
                    String msg = BillingErrors.messageForCode(billingResult.getResponseCode());
                    msg = "[" + billingResult.getResponseCode() + "]" + msg;
                    LogHelper.e(TAG, "isSubscriptionsSupported failed!!! msg=" + msg);
                    if(retryIfNeeded(this,billingResult)){
                        return;
                    }else{
                        listener.onFailure(10003, msg);
                    }
                }
            }
        };

        executeServiceRequest(context, runnable);
    }

    /**
     * Listed variant of queryProductDetails: isListed true sends a missing client through the
     * retry path instead of failing at once.
     */
    public void querySkuDetailsList(final Context context, final String skuType, final List<String> productIds, final PurchaseListener<List<SkuDetails>> listener) {
        if (context != null) {

            appContext = context.getApplicationContext();
        }

        BillingTask runnable = new BillingTask(QUERY_PRODUCT_LIST_TAG) {
            @Override
            public void run() {
                queryInventory(this, true, productIds, skuType, listener);
            }
        };

        executeServiceRequest(context, runnable);
    }

    /**
     * Reports through two listeners. A missing client or a feature-not-supported answer goes to
     * purchaseListener, while a failed show call and the later message response go to listener.
     */
    public void showInAppMessages(final Activity activity, final PurchaseListener<InAppMessageResult> listener) {
        LogHelper.d(TAG, "Start showInAppMessages.............");

        if (activity != null) {

            appContext = activity.getApplicationContext();
        }

        BillingTask runnable = new BillingTask(SHOW_IN_APP_MESSAGES_TASK_TAG) {
            @Override
            public void run() {
                if (billingClient == null) {
                    LogHelper.e(TAG, "showInAppMessages billingClient is null!");
                    purchaseListener.onFailure(10009, "An internal error occurred.");
                    return;
                }

                // The feature string is passed as is; only FEATURE_NOT_SUPPORTED stops the flow,
                // and that failure uses the raw response code rather than 10009.
                BillingResult billingResult = billingClient.isFeatureSupported("bbb");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                    LogHelper.e(TAG, "showInAppMessages FEATURE_NOT_SUPPORTED!");
                    String err = "[" + billingResult.getResponseCode() + "]" + billingResult.getDebugMessage();
                    purchaseListener.onFailure(billingResult.getResponseCode(), err);
                    // handle feature not supported
                    return;
                } else {
                    // Create the parameters object
                    InAppMessageParams params = InAppMessageParams.newBuilder()
                            .addInAppMessageCategoryToShow(3)
                            .build();

                    // Register a listener to receive feedback from Google Play
                    InAppMessageResponseListener responseListener = new InAppMessageResponseListener() {
                        // Called once the message flow ends; every response code, non-OK ones
                        // included, is passed to onSuccess.
                        @Override
                        // Takes a parameter that contains detailed information about the message response
                        public void onInAppMessageResponse(@NonNull InAppMessageResult inAppMessageResult) {
                            // Check the message response
                            LogHelper.i(TAG, "onInAppMessageResponse result:" + inAppMessageResult.getResponseCode());
                            listener.onSuccess(inAppMessageResult);
                        }
                    };

                    // Show the in-app message
                    BillingResult messageResult = billingClient.showInAppMessages(activity, params, responseListener);
                    // showInAppMessages answers synchronously, so the retry check runs on its
                    // return value; OK means the response listener will be called later.
                    if(retryIfNeeded(this, messageResult)){
                        return;
                    }
                    else if (isResultOk(messageResult)) {
                        // The in-app message will be displayed
                    } else {
                        String err;
                        if (StringUtils.isNotEmpty(messageResult.getDebugMessage())) {
                            err = messageResult.getDebugMessage();
                        } else {
                            err = BillingErrors.messageForCode(messageResult.getResponseCode());
                        }
                        err = "[" + messageResult.getResponseCode() + "]" + err;
                        LogHelper.e(TAG, "showInAppMessages failed!!!msg=" + err);
                        listener.onFailure(10009, err);
                    }

                    // Logged after an OK result or a failure report, but not after a retry, which
                    // returns earlier.
                    LogHelper.i(TAG, "showInAppMessages billingResult:" + messageResult.toString());
                }
            }
        };

        executeServiceRequest(activity, runnable);
    }

    /**
     * Central entry for every task: records it as currentTask, then runs it at once only when the
     * client exists, is ready and the current connection reported setup success. Otherwise it
     * builds a client from the given context if needed and reconnects, so the setup callback runs
     * the task.
     */
    private void executeServiceRequest(Context context, BillingTask runnable) {
        LogHelper.i(TAG, "executeServiceRequest context = " + context + " isServiceConnected = " + isServiceConnected() + " billingClient.isReady = " + (billingClient == null ? false : billingClient.isReady()));
        LogHelper.i(TAG, "executeServiceRequest runnable = " + (runnable == null ? "NULL" : runnable.getTag()));
        currentTask = runnable;
        if (billingClient == null || !billingClient.isReady() || !isServiceConnected()) {
            if (billingClient == null && context != null) {
                billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            }

            startServiceConnection(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Start setup of billing manager and calling back when done.
     */
    private class BillingServiceConnection implements BillingClientStateListener {
        private static final String TAG = "BillingServiceConn";
        /**
         * Volatile, so a write made in a callback is visible to whichever thread next reads
         * isServiceConnected or the setup check.
         */
        private volatile boolean connected;
        private volatile boolean valid = true;
        /**
         * Task to run once setup finishes; cleared before it runs, so a later setup callback on
         * the same listener runs nothing.
         */
        private BillingTask currentTask;

        public BillingServiceConnection(BillingTask task) {
            currentTask = task;
        }

        @Override
        public void onBillingServiceDisconnected() {
            LogHelper.w(TAG, this + " onBillingServiceDisconnected");
            // Only flags the state; the next executeServiceRequest sees isServiceConnected as
            // false and opens a new connection.
            connected = false;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResponse) {
            LogHelper.d(TAG, this + " Setup finished. Response code: " + (billingResponse == null ? "null" : billingResponse.getResponseCode()));
            LogHelper.d(TAG, this + " Setup finished. Response debugMsg: " + (billingResponse == null ? "null" : billingResponse.getDebugMessage()));

            // An invalidated listener drops its task, so only the newest connection runs work.
            if (!valid) {
                currentTask = null;
                LogHelper.w(TAG, this + " curr connection is invalid!!!");
                return;
            }

            if (isResultOk(billingResponse)) {
                LogHelper.d(TAG, this + " Setup successful. Continue the next step.");
                connected = true;
            } else {
                LogHelper.d(TAG, this + " Setup Failed.");
                connected = false;
            }

            if (valid && currentTask != null) {
                LogHelper.d(TAG, this + " notifySetupResult. the next task is " + currentTask.getTag());
                BillingTask runnable = currentTask;
                currentTask = null;
                // The task runs whether setup succeeded or not; only the INIT task reads the setup
                // result from params, and other tasks fail or retry through their own result
                // codes.
                runnable.setParams(billingResponse);
                runnable.run();
            }
        }

        /**
         * Marks this connection invalid so that its setup result is ignored.
         */
        void invalidate() {
            LogHelper.w(TAG, this + " markInvalid");
            valid = false;
        }
    }

    /**
     * Verification is skipped, returning true, when no key was set; a verifier IOException counts
     * as an invalid signature.
     */
    private boolean isSignatureValid(String signedData, String signature) {
        if (StringUtils.isEmpty(publicKey)) {
            return true;
        }

        try {
            return SignatureVerifier.verify(publicKey, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Resets to the state before initialize, including retry counts. Afterwards onPurchasesUpdated
     * drops updates because purchaseListener is null, and a pending setup callback is ignored
     * because its connection was invalidated.
     */
    public void destroy() {
        LogHelper.d(TAG, "Destroying the manager.");
        retryCounts.clear();
        currentTask = null;

        invalidateServiceConnection();
        publicKey = "";
        productDetails = null;
        purchaseListener = null;

        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        appContext = null;
    }

    /**
     * Looks up a string resource named by key through ResourceUtils; a null or empty key, a
     * missing context or a lookup exception all give the fixed fallback text.
     */
    private String getErrorMessage(String key){
        if(!TextUtils.isEmpty(key) && appContext!=null){
            try{
                return ResourceUtils.getString(appContext, key);
            }catch(Exception e) {
                LogHelper.exception(TAG, e);
                e.printStackTrace();
                return "Error during purchase";
            }
        }
        return "Error during purchase";
    }

    /**
     * Only the local internal error code, SERVICE_TIMEOUT and SERVICE_DISCONNECTED can be retried;
     * a null result never is.
     */
    private boolean isRetryableError(@Nullable BillingResult result) {
        if (result == null) {
            return false;
        } else {
            int code = result.getResponseCode();
            return code == INTERNAL_ERROR_CODE || code == BillingClient.BillingResponseCode.SERVICE_TIMEOUT || code == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED;
        }
    }

    /**
     * Counts start at 1 on the first retry; Pair equality compares both tag and code, so a freshly
     * built Pair finds the existing entry.
     */
    private void recordRetry(String tag, int responseCode) {
        Pair<String, Integer> retryKey = new Pair<>(tag, responseCode);
        if (!retryCounts.containsKey(retryKey)) {
            retryCounts.put(retryKey, 1);
        } else {
            int retryCount = retryCounts.get(retryKey);
            retryCounts.put(retryKey, ++retryCount);
        }
    }

    /**
     * Allows a retry while the stored count is below the limit for that code. Example,
     * CONSUME_TASK with SERVICE_DISCONNECTED (limit 2): no entry gives a retry and count 1; 1 < 2
     * gives a retry and count 2; 2 < 2 fails, so the third result is final.
     */
    private boolean shouldRetry(@Nullable BillingResult result, String tag) {
        if (result == null) {
            return false;
        }

        Pair<String, Integer> retryKey = new Pair<>(tag, result.getResponseCode());
        boolean responseCodeBellowLimit = !retryCounts.containsKey(retryKey) || retryCounts.get(retryKey) < RETRY_LIMITS.get(result.getResponseCode(), 1);

        return isRetryableError(result) && responseCodeBellowLimit;
    }

    /**
     * Returns true when the task was resubmitted; callers must then return without reporting,
     * since the resubmitted task produces its own result. A null task, as on the null-input paths,
     * never retries.
     */
    private boolean retryIfNeeded(BillingTask currRunnable, BillingResult result) {
        if (currRunnable == null) return false;
        if (shouldRetry(result, currRunnable.getTag())) {
            recordRetry(currRunnable.getTag(), result.getResponseCode());
            LogHelper.w(TAG, "[" + currRunnable.getTag() + "] meet " + result.getDebugMessage() + " error! , retry 1 time.");
            executeServiceRequest(appContext, currRunnable);
            return true;
        }
        return false;
    }

    /**
     * Unit of work given to executeServiceRequest; the tag keys retry budgets and marks launch
     * flows, and params carries the setup result from BillingServiceConnection.
     */
    abstract class BillingTask {
        private String tag;
        public Object params;

        public BillingTask(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        public void setParams(Object params) {
            this.params = params;
        }

        /**
         * Reads its inputs from captured finals and may run more than once, since a retry
         * resubmits the same instance.
         */
        public abstract void run();
    }
}
