package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.functions.googleplay.billing.GooglePlayBillingApi;
import com.lanrato.riversdk.functions.googleplay.billing.lib.IabResult;
import com.lanrato.riversdk.functions.googleplay.billing.lib.Purchase;
import com.lanrato.riversdk.functions.googleplay.billing.lib.SkuDetails;
import com.lanrato.riversdk.router.annotation.RiverRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registered with the router under "/googleplay/purchasev9". Every operation converts between the
 * library's Purchase/SkuDetails types and the SDK's StorePurchaseData/PurchaseProductDetails.
 * Every method checks billingApi for null before calling it; when it is null the call returns and
 * no listener callback fires.
 */
@RiverRoute(path = "/googleplay/purchasev9")
public class GooglePlayPurchaseHandler extends PurchaseHandler {

    /**
     * Log tag passed to every LogHelper call in this class.
     */
    private static final String TAG = "GooglePlayPurchaseHandler";

    /**
     * One billing client per handler instance, shared by init, queries, purchases, consumes,
     * activity results and dispose, so they all act on the same connection state.
     */
    private GooglePlayBillingApi billingApi = new GooglePlayBillingApi();

    @Override
    public String getName() {
        return "GooglePlayPurchase";
    }

    /**
     * Sets the store up with the GOOGLEPLAY platform config's key; the chain goes on without
     * waiting, and a failed setup is only logged.
     */
    @Override
    public void init(Context context) {
        // Uses the GOOGLEPLAY entry of PlatformInfo.apiKeyConfigs; if that lookup yields null, the
        // overload below skips setup and none of these callbacks fires.
        init(context, PlatformInfo.apiKeyConfigs.get(PlatformInfo.Platform.GOOGLEPLAY), new PurchaseListener<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                LogHelper.i(TAG, "init success");
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "init failure code=" + code + " msg=" + msg);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                // Sends errors through onFailure, so the extra map is dropped and an error is
                // logged as a warning just like a failure.
                onFailure(code, msg);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Logs the config, then passes only its api key to billingApi.init; the caller's listener
     * receives whatever billingApi.init reports. A null config means no setup and no callback.
     */
    public void init(Context context, PlatformInfo.PlatformConfig platformConfig, final PurchaseListener<Integer> listener) {

        // Printing the literal "null" keeps this log line from calling toString on a missing
        // config.
        LogHelper.i(TAG, "PlatformConfig : " + (platformConfig == null ? "null" : platformConfig.toString()));
        if (billingApi != null && platformConfig != null) {
            String apiKey = platformConfig.getApiKey();
            billingApi.init(context, apiKey, listener);
        }
    }

    /**
     * The owned purchases of the item type ("inapp" or "subs"). Failures and errors are sent to the
     * purchase-fail monitor before being forwarded; cancellations are forwarded without tracking.
     */
    @Override
    public void queryPurchases(Context context, String productType, final PurchaseListener<List<StorePurchaseData>> listener) {
        if (billingApi != null) {
            // On success the api hands back a map, not a list; the conversion reads the keys
            // "hasConsume" and "purchase_list" from it.
            billingApi.queryPurchases(context, productType, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    handleQueryPurchasesSucc(result, listener);
                }

                @Override
                public void onFailure(int code, String msg) {
                    // Failures carry no order, so null is passed as the order argument and only
                    // errorCode and msg go into the tracking map.
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    // Entries in extra are added after errorCode and msg, so an extra key of the
                    // same name replaces them; extra must be non-null, because HashMap.putAll
                    // throws NullPointerException on null.
                    map.putAll(extra);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * Builds the list for queryPurchases. A null result, or hasConsume false, gives an empty list.
     * Otherwise each Purchase is converted in order, so a map with hasConsume true and two
     * purchases yields two StorePurchaseData in the same order.
     */
    private void handleQueryPurchasesSucc(Map<String, Object> result, PurchaseListener<List<StorePurchaseData>> listener) {
        List<StorePurchaseData> list = new ArrayList<>();
        if (result != null) {
            // Unboxing the cast value requires "hasConsume" to be present in a non-null result; a
            // missing key throws NullPointerException here.
            boolean hasConsume = (boolean) result.get("hasConsume");
            if (hasConsume) {
                List<Purchase> purchaseList = (List<Purchase>) result.get("purchase_list");
                for (Purchase p : purchaseList) {
                    StorePurchaseData data = toPurchaseData(p);
                    list.add(data);
                }
            }
        }
        // Success is reported even when nothing was converted, so callers always receive a list,
        // never null.
        listener.onSuccess(list);
    }

    @Override
    public void queryProductDetails(Context context, String productId, final PurchaseListener<PurchaseProductDetails> listener) {
        if (billingApi != null) {
            // Looks up a single product through queryInventory; the details come back inside a map
            // under "skuDetail".
            billingApi.queryInventory(context, productId, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    handleQueryInventorySucc(result, listener);
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    map.putAll(extra);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * A null result is not treated as a failure: the caller gets empty details tagged GOOGLEPLAY.
     * A map without "skuDetail" gives the same empty object, because toPurchaseProductDetails
     * accepts null.
     */
    private void handleQueryInventorySucc(Map<String, Object> result, PurchaseListener<PurchaseProductDetails> listener) {
        if (result != null) {
            SkuDetails skuDetail = (SkuDetails) result.get("skuDetail");
            listener.onSuccess(toPurchaseProductDetails(skuDetail));
        } else {
            listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
        }
    }

    @Override
    public void purchaseAsync(Activity activity, OrderInfo orderInfo, PurchaseListener<StorePurchaseData> listener) {
        // Async and direct purchase share one path, so both route type-2 orders to the
        // subscription flow.
        purchase(activity, orderInfo, listener);
    }

    /**
     * An order of purchase type 2 is a subscription. For a one-time product only the product id
     * and order id from orderInfo are passed on, and orderInfo must be non-null. A successful
     * purchase is converted before it is delivered.
     */
    @Override
    public void purchase(Activity activity, OrderInfo orderInfo, final PurchaseListener<StorePurchaseData> listener) {
        // orderInfo is read before any other check, so a null orderInfo throws here even for the
        // subscription path.
        if (orderInfo.getPurchaseType() == 2) {
            launchSubscriptionPurchaseFlow(activity, orderInfo, listener);
            return;
        }
        if (billingApi != null) {
            // Only the product id and order id reach the library; other OrderInfo fields do not
            // affect the purchase flow.
            billingApi.launchPurchaseFlow(activity, orderInfo.getProductId(), orderInfo.getOrderId(), new PurchaseListener<Purchase>() {
                @Override
                public void onSuccess(Purchase result) {
                    // The library Purchase is converted once here, and that copy is what callers
                    // keep and later return to consumePurchase or submitPurchases.
                    listener.onSuccess(toPurchaseData(result));
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    map.putAll(extra);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * Consumes one purchase; its purchaseTime must be a parseable number.
     */
    @Override
    public void consumePurchase(Context context, StorePurchaseData purchase, final PurchaseListener<StorePurchaseData> listener) {
        if (billingApi != null) {
            // The StorePurchaseData is converted back to a library Purchase before the call, so a
            // non-numeric or null purchaseTime throws NumberFormatException from toPlatPurchase
            // before the api is reached.
            billingApi.consumeAsync(context, toPlatPurchase(purchase), new PurchaseListener<Purchase>() {
                @Override
                public void onSuccess(Purchase result) {
                    listener.onSuccess(toPurchaseData(result));
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    // Unlike the failure branch above, errors from a single consume are forwarded
                    // without being tracked.
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * In-app billing v3 has nothing to acknowledge: a subscription is the user's once bought.
     */
    @Override
    public void submitPurchase(Context context, StorePurchaseData purchaseData, PurchaseListener<StorePurchaseData> listener) {
        // Completes synchronously with the same object it received; nothing is sent to billingApi.
        listener.onSuccess(purchaseData);
    }

    @Override
    public void submitPurchases(Context context, List<StorePurchaseData> purchaseList, final PurchaseListener<Map<String, Object>> listener) {
        if (billingApi != null) {
            // Every purchase is converted before the batch starts, so one bad purchaseTime in any
            // entry throws and none of the purchases is consumed.
            List<Purchase> platPurchaseList = toPlatPurchaseList(purchaseList);
            // The batch overload reports successes and failures together in one map instead of
            // failing the whole call.
            billingApi.consumeAsync(context, platPurchaseList, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    handleConsumed(result, listener);
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    map.putAll(extra);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * Turns the batch result into SDK types. The result must be non-null and must contain
     * "consume_fail_map", because toRiverPurchaseMap iterates it without a null check; a missing
     * "consume_succ_list" gives an empty list. For example, if three purchases are sent and one
     * fails, CONSUME_FAIL_MAP holds one converted purchase mapped to its PurchaseResult and
     * CONSUME_SUCCESS_LIST holds the other two.
     */
    private void handleConsumed(Map<String, Object> result, PurchaseListener<Map<String, Object>> listener) {
        Map<String, Object> consumeResult = new HashMap<>();
        Map<Purchase, IabResult> failMap = (Map<Purchase, IabResult>) result.get("consume_fail_map");

        Map<StorePurchaseData, PurchaseResult> riverFailMap = new HashMap<>();
        // Copying into a fresh HashMap gives the caller a mutable map that the conversion helper
        // no longer holds a reference to.
        riverFailMap.putAll(toRiverPurchaseMap(failMap));
        consumeResult.put("CONSUME_FAIL_MAP", riverFailMap);

        List<Purchase> purchaseList = (List<Purchase>) result.get("consume_succ_list");
        List<StorePurchaseData> riverSuccList = new ArrayList<>();
        riverSuccList.addAll(toPurchaseDataList(purchaseList));
        consumeResult.put("CONSUME_SUCCESS_LIST", riverSuccList);

        listener.onSuccess(consumeResult);
    }

    /**
     * The details of the products, one-time products for scene 1 and subscriptions for scene 2.
     */
    @Override
    public void queryProductList(Context context, int scene, List<String> productIds, final PurchaseListener<List<PurchaseProductDetails>> listener) {
        if (billingApi != null) {
            // Every scene other than 2 queries "inapp"; for example scene 0 and scene 1 both query
            // one-time products.
            billingApi.querySkuDetails(context, scene == 2 ? "subs" : "inapp", productIds, new PurchaseListener<List<SkuDetails>>() {
                @Override
                public void onSuccess(List<SkuDetails> result) {
                    // Results keep the order returned by the api, and a null or empty result list
                    // becomes an empty list.
                    listener.onSuccess(toPurchaseProductDetailsList(result));
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    // Errors here go straight to the caller without a tracking event, while
                    // failures are tracked.
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * In-app billing v3 has no pending purchases.
     */
    @Override
    public void queryPendingCount(Context context, PurchaseListener<Integer> listener) {
        listener.onSuccess(0);
    }

    /**
     * The number of one-time purchases the user owns.
     */
    @Override
    public void getPurchaseCount(Context context, PlatformInfo.PlatformConfig config, final PurchaseListener<Integer> listener) {
        // Counts through queryPurchases, so a failure is tracked once there and not again here,
        // and a result with hasConsume false counts as 0.
        queryPurchases(context, "inapp", new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> result) {
                // result is never null, because handleQueryPurchasesSucc always passes a list.
                listener.onSuccess(result.size());
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> extra) {
                listener.onError(code, msg, extra);
            }
        });
    }

    /**
     * Passes the caller's listener straight to the api, so the JSON is delivered unconverted and
     * failures are not tracked.
     */
    public void getSkuDetails(Context context, List<String> productIds, PurchaseListener<JSONObject> listener) {
        if (billingApi != null) {
            billingApi.getSkuDetail(context, productIds, listener);
        }
    }

    public boolean isSubscriptionsSupported() {
        // Reports false when there is no billing client instead of throwing.
        return null != billingApi ? billingApi.isSubscriptionsSupported() : false;
    }

    @Override
    public void queryProductInfo(Context context, String productId, final PurchaseListener<PurchaseProductDetails> listener) {
        if (billingApi != null) {
            // Same flow as queryProductDetails, but it queries subscription inventory and converts
            // with its own success handler.
            billingApi.querySubscriptionInventory(context, productId, new PurchaseListener<Map<String, Object>>() {
                @Override
                public void onSuccess(Map<String, Object> result) {
                    handleQuerySubsInventorySucc(result, listener);
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    map.putAll(extra);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    /**
     * Mirrors handleQueryInventorySucc: a null result gives empty GOOGLEPLAY details instead of a
     * failure.
     */
    private void handleQuerySubsInventorySucc(Map<String, Object> result, PurchaseListener<PurchaseProductDetails> listener) {
        if (result != null) {
            final SkuDetails skuDetail = (SkuDetails) result.get("skuDetail");
            listener.onSuccess(toPurchaseProductDetails(skuDetail));
        } else {
            listener.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
        }
    }

    /**
     * Public, so it can also be called directly with an order of any purchase type; the type check
     * happens only in purchase.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, OrderInfo orderInfo, final PurchaseListener<StorePurchaseData> listener) {
        if (billingApi != null) {
            // The product id and order id are read without a null check, so orderInfo must be
            // non-null.
            billingApi.launchSubscriptionPurchaseFlow(activity, orderInfo.getProductId(), orderInfo.getOrderId(), new PurchaseListener<Purchase>() {
                @Override
                public void onSuccess(Purchase result) {
                    listener.onSuccess(toPurchaseData(result));
                }

                @Override
                public void onFailure(int code, String msg) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onFailure(code, msg);
                }

                @Override
                public void onCancel() {
                    listener.onCancel();
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("errorCode", code);
                    map.put("msg", msg);
                    map.putAll(extra);
                    RiverDataMonitor.getInstance().trackPurchaseFailed(null, map);
                    listener.onError(code, msg, extra);
                }
            });
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (billingApi != null) {
            // Every activity result is forwarded as it is; this handler does not filter by
            // requestCode.
            billingApi.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Only billingApi.dispose is called; the context argument is not used.
     */
    public void dispose(Context context) {
        if (billingApi != null) {
            billingApi.dispose();
        }
    }

    /**
     * Converts each failed purchase together with its result. The map must be non-null, and an
     * entry with a null IabResult becomes a default PurchaseResult.
     */
    public Map<StorePurchaseData, PurchaseResult> toRiverPurchaseMap(Map<Purchase, IabResult> map) {
        Map<StorePurchaseData, PurchaseResult> riverMap = new HashMap<>();
        Iterator<Map.Entry<Purchase, IabResult>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Purchase, IabResult> entry = it.next();
            Purchase p = entry.getKey();
            IabResult iabResult = entry.getValue();
            riverMap.put(toPurchaseData(p), toPurchaseResult(iabResult));
        }
        return riverMap;
    }

    /**
     * A null IabResult gives a PurchaseResult whose code, message and success flag are left unset.
     */
    public PurchaseResult toPurchaseResult(IabResult iabResult) {
        PurchaseResult purchaseResult = new PurchaseResult();
        if (iabResult != null) {
            purchaseResult.setCode(iabResult.getResponse());
            purchaseResult.setMsg(iabResult.getMessage());
            purchaseResult.setSuccess(iabResult.isSuccess());
        }
        return purchaseResult;
    }

    /**
     * A null or empty input gives a new empty list; otherwise each entry is converted by
     * toPlatPurchase in order, with the same parse rule for purchaseTime.
     */
    public List<Purchase> toPlatPurchaseList(List<StorePurchaseData> purchasesList) {
        List<Purchase> platPurchaseList = new ArrayList<>();
        if (purchasesList != null && purchasesList.size() > 0) {
            for (StorePurchaseData p : purchasesList) {
                platPurchaseList.add(toPlatPurchase(p));
            }
        }
        return platPurchaseList;
    }

    /**
     * A null or empty input gives a new empty list; otherwise the order of purchases is kept.
     */
    public List<StorePurchaseData> toPurchaseDataList(List<Purchase> purchasesList) {
        List<StorePurchaseData> data = new ArrayList<>();
        if (purchasesList != null && purchasesList.size() > 0) {
            for (Purchase p : purchasesList) {
                data.add(toPurchaseData(p));
            }
        }
        return data;
    }

    /**
     * A null or empty input gives an empty list; each entry goes through toPlatProductDetails.
     */
    public List<SkuDetails> toPlatProductDetailsList(List<PurchaseProductDetails> productDetailsList) {
        List<SkuDetails> list = new ArrayList<>();
        if (productDetailsList != null && productDetailsList.size() > 0) {
            for (PurchaseProductDetails productDetails : productDetailsList) {
                list.add(toPlatProductDetails(productDetails));
            }
        }
        return list;
    }

    /**
     * Used by queryProductList. A null or empty input gives an empty list and the api's order is
     * kept.
     */
    public List<PurchaseProductDetails> toPurchaseProductDetailsList(List<SkuDetails> skuDetailList) {
        List<PurchaseProductDetails> list = new ArrayList<>();
        if (skuDetailList != null && skuDetailList.size() > 0) {
            for (SkuDetails skuDetails : skuDetailList) {
                list.add(toPurchaseProductDetails(skuDetails));
            }
        }
        return list;
    }

    /**
     * Always returns an object tagged GOOGLEPLAY; with null input only the platform is set. The
     * raw JSON from getmJson is kept, so the original response travels with the parsed fields.
     */
    public PurchaseProductDetails toPurchaseProductDetails(SkuDetails skuDetail) {
        PurchaseProductDetails purchaseProductDetails = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (skuDetail != null) {
            purchaseProductDetails.setItemType(skuDetail.getItemType());
            purchaseProductDetails.setProductId(skuDetail.getSku());
            purchaseProductDetails.setType(skuDetail.getType());
            purchaseProductDetails.setPrice(skuDetail.getPrice());
            purchaseProductDetails.setTitle(skuDetail.getTitle());
            purchaseProductDetails.setDescription(skuDetail.getDescription());
            purchaseProductDetails.setJsonData(skuDetail.getmJson());
            purchaseProductDetails.setCurrencyCode(skuDetail.getCurrencyCode());
            purchaseProductDetails.setPriceMicros(skuDetail.getPriceMicros());
        }
        return purchaseProductDetails;
    }

    /**
     * Inverse of toPurchaseProductDetails; the JSON goes back in through setJson, and null input
     * gives a blank SkuDetails.
     */
    public SkuDetails toPlatProductDetails(PurchaseProductDetails purchaseProductDetails) {
        SkuDetails skuDetails = new SkuDetails();
        if (purchaseProductDetails != null) {
            skuDetails.setItemType(purchaseProductDetails.getItemType());
            skuDetails.setSku(purchaseProductDetails.getProductId());
            skuDetails.setType(purchaseProductDetails.getType());
            skuDetails.setPrice(purchaseProductDetails.getPrice());
            skuDetails.setTitle(purchaseProductDetails.getTitle());
            skuDetails.setDescription(purchaseProductDetails.getDescription());
            skuDetails.setJson(purchaseProductDetails.getJsonData());
            skuDetails.setCurrencyCode(purchaseProductDetails.getCurrencyCode());
            skuDetails.setPriceMicros(purchaseProductDetails.getPriceMicros());
        }
        return skuDetails;
    }

    /**
     * Always returns an object tagged GOOGLEPLAY. purchaseTime is stored as its decimal string, so
     * 1234L becomes "1234", which toPlatPurchase can parse back to 1234L.
     */
    public StorePurchaseData toPurchaseData(Purchase purchase) {
        StorePurchaseData purchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (purchase != null) {
            purchaseData.setItemType(purchase.getItemType());
            purchaseData.setOrderId(purchase.getOrderId());
            purchaseData.setPackageName(purchase.getPackageName());
            purchaseData.setProductId(purchase.getSku());
            purchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            purchaseData.setPurchaseState(purchase.getPurchaseState());
            purchaseData.setDeveloperPayload(purchase.getDeveloperPayload());
            purchaseData.setPurchaseToken(purchase.getToken());
            purchaseData.setSignature(purchase.getSignature());
            purchaseData.setOriginPurchaseData(purchase.getOriginalJson());
        }
        return purchaseData;
    }

    /**
     * Null input gives a blank Purchase. Otherwise purchaseTime must be a decimal long:
     * Long.parseLong turns "1234" into 1234L but throws NumberFormatException for null or "abc".
     */
    public Purchase toPlatPurchase(StorePurchaseData purchaseData) {
        Purchase purchase = new Purchase();
        if (purchaseData != null) {
            purchase.setItemType(purchaseData.getItemType());
            purchase.setOrderId(purchaseData.getOrderId());
            purchase.setPackageName(purchaseData.getPackageName());
            purchase.setSku(purchaseData.getProductId());
            purchase.setPurchaseTime(Long.parseLong(purchaseData.getPurchaseTime()));
            purchase.setPurchaseState(purchaseData.getPurchaseState());
            purchase.setDeveloperPayload(purchaseData.getDeveloperPayload());
            purchase.setToken(purchaseData.getPurchaseToken());
            purchase.setOriginalJson(purchaseData.getOriginPurchaseData());
            purchase.setSignature(purchaseData.getSignature());
        }
        return purchase;
    }

}
