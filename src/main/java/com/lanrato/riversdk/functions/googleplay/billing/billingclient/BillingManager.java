/*
 * Wraps a Play Billing BillingClient so callers can connect, query owned purchases and product
 * details, launch a purchase and consume purchases. Each operation reports through a
 * PurchaseListener with a numeric failure code and a message. Every request is packed into a
 * TaskRunnable and handed to executeServiceRequest. That method runs the task at once when
 * connected, or first starts a connection and runs it from the setup callback. Purchase results
 * arrive later in onPurchasesUpdated, which relies on the listener, context and SkuDetails stored
 * by the latest launchPurchaseFlow call.
 */
package com.lanrato.riversdk.functions.googleplay.billing.billingclient;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    // Google Public Key
    private String BASE_64_ENCODED_PUBLIC_KEY = null;

    /**
     * These three fields are set by launchPurchaseFlow and read later by onPurchasesUpdated and
     * handlePurchase. A second launch overwrites all three, so only the most recent purchase flow
     * is tracked.
     */
    private Context applicationContext;
    private PurchaseListener<Purchase> purchaseListener;
    private SkuDetails skuDetails;

    private BillingClient billingClient;

    /**
     * Set true only when setup returns OK and false on disconnect. executeServiceRequest reads it
     * to decide whether to connect before running a task.
     */
    private boolean isServiceConnected;//是否连接至Google服务

    /**
     * 初始化谷歌Billing服务
     */
    public void init(Context context, String googleApiKey, final PurchaseListener<Integer> listener) {
        LogHelper.d(TAG, "Creating Billing client.");
        // The application context, not the caller's, is captured by the setup callback for its
        // string resource lookup.
        final Context appContext = context.getApplicationContext();
        this.BASE_64_ENCODED_PUBLIC_KEY = googleApiKey;
        // The client delivers purchase updates to this object's onPurchasesUpdated, so that method
        // only sees purchases made through this client.
        billingClient = BillingClient.newBuilder(appContext).enablePendingPurchases().setListener(this).build();

        // Start setup. This is asynchronous and the specified listener will be called once setup completes.
        LogHelper.d(TAG, "Starting setup.");
        // init connects directly rather than through executeServiceRequest, so calling init again
        // builds a new client and starts a new connection on it.
        startServiceConnection(new TaskRunnable() {
            @Override
            public void run() {
                // params holds the BillingResult that startServiceConnection stored before running
                // this task. A null result is reported as failure 10003 with the localized init
                // message.
                if (params == null) {
                    listener.onFailure(10003, appContext.getString(ResourceUtils.getStringId(appContext, "r1_gp_init_exception")));
                    return;
                }
                BillingResult billingResult = (BillingResult) params;
                if (isSuccess(billingResult)) {
                    //Notify that the billing service is setup
                    listener.onSuccess(1);
                } else {
                    String debugMsgByResultCode = BillingResponse.getDebugMsg(billingResult.getResponseCode());
                    // Example: response code 3 gives "[3]:" followed by the message that
                    // BillingResponse maps code 3 to.
                    String msg = "[" + billingResult.getResponseCode() + "]:" + debugMsgByResultCode;
                    listener.onFailure(10003, msg);
                }
            }
        });
    }

    /**
     * Connects asynchronously. The runnable is run from the setup callback with the BillingResult
     * as its params whether setup succeeded or not, so every task passed here must cope with a
     * failed or null result.
     */
    private void startServiceConnection(final TaskRunnable runnable) {
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResponse) {
                LogHelper.d(TAG, "Setup finished. Response code: " + (billingResponse == null ? "null" : billingResponse.getResponseCode()));
                LogHelper.d(TAG, "Setup finished. Response debugMsg: " + (billingResponse == null ? "null" : billingResponse.getDebugMessage()));
                if (isSuccess(billingResponse)) {
                    LogHelper.d(TAG, "Setup successful. Continue the next step.");
                    isServiceConnected = true;
                }
                if (runnable != null) {
                    runnable.setParams(billingResponse);
                    runnable.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared; the next executeServiceRequest sees it and reconnects
                // before running its task.
                isServiceConnected = false;
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        LogHelper.d(TAG, "Purchase Updated. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG, "Purchase Updated. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        LogHelper.d(TAG, "Purchase Updated. purchases size: " + (purchases == null ? "null" : purchases.size()));
        // Nothing is reported unless launchPurchaseFlow has stored a listener. Checks run in
        // order: a null result, a non-OK code, then a null or empty list, each reported as failure
        // 10005. Only an OK result carrying purchases reaches handlePurchase.
        if (purchaseListener != null) {
            if (billingResult == null) {
                purchaseListener.onFailure(10005, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_billing_exception")));
            } else if (!isSuccess(billingResult)) {
                // The library's debug message is preferred. When it is empty, the text comes from
                // BillingResponse for the code; for example, code 1 with no text gives "[1]:" plus
                // the message of the USER_CANCELED constant.
                String debugMsg = StringVerifyUtil.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage() : BillingResponse.getDebugMsg(billingResult.getResponseCode());
                String msg = "[" + billingResult.getResponseCode() + "]:" + debugMsg;
                purchaseListener.onFailure(10005, msg);
            } else if (purchases == null || purchases.size() == 0) {
                purchaseListener.onFailure(10005, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_billing_exception")));
            } else {
                // Each purchase is handled on its own, so the listener may be called once per
                // matching purchase in one update.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        }
    }

    private void handlePurchase(Purchase purchase) {
        // A purchase whose SKU differs from the one stored by launchPurchaseFlow is dropped
        // without any callback.
        if (purchase.getSku().equals(skuDetails.getSku())) {
            // 验证签名
            if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                // 防止伪造支付订单
                String msg = "Got a purchase: " + purchase.toString() + "; but signature is bad; please rechecked your RSA_KEY!!!";
                // A bad signature is logged and then sent to the listener as failure 10005 with
                // the same text.
                LogHelper.i(TAG, msg);
                if (purchaseListener != null) {
                    purchaseListener.onFailure(10005, msg);
                }
            } else {
                if (purchaseListener != null) {
                    purchaseListener.onSuccess(purchase);
                }
            }
        }
    }

    /**
     * 查询谷歌平台的订单信息
     */
    public void queryInAppPurchases(Context context, final PurchaseListener<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.INAPP, listener);
    }

    public void querySubsPurchases(Context context, final PurchaseListener<List<Purchase>> listener) {
        queryPurchases(context, BillingClient.SkuType.SUBS, listener);
    }

    private void queryPurchases(Context context, final String itemType, final PurchaseListener<List<Purchase>> listener) {
        // The application context is captured for the resource lookup in onQueryPurchasesFinished.
        final Context applicationContext = context.getApplicationContext();
        TaskRunnable queryToExecute = new TaskRunnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // queryPurchases returns its result directly, so onQueryPurchasesFinished runs on
                // the same thread, inside this task.
                final Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(itemType);
                LogHelper.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                onQueryPurchasesFinished(applicationContext, purchasesResult, listener);
            }
        };
        executeServiceRequest(context, queryToExecute);
    }

    /**
     * Called when the query has finished.
     */
    private void onQueryPurchasesFinished(Context context, Purchase.PurchasesResult result, PurchaseListener<List<Purchase>> listener) {

        // A missing result, or one without a BillingResult, is reported as failure 10004 with the
        // localized query message.
        if (result == null || result.getBillingResult() == null) {
            LogHelper.e(TAG, "onQueryPurchasesFinished result is null!");
            listener.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
        } else if (!isSuccess(result.getBillingResult())) {
            LogHelper.d(TAG, "onQueryPurchasesFinished result response = " + result.getBillingResult().getResponseCode() + " msg = " + result.getBillingResult().getDebugMessage());
            String debugMsg = StringVerifyUtil.isNotEmpty(result.getBillingResult().getDebugMessage()) ? result.getBillingResult().getDebugMessage() : BillingResponse.getDebugMsg(result.getBillingResult().getResponseCode());
            String msg = "[" + result.getBillingResult().getResponseCode() + "]:" + debugMsg;
            listener.onFailure(10004, msg);
        } else {
            LogHelper.d(TAG, "Query purchases was successful.");
            List<Purchase> purchaseDataList = result.getPurchasesList();
            // An OK result with no purchases is still a success, with a new empty list, so this
            // method never passes null to onSuccess.
            if (purchaseDataList != null && purchaseDataList.size() > 0) {
                LogHelper.d(TAG, "query purchases finished unConsume purchaseDataList size=" + purchaseDataList.size());
                listener.onSuccess(purchaseDataList);
            } else {
                listener.onSuccess(new ArrayList<Purchase>());
            }
        }
    }

    public void queryInAppInventory(Context context, final List<String> skuList, final PurchaseListener<List<SkuDetails>> listener) {
        queryInventory(context, skuList, BillingClient.SkuType.INAPP, listener);
    }

    public void querySubsInventory(Context context, final List<String> skuList, final PurchaseListener<List<SkuDetails>> listener) {
        queryInventory(context, skuList, BillingClient.SkuType.SUBS, listener);
    }

    private void queryInventory(Context context, final List<String> skuList, final String itemType, final PurchaseListener<List<SkuDetails>> listener) {
        final Context appContext = context.getApplicationContext();
        TaskRunnable queryRequest = new TaskRunnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                // The SKU query is asynchronous, and its callback forwards to handleQueryResult
                // only when a listener was given.
                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (listener != null) {
                            handleQueryResult(appContext, billingResult, skuDetailsList, listener);
                        }
                    }
                });
            }
        };
        executeServiceRequest(context, queryRequest);
    }

    private void handleQueryResult(Context context, BillingResult billingResult, List<SkuDetails> skuDetailsList, PurchaseListener<List<SkuDetails>> listener) {
        LogHelper.d(TAG, "Query SkuDetails finished. Response code: " + (billingResult == null ? "null" : billingResult.getResponseCode()));
        LogHelper.d(TAG, "Query SkuDetails finished. Response msg: " + (billingResult == null ? "null" : billingResult.getDebugMessage()));
        // Checks run in order: a null result, a non-OK code, then an empty list. Each failure uses
        // code 10004, and only a non-empty list of SkuDetails reaches onSuccess.
        if (billingResult == null) {
            LogHelper.e(TAG, "onSkuDetailsResponse result is null!");
            listener.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
        } else if (!isSuccess(billingResult)) {
            String debugMsg = StringVerifyUtil.isNotEmpty(billingResult.getDebugMessage()) ? billingResult.getDebugMessage() : BillingResponse.getDebugMsg(billingResult.getResponseCode());
            String msg = "[" + billingResult.getResponseCode() + "]:" + debugMsg;
            listener.onFailure(10004, msg);
        } else if (skuDetailsList == null || skuDetailsList.size() == 0) {
            //No error, but none of the requested products was found
            String msg = context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists"));
            listener.onFailure(10004, msg);
        } else {
            listener.onSuccess(skuDetailsList);
        }
    }

    public void launchPurchaseFlow(Activity activity, SkuDetails skuDetails, final String orderId, final String accountId, final PurchaseListener<Purchase> listener) {
        // Passing null as oldSku means setOldSku receives null, so the flow is a plain purchase
        // rather than a replacement.
        launchPurchaseFlow(activity, skuDetails, null, orderId, accountId, listener);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void launchPurchaseFlow(final Activity activity, final SkuDetails skuDetails, final String oldSku, final String orderId, final String accountId, final PurchaseListener<Purchase> listener) {

        LogHelper.d(TAG, "Start launching in-app purchase flow.............");

        LogHelper.d(TAG, "Launching in-app purchase flow. SkuDetails:" + (skuDetails == null ? "null" : skuDetails.toString()));
        LogHelper.d(TAG, "Launching in-app purchase flow. oldSku:" + (oldSku == null ? "null" : oldSku));
        LogHelper.d(TAG, "Launching in-app purchase flow. orderId:" + (orderId == null ? "null" : orderId));
        LogHelper.d(TAG, "Launching in-app purchase flow. accountId:" + (accountId == null ? "null" : accountId));

        // These fields must be stored before the flow starts, because onPurchasesUpdated can run
        // at any later time and reads them.
        applicationContext = activity.getApplicationContext();
        purchaseListener = listener;
        this.skuDetails = skuDetails;

        TaskRunnable purchaseFlowRequest = new TaskRunnable() {
            @Override
            public void run() {
                LogHelper.d(TAG, "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
                // orderId is passed as the developer id and accountId as the account id. A
                // non-null oldSku makes the flow replace that SKU.
                BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setDeveloperId(orderId)
                        .setAccountId(accountId)
                        .setOldSku(oldSku).build();

                // 通过反射将orderId作为developerPayload注入购买请求
                insertDeveloperPayload(billingClient, orderId);

                // The payload hook is installed on the current client on every launch, right
                // before launchBillingFlow.
                billingClient.launchBillingFlow(activity, purchaseParams);
            }
        };
        // The application context only matters here if executeServiceRequest has to build a new
        // client.
        executeServiceRequest(applicationContext, purchaseFlowRequest);
    }

    public void consumeAsync(Context context, final List<Purchase> purchases, final PurchaseListener<Map<String, Object>> listener) {
        // All per-purchase calls share these three collections. failMap and succList are stored by
        // reference into consumeResult, which is the single map reported to the listener.
        final HashMap<Purchase, BillingResponse> failMap = new HashMap<>();
        final ArrayList<Purchase> succList = new ArrayList<>();
        final HashMap<String, Object> consumeResult = new HashMap<>();

        for (int i = 0; i < purchases.size(); ++i) {
            // Only the last list entry is flagged as lastone. An empty list starts no consumption
            // and never calls the listener.
            consumeAsync(context, purchases.get(i), failMap, succList, consumeResult, i == purchases.size() - 1, listener);
        }
    }

    private void consumeAsync(Context context, final Purchase purchase, final HashMap<Purchase, BillingResponse> failMap, final ArrayList<Purchase> succList, final HashMap<String, Object> consumeResult, final boolean lastone, final PurchaseListener<Map<String, Object>> listener) {

        LogHelper.d(TAG, "Start consume purchase flow.............");

        LogHelper.d(TAG, "Consume purchase flow. purchase:" + (purchase == null ? "null" : purchase.toString()));

        if (purchase == null) {
            LogHelper.d(TAG, "Consume purchase flow. purchase is null!!!!");
            // A null entry reaches handleConsumeResult without contacting the service, so it is
            // recorded under a null key in failMap.
            handleConsumeResult(null, null, failMap, succList, consumeResult, lastone, listener);
            return;
        }

        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                LogHelper.d(TAG, "Consume Purchase[" + purchase.getOriginalJson() + "] finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
                LogHelper.d(TAG, "Consume Purchase[" + purchase.getOriginalJson() + "]finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));
                handleConsumeResult(result, purchase, failMap, succList, consumeResult, lastone, listener);
            }
        };
        TaskRunnable consumeRequest = new TaskRunnable() {
            @Override
            public void run() {
                // The purchase token identifies what is consumed. The purchase's developer payload
                // is forwarded only when it is non-empty.
                ConsumeParams.Builder builder = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken());
                if (StringVerifyUtil.isNotEmpty(purchase.getDeveloperPayload())) {
                    builder.setDeveloperPayload(purchase.getDeveloperPayload());
                }
                billingClient.consumeAsync(builder.build(), onConsumeListener);
            }
        };
        executeServiceRequest(context, consumeRequest);
    }

    /**
     * 处理消耗结果
     */
    private void handleConsumeResult(BillingResult result, Purchase purchase, HashMap<Purchase, BillingResponse> failMap, ArrayList<Purchase> succList, HashMap<String, Object> consumeResult, boolean lastone, PurchaseListener<Map<String, Object>> listener) {
        if (purchase == null || result == null) {
            LogHelper.e(TAG, "Consume purchase failed!!!! the BillingResult or Purchase is null!!!");
            // A missing purchase or result is recorded as UNKNOWN_ERROR. This branch does not look
            // at lastone.
            failMap.put(purchase, BillingResponses.UNKNOWN_ERROR);
        } else {
            if (isSuccess(result)) {//消耗成功
                succList.add(purchase);
            } else {//消耗失败
                // Library codes are mapped through BillingResponse.build; for example, code 7
                // becomes the ITEM_ALREADY_OWNED constant.
                failMap.put(purchase, BillingResponse.build(result.getResponseCode()));
            }
            // The report is triggered by the callback of the last list entry, not by a count of
            // finished entries. Because the maps are shared by reference, entries finishing later
            // still appear in them.
            if (lastone) {
                consumeResult.put("consume_fail_map", failMap);
                consumeResult.put("consume_succ_list", succList);
                listener.onSuccess(consumeResult);
            }
        }
    }

    /**
     * 检查当前google play客户端是否支持订阅功能
     */
    public boolean isSubscriptionsSupported() {
        // Asks the current client directly, without executeServiceRequest. Any code other than OK
        // is logged as a warning and makes the answer false.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LogHelper.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * 查询google play商品详细信息
     */
    public void requestGoogleSkuDetails(final Context context, final String itmeType, final List<String> skuList, final PurchaseListener<List<SkuDetails>> listener) {
        // The task itself calls queryInventory, which passes through executeServiceRequest again,
        // so the connection check runs once here and once inside. itmeType is passed on unchanged
        // as the SKU type.
        TaskRunnable runnable = new TaskRunnable() {
            @Override
            public void run() {
                queryInventory(context, skuList, itmeType, listener);
            }
        };
        executeServiceRequest(context, runnable);
    }


    private void executeServiceRequest(Context context, TaskRunnable runnable) {
        // When connected, the task runs synchronously on the caller's thread.
        if (billingClient != null && isServiceConnected) {
            runnable.run();
        } else {
            //If billing service was disconnected, we try to reconnect 1 time.
            if (billingClient == null) {//存在未初始化billingClient的情况
                // A missing client is built from the given context, with this object as purchase
                // listener. The single connection attempt then runs the task from its setup
                // callback even if that attempt fails.
                billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
            }
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * Without a configured key every purchase is accepted.
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        if (StringVerifyUtil.isEmpty(BASE_64_ENCODED_PUBLIC_KEY)) {
            return true;
        }
        try {
            // Security.verifyPurchase does the check, and an IOException from it counts as an
            // invalid signature.
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * A task with an untyped params slot. Only startServiceConnection fills params, with the setup
     * BillingResult, so a task run directly by executeServiceRequest sees null there.
     */
    private abstract class TaskRunnable {
        public abstract void run();

        public Object params;

        public void setParams(Object object) {
            params = object;
        }
    }

    public void dispose() {
        LogHelper.d(TAG, "Destroying the manager.");
        // The client is ended and cleared only when it reports ready, and isServiceConnected is
        // left unchanged. A later request then finds no client and builds and connects a new one.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public boolean isSuccess(BillingResult billingResult) {
        // A null result counts as failure, so callers can pass values straight from library
        // callbacks.
        return billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * @param pBillingclient BillingClient对象
     * @param pDevPayload 要注入到购买请求中的developerPayload
     */
    public void insertDeveloperPayload(Object pBillingclient, final String pDevPayload) {
        // Reads the field named mService declared on the client's runtime class and replaces it
        // with a dynamic proxy implementing IInAppBillingService. The proxy forwards to whatever
        // object the field held before. Each reflection failure is only printed, and if the
        // failure happens before the final set, the field keeps its old value.
        Class<?> BillingClientCls = pBillingclient.getClass();
        Field mServiceField = null;
        try {
            // 直接获取BillingClientImpl中的服务成员对象mService,并进行替换实例化
            mServiceField = BillingClientCls.getDeclaredField("mService");
            mServiceField.setAccessible(true);

            // 直接获取mService成员对象
            final Object orgServiceObj = mServiceField.get(pBillingclient);

            // 使用动态代理对mService成员对象做替换实现
            IInAppBillingService ServiceObjProxy = (IInAppBillingService) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(), new Class[]{IInAppBillingService.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // getBuyIntent and getBuyIntentExtraParams get pDevPayload at argument index
                    // 4, and getBuyIntentToReplaceSkus at index 5. Every other method goes to the
                    // original object with its arguments untouched.
                    String methodName = method.getName();

                    Object result = null;
                    // 需要替换developerPayload参数的方法
                    if ("getBuyIntent".equals(methodName)) {

                        Object[] modifyObj_1 = copyParams(args);
                        modifyObj_1[4] = pDevPayload;

                        result = invokeMethod(proxy, method, args, modifyObj_1);

                    } else if ("getBuyIntentExtraParams".equals(methodName)) {

                        Object[] modifyObj_2 = copyParams(args);
                        modifyObj_2[4] = pDevPayload;

                        result = invokeMethod(proxy, method, args, modifyObj_2);

                    } else if ("getBuyIntentToReplaceSkus".equals(methodName)) {

                        Object[] modifyObj_3 = copyParams(args);
                        modifyObj_3[5] = pDevPayload;

                        result = invokeMethod(proxy, method, args, modifyObj_3);

                    } else {
                        result = method.invoke(orgServiceObj, args);
                    }

                    return result;
                }

                // Calls the original object with the rewritten arguments. If that throws, it
                // retries once with the untouched arguments, and an exception from the retry
                // propagates out of the proxy.
                private Object invokeMethod(Object proxy, Method method, Object[] args, Object[] modifyArgs) throws Throwable {
                    Object result;
                    try {
                        result = method.invoke(orgServiceObj, modifyArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = method.invoke(orgServiceObj, args);
                    }
                    return result;
                }

                // Copies into a new array so the untouched args stay available for the retry in
                // invokeMethod. A null or empty array is returned as it is, without copying.
                private Object[] copyParams(Object[] args) {
                    Object[] modifyParams = args;
                    if (null != args && 0 != args.length) {
                        modifyParams = new Object[args.length];

                        for (int i = 0; i < args.length; ++i) {
                            modifyParams[i] = args[i];
                        }
                    }
                    return modifyParams;
                }
            });

            //更改BillingClientImpl中的mService对象的属性值
            mServiceField.set(pBillingclient, ServiceObjProxy);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
