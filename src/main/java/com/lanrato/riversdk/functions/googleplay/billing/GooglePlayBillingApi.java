/*
 * Wraps an in-app billing helper behind callback-style methods for setup, product and purchase
 * queries, purchases, consumption and subscriptions. init creates the helper, and until it has run
 * most public methods silently do nothing. Each operation starts one asynchronous helper call and
 * turns its result into a PurchaseListener callback. Setup failures are reported as 10003, query
 * failures as 10004, purchase failures as 10005 or 10000, and consume failures as 10006.
 * onActivityResult passes the host's activity results to the helper, and dispose releases the
 * helper once setup has succeeded.
 */
package com.lanrato.riversdk.functions.googleplay.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabHelper;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Inventory;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class GooglePlayBillingApi {
    
    public static final String TAG = "GooglePlayBillingApi";
    
    /**
     * Request code given to the helper by both purchase flows; the same helper receives every
     * result passed to onActivityResult.
     */
    public static final int PURCHASE_REQUEST_CODE = 1888;
    /**
     * IabHelper初始化完成状态，初始值false
     */
    private AtomicBoolean iabSetupStatus = new AtomicBoolean(false);
    
    /**
     * Created by init and replaced on each later init call; while it is null, most public methods
     * return without calling their listener.
     */
    private IabHelper iabHelper = null;
    /**
     * Throws IllegalArgumentException for an empty key or a null listener before anything is
     * created. The helper field is assigned right away, before setup finishes, so other methods
     * stop being no-ops even if setup later fails. The outcome arrives only through the listener:
     * 10003 on failure, onSuccess(1) on success.
     */
    public void init(Context context, String googleApiKey, final PurchaseListener<Integer> listener) {

        LogHelper.d(TAG, "init google_api_key = " + googleApiKey);
        if(StringVerifyUtil.isEmpty(googleApiKey) || listener == null) {
            throw new IllegalArgumentException("google api key or callback is null!");
        }
        // The application context is kept instead of the caller's, so the asynchronous setup
        // callback holds no reference to an Activity passed in.
        final Context applicationContext = context.getApplicationContext();
        iabHelper = new IabHelper(applicationContext, googleApiKey);
        
        // Helper debug logging is switched on unconditionally.
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A null result is checked first because the other branches call methods on it; it
                // is reported with the localized "r1_gp_init_exception" text.
                if(result == null) {
                    listener.onFailure(10003, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_init_exception")));
                } else if(result.isFailure()) {
                    LogHelper.d(TAG , "onIabSetupFinished code = "+result.getResponse() + " msg = "+result.getMessage());
                    // Failure text follows the "[response]:message" pattern used across this
                    // class, e.g. response 3 with message "m" gives "[3]:m".
                    String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                    listener.onFailure(10003, msg);
                } else {
                    // The flag only goes from false to true and nothing resets it, so after one
                    // successful setup dispose stays enabled across later init calls.
                    iabSetupStatus.compareAndSet(false, true);
                    listener.onSuccess(1);
                }
            }
        });
    }

    /**
     * Asks for the store details of one in-app product together with what the user already owns;
     * handleQueryResult builds the result map. Throws IllegalArgumentException for an empty id or
     * null listener, but only once init has run.
     */
    public void queryInventory(Context context, final String productId , final PurchaseListener<Map<String, Object>> listener) {
        if(iabHelper != null) {
            LogHelper.d(TAG, "queryInventory productId = "+productId);
            if (StringVerifyUtil.isEmpty(productId) || listener == null) {
                throw new IllegalArgumentException("product id or callback is null!");
            }
            // The single product goes in the in-app list; the subscription list is left null.
            final List<String> moreSkus = new ArrayList<String>();
            moreSkus.add(productId);
            try {
                final Context applicationContext = context.getApplicationContext();
                // true requests product details as well as owned purchases; queryPurchases passes
                // false because it needs only purchases.
                iabHelper.queryInventoryAsync(true, moreSkus, null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        handleQueryResult(applicationContext, productId, result, inv, listener);
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "queryInventory IabAsyncInProgressException e:"+e.getMessage());
                listener.onFailure(10004, e.getMessage());
            }
        }
    }
    
    /**
     * Ordered checks: null result, then failure or missing inventory, then unknown product, each
     * ending in 10004. On success the map holds "hasConsume"; when any owned purchase of item type
     * "inapp" exists, even of a different product, it also holds "purchase_list" and no
     * "skuDetail". Example: productId "p1" is known and the user owns an unconsumed "p2", so
     * hasConsume is true with a list of one; with nothing owned, hasConsume is false and
     * "skuDetail" holds p1's details.
     */
    private void handleQueryResult(Context context, String productId, IabResult result, Inventory inv, PurchaseListener<Map<String, Object>> listener) {
        if(result == null) {
            LogHelper.e(TAG, "onQueryInventoryFinished result is null!");
            listener.onFailure(10004, context.getString(ResourceUtils.getStringId(context, "r1_gp_query_exception")));
        } else if(result.isFailure() || inv == null) {
            LogHelper.d(TAG , "onQueryInventoryFinished result response = "+result.getResponse() + " msg = "+result.getMessage());
            String msg = "[" + result.getResponse() + "]:" + result.getMessage();
            listener.onFailure(10004, msg);
        } else {
            // A product the store does not know has no details in the inventory, which is reported
            // with the localized not-exists text.
            SkuDetails detail = inv.getSkuDetails(productId);
            if(detail == null) {
                // 商品ID不存在
                String msg = context.getString(ResourceUtils.getStringId(context, "r1_gp_product_id_not_exists"));
                listener.onFailure(10004, msg);
            } else {
                List<Purchase> purchasedList = inv.getAllPurchases();
                List<Purchase> inAppPurchasedList = new ArrayList<Purchase>();
                Map<String, Object> queryResult = new HashMap<String, Object>();
                //如果是消耗型商品，查询结果中包含已购买情况
                if(purchasedList != null && purchasedList.size() > 0) {
                    LogHelper.d(TAG , "onQueryInventoryFinished purchasedList size = "+purchasedList.size());
                    for(int i=0; i<purchasedList.size();i++) {
                        Purchase purchase = purchasedList.get(i);
                        //只保存inapp类型的商品信息
                        if("inapp".equals(purchase.getItemType())) {
                            inAppPurchasedList.add(purchase);
                        }
                    }
                }
                if(inAppPurchasedList.size() > 0) {// 表示消耗型商品
                    queryResult.put("hasConsume", true);
                    queryResult.put("purchase_list", inAppPurchasedList);
                } else {
                    queryResult.put("hasConsume", false);
                    queryResult.put("skuDetail", detail);
                }
                listener.onSuccess(queryResult);
            }
        }
    }
    
    /**
     * The purchases of one item type ("inapp" or "subs") the user owns, in the map shape
     * handleQueryResult gives: "hasConsume" and, when true, "purchase_list".
     */
    public void queryPurchases(Context context, final String itemType, final PurchaseListener<Map<String, Object>> listener) {
        if(iabHelper != null) {
            LogHelper.d(TAG, "queryPurchases itemType = "+itemType);
            try {
                final Context applicationContext = context.getApplicationContext();
                // false skips the product details lookup; only owned purchases are needed.
                iabHelper.queryInventoryAsync(false, null, null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // Unlike handleQueryResult, a missing inventory is checked before the
                        // failure flag, so a failed query without inventory gets the localized
                        // text rather than "[response]:message".
                        if(result == null || inv == null) {
                            listener.onFailure(10004, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_query_exception")));
                        } else if(result.isFailure()) {
                            listener.onFailure(10004, "[" + result.getResponse() + "]:" + result.getMessage());
                        } else {
                            List<Purchase> typePurchases = new ArrayList<Purchase>();
                            // itemType is the receiver of equals, so it must not be null when the
                            // callback runs.
                            for(Purchase purchase : inv.getAllPurchases()) {
                                if(itemType.equals(purchase.getItemType())) {
                                    typePurchases.add(purchase);
                                }
                            }
                            Map<String, Object> queryResult = new HashMap<String, Object>();
                            // "purchase_list" is set even when empty, so callers can read it
                            // without checking "hasConsume".
                            queryResult.put("hasConsume", typePurchases.size() > 0);
                            queryResult.put("purchase_list", typePurchases);
                            listener.onSuccess(queryResult);
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                LogHelper.e(TAG, "queryPurchases IabAsyncInProgressException e:"+e.getMessage());
                listener.onFailure(10004, e.getMessage());
            }
        }
    }

    /**
     * Starts the purchase of one product, tagged with orderId, and reports through
     * handlePurchaseResult. An empty SKU, a null listener or an empty orderId only logs a warning;
     * the listener is not called.
     */
    public void launchPurchaseFlow(Activity activity, final String purchaseSku , String orderId,final PurchaseListener<Purchase> listener) {
        if(iabHelper != null) {
            LogHelper.d(TAG, "launchPurchaseFlow purchaseSku = "+purchaseSku +" orderId = "+orderId);
            if(StringVerifyUtil.isEmpty(purchaseSku) || listener == null) {
                LogHelper.w(TAG, "launchPurchaseFlow purchaseSku or callback is null!");
            } else {
                if(StringVerifyUtil.isEmpty(orderId)) {
                    LogHelper.w(TAG, "launchPurchaseFlow orderId is null!");
                } else {
                    try {
                        final  Context applicationContext = activity.getApplicationContext();
                        // orderId goes to the helper as its last argument, after the listener.
                        iabHelper.launchPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE,
                                new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                handlePurchaseResult(applicationContext, result, info, listener);
                            }
                        }, orderId);
                    } catch ( IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "launchPurchaseFlow IabAsyncInProgressException e : "+e.getMessage());
                        listener.onFailure(10005, e.getMessage());
                    }
                }
            }
        }
    }
    
    /**
     * Shared by the one-time and subscription purchase flows. Responses 1 and -1005 are reported
     * as 10000 with the helper's bare message, so callers can tell them apart from other failures,
     * which get 10005 with "[response]:message". On success the listener receives the Purchase
     * exactly as the helper delivered it.
     */
    private void handlePurchaseResult(Context context, IabResult result , Purchase info, PurchaseListener<Purchase> listener) {
        if(result == null) {
            listener.onFailure(10005, context.getString(ResourceUtils.getStringId(context, "r1_gp_billing_exception")));
        } else if(result.isFailure()) {
            // 下列购买结果单独处理，只返回原始消息
            if(result.getResponse() == 1
                    || result.getResponse() == -1005) {
                listener.onFailure(10000, result.getMessage());
            } else { // 其他购买失败
                String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                listener.onFailure(10005, msg);
            }
        } else {
            listener.onSuccess(info);
        }
    }
    
    /**
     * Consumes several purchases in one helper call and reports per-item outcomes. A null or empty
     * list or a null listener only logs; nothing is called back.
     */
    public void consumeAsync(Context context, List<Purchase> purchaseList, final PurchaseListener<Map<String, Object>> listener) {
        if(iabHelper == null) {
            return;
        }
        LogHelper.d(TAG, "consumeAsync purchaseList size = "+ (purchaseList == null ? "null" : (purchaseList.size()+"")));
        if(purchaseList == null || purchaseList.size() == 0 
                || listener == null) {
            LogHelper.d(TAG, "consumeAsync purchaseList or callback is null!");
        } else {
            try {
                final Context applicationContext = context.getApplicationContext();
                iabHelper.consumeAsync(purchaseList, new IabHelper.OnConsumeMultiFinishedListener() {
                    @Override
                    public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                    // Getting no results at all is the only case treated as an overall failure
                    // (10006).
                    if(results == null || results.size() == 0) {
                        listener.onFailure(10006, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_consume_exception")));
                    } else {
                        Map<Purchase, IabResult> fail = new HashMap<Purchase, IabResult>();
                        List<Purchase> success = new ArrayList<Purchase>();
                        // Results are paired with purchases by index, so the purchases list must
                        // be at least as long as the results list. Example: three purchases where
                        // only the second fails give a fail map with one entry and a success list
                        // of two.
                        for(int i=0,resultsSize = results.size();i < resultsSize;i++) {
                            IabResult r = results.get(i);
                            Purchase p = purchases.get(i);
                            if(r.isFailure()) {
                                LogHelper.w(TAG , "consumeAsync onConsumeMultiFinished fail purchase = " + p.toString());
                                LogHelper.w(TAG, "consumeAsync onConsumeMultiFinished fail code = " + r.getResponse()+" msg = "+r.getMessage());
                                fail.put(p, r);
                            } else {
                                success.add(p);
                            }
                        }
                        Map<String, Object> consumeResult = new HashMap<String,Object>();
                        consumeResult.put("consume_fail_map", fail);
                        consumeResult.put("consume_succ_list", success);
                        // onSuccess is called even when every item failed; callers must inspect
                        // "consume_fail_map" and "consume_succ_list".
                        listener.onSuccess(consumeResult);
                    }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:"+e.getMessage());
                listener.onFailure(10006, e.getMessage());
            }
        }
    }
    
    /**
     * Consumes one purchase; on success the listener receives the Purchase the helper hands to the
     * callback, whose parameter shadows the argument.
     */
    public void consumeAsync(Context context, final Purchase purchase , final PurchaseListener<Purchase> listener) {
        if(iabHelper == null) {
            return ;
        }
        if(purchase == null || listener == null) {
            LogHelper.d(TAG, "consumeAsync purchase or callback is null!");
        } else {
            try {
                final Context applicationContext = context.getApplicationContext();
                iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        // A missing result or purchase gets the localized consume text and a
                        // failed result gets "[response]:message", both as 10006.
                        if (result == null || purchase == null) {
                            listener.onFailure(10006,  applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_consume_exception")));
                        } else {
                            Map<String,Object> map = new HashMap<String,Object>();
                            //正常消耗情况下，result code=0
                            if (result.isFailure()) {
                                LogHelper.w(TAG, "consumeAsync onConsumeFinished code = " + result.getResponse() + " msg = " + result.getMessage());
                                String msg = "[" + result.getResponse() + "]:" + result.getMessage();
                                listener.onFailure(10006, msg);
                            } else {
                                listener.onSuccess(purchase);
                            }
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "consumeAsync IabAsyncInProgressException e:"+e.getMessage());
                listener.onFailure(10006, e.getMessage());
            }
        }
    }
    
    /**
     * Does nothing before init; the activity argument and the helper's return value are not used.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(iabHelper != null) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }
    
    public void dispose() {
        // Disposal is skipped unless setup has succeeded at least once.
        if (iabHelper != null && iabSetupStatus.get()) {
            iabHelper.disposeWhenFinished();
        }
    }
    
    /**
     * Runs init and then getSkuDetail, so the helper is always set before getSkuDetail uses it.
     * Init failures and errors are recorded with RiverDataMonitor before being passed on; cancel
     * is passed on unchanged. The inner listener is never null, so an empty key is the only way
     * init throws here.
     */
    public void requestGoogleSkuDetail(Context context, String googleApiKey, final List<String> skuList, final PurchaseListener<JSONObject> listener) {
        final Context applicationContext = context.getApplicationContext();
        init(applicationContext, googleApiKey, new PurchaseListener<Integer>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("errorCode",errorCode);
                map.put("msg",errorMsg);
                RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                listener.onFailure(errorCode, errorMsg);
            }
            
            @Override
            public void onCancel() {
                listener.onCancel();
            }
            
            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> map) {
                // A fresh map is built so the tracked data carries errorCode and msg plus the
                // caller's entries, while the listener still receives the original map.
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("errorCode",errorCode);
                map1.put("msg",errorMsg);
                map1.putAll(map);
                RiverDataMonitor.getInstance().trackPurchaseFailed(null, map1);
                listener.onError(errorCode, errorMsg, map);
            }
            
            @Override
            public void onSuccess(Integer integer) {
                getSkuDetail(applicationContext, skuList, listener);
            }
        });
    }
    
    /**
     * Reads iabHelper without a null check, so init has to have run first; requestGoogleSkuDetail
     * guarantees that order. The result is a JSONObject mapping each known SKU to its details'
     * getmJson() value.
     */
    public void getSkuDetail(Context context, final List<String> skuList, final PurchaseListener<JSONObject> listener) {
        try {
            final Context applicationContext = context.getApplicationContext();
            iabHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inv) {
                    if (result == null || inv == null) {
                        String nullMsg = applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_query_exception"));
                        listener.onFailure(10004, nullMsg);
                        return;
                    }
                    if (result.isFailure()) {
                        // Unlike the other queries, the failure text here is the bare message
                        // without the "[response]:" prefix.
                        LogHelper.d(TAG, "---onQueryInventoryFinished---result:"
                                + result.getMessage());
                        listener.onFailure(10004, result.getMessage());
                    } else {
                        JSONObject json = new JSONObject();
                        // Unknown SKUs are logged and left out rather than failing the call, so
                        // the JSON may be empty and is still reported as success. Example:
                        // ["a","b"] with only "a" known gives an object with the single key "a".
                        for (int i = 0; i < skuList.size(); i++) {
                            String sku = skuList.get(i);
                            SkuDetails details = inv.getSkuDetails(sku);
                            if (null == details) {
                                LogHelper.e(TAG , "---onQueryInventoryFinished---sku=" + sku
                                                + " skuDetails is null!!!!，check your skuid");
                            } else {
                                try {
                                    json.put(sku, details.getmJson());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                        listener.onSuccess(json);
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
            listener.onFailure(10004, e.getMessage());
        }
    }
    
    
    /**
     * The store details of the products of one item type ("inapp" or "subs"); products the store
     * does not know are left out, and when it knows none the query fails.
     */
    public void querySkuDetails(Context context, final String itemType, final List<String> skuList, final PurchaseListener<List<SkuDetails>> listener) {
        // Any itemType other than "subs" is queried as in-app. Example: "subs" with ["a","b"]
        // where only "b" is known succeeds with one entry; if neither is known the call fails with
        // the not-exists text.
        if(iabHelper != null) {
            boolean subs = "subs".equals(itemType);
            try {
                final Context applicationContext = context.getApplicationContext();
                // The list goes into the subscription slot for "subs" and into the in-app slot
                // otherwise; the other slot is null.
                iabHelper.queryInventoryAsync(true, subs ? null : skuList, subs ? skuList : null, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result == null || inv == null) {
                            listener.onFailure(10004, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_query_exception")));
                            return;
                        }
                        if (result.isFailure()) {
                            listener.onFailure(10004, "[" + result.getResponse() + "]:" + result.getMessage());
                            return;
                        }
                        List<SkuDetails> detailsList = new ArrayList<SkuDetails>();
                        for (String sku : skuList) {
                            SkuDetails details = inv.getSkuDetails(sku);
                            if (details != null) {
                                detailsList.add(details);
                            }
                        }
                        if (detailsList.isEmpty()) {
                            listener.onFailure(10004, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_product_id_not_exists")));
                        } else {
                            listener.onSuccess(detailsList);
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                LogHelper.e(TAG, "querySkuDetails IabAsyncInProgressException e:"+e.getMessage());
                listener.onFailure(10004, e.getMessage());
            }
        }
    }

    /********************************  订阅相关接口 开始 ********************************/
    public boolean isSubscriptionsSupported() {
        // Returns false before init, without asking the store.
        if (iabHelper != null) {
            return iabHelper.subscriptionsSupported();
        }
        return false;
    }
    
    /**
     * Subscription counterpart of queryInventory: the product goes in the subscription list, and
     * the same IllegalArgumentException rules apply once init has run.
     */
    public void querySubscriptionInventory(Context context, final String productId, final PurchaseListener<Map<String, Object>> listener) {
        if(iabHelper != null) {
            LogHelper.d(TAG, "querySubscriptionInventory productId = "+productId);
            if (StringVerifyUtil.isEmpty(productId) || listener == null) {
                throw new IllegalArgumentException("product id or callback is null!");
            }
            final List<String> moreSubsSkus  = new ArrayList<String>();
            moreSubsSkus.add(productId);
            try {
                final Context applicationContext = context.getApplicationContext();
                iabHelper.queryInventoryAsync(true, null, moreSubsSkus, new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        handleQuerySubscriptionResult(applicationContext, productId, result, inv, listener);
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "querySubscriptionInventory IabAsyncInProgressException e:"+e.getMessage());
                listener.onFailure(10004, e.getMessage());
            }
        }
    }
    
    /**
     * Same ordered checks and codes as handleQueryResult, but the success map always has
     * "hasConsume" false and "skuDetail", with no owned purchases, whatever the user has bought.
     */
    private void handleQuerySubscriptionResult(Context context, String productId, IabResult result, Inventory inv, PurchaseListener<Map<String, Object>> listener) {
        Context applicationContext = context.getApplicationContext();
        if(result == null) {
            LogHelper.e(TAG, "onQuerySubscriptionInventoryFinished result is null!");
            listener.onFailure(10004, applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_query_exception")));
        } else if(result.isFailure() || inv == null) {
            LogHelper.d(TAG , "onQuerySubscriptionInventoryFinished result response = "+result.getResponse() + " msg = "+result.getMessage());
            String msg = "[" + result.getResponse() + "]:" + result.getMessage();
            listener.onFailure(10004, msg);
        } else {
            SkuDetails detail = inv.getSkuDetails(productId);
            if(detail == null) {
                // 商品ID不存在
                String msg = applicationContext.getString(ResourceUtils.getStringId(applicationContext, "r1_gp_product_id_not_exists"));
                listener.onFailure(10004, msg);
            } else {
                Map<String, Object> queryResult = new HashMap<String, Object>();
                queryResult.put("hasConsume", false);
                queryResult.put("skuDetail", detail);
                listener.onSuccess(queryResult);
            }
        }
    }
    
    /**
     * Same argument checks and result handling as launchPurchaseFlow, but starts the purchase
     * through the helper's subscription flow.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, final String purchaseSku , String orderId, final PurchaseListener<Purchase> listener) {
        if(iabHelper != null) {
            LogHelper.d(TAG, "launchSubscriptionPurchaseFlow purchaseSku = "+purchaseSku +" orderId = "+orderId);
            if(StringVerifyUtil.isEmpty(purchaseSku) || listener == null) {
                LogHelper.w(TAG, "launchSubscriptionPurchaseFlow purchaseSku or callback is null!");
            } else {
                if(StringVerifyUtil.isEmpty(orderId)) {
                    LogHelper.w(TAG, "launchSubscriptionPurchaseFlow orderId is null!");
                } else if (listener == null) {
                    LogHelper.w(TAG, "launchSubscriptionPurchaseFlow listener is null!");
                } else {
                    try {
                        final Context applicationContext = activity.getApplicationContext();
                        iabHelper.launchSubscriptionPurchaseFlow(activity, purchaseSku, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                handlePurchaseResult(applicationContext, result, info, listener);
                            }
                        }, orderId);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        LogHelper.e(TAG, "launchSubscriptionPurchaseFlow IabAsyncInProgressException e : "+e.getMessage());
                        listener.onFailure(10005, e.getMessage());
                    }
                }
            }
        }
    }
    /********************************  订阅相关接口 结束 ********************************/
}
