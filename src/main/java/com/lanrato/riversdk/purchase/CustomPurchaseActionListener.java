/*
 * Receives a callback for each stage of a store purchase flow: init, product query, order id,
 * in-app purchase, delivery, consume or acknowledge, pending-purchase query and resupply. Each
 * callback logs, sends a stage event to RiverDataMonitor, and mirrors purchase and order state
 * into ResupplyPlugin's local records. Three fields carry state between callbacks: purchaseInfo,
 * orderInfo from getOrderIdEnd, and lastPurchase from inAppPurchaseEnd. Every event reads whatever
 * those fields hold at that moment. A result code of 1 counts as success; other codes on end
 * callbacks go through handlePurchaseError, and deliverEnd drives syncPurchaseState, which either
 * deletes or updates the local order records.
 */
package com.lanrato.riversdk.purchase;

import android.content.Context;

import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.ooap.OOAPManager;
import com.lanrato.riversdk.purchase.listener.PurchaseListenerAdapter;
import com.lanrato.riversdk.payment.PaymentEvent;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;
import com.lanrato.riversdk.purchase.stage.UnitedStatusCodeStage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses reuse every callback and can replace the log tag or override the protected helpers;
 * the tracking helpers read shared fields, so overrides that skip field assignment change what
 * later events report.
 */
public class CustomPurchaseActionListener extends PurchaseListenerAdapter {

    protected Context context;
    protected PlatformInfo.Platform platform;
    /**
     * Replaced by initStart, initEnd and queryPurchaseStart, and read by every stage and failure
     * event and by inAppPurchaseEnd to copy the purchase type.
     */
    protected PurchaseInfo purchaseInfo;
    protected BasePurchaseBusiness businessImpl;
    /**
     * Used by handlePurchaseError to rewrite a raw result code and fill errorCode, otherCode and
     * errorMsg into the shared params map.
     */
    protected UnitedStatusCodeStage reportHelper;
    private static final String TAG = "CPActionListener";
    /**
     * Tag for the timestamp log lines; the detail log lines use a fixed literal instead, so
     * changing the tag affects only half the output.
     */
    protected String tag;
    /**
     * Purchase from the most recent inAppPurchaseEnd, assigned before its status is checked, so it
     * may be null or come from a failed purchase.
     */
    protected StorePurchaseData lastPurchase;
    /**
     * Order from the most recent getOrderIdEnd, stored whatever the result code, so it may be null
     * or come from a failed request.
     */
    protected OrderInfo orderInfo;

    public CustomPurchaseActionListener(Context context, PlatformInfo.Platform platform, PurchaseInfo pi, BasePurchaseBusiness businessImpl) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = pi;
        this.businessImpl = businessImpl;
        reportHelper = new UnitedStatusCodeStage(context, null);
        // Runs last so a subclass can call setTag afterwards in its own constructor to replace
        // this default.
        setTag(TAG);
    }

    protected void setTag(String tagStr) {
        tag = tagStr;
    }

    @Override
    public void acknowledgeEnd(int resultCode, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeEnd code=" + resultCode + " msg=" + msg + " storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "acknowledgeEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("acknowledge_end");
        // On success the purchase's consume status is recorded in ResupplyPlugin; any other code
        // is reported as a failure at the acknowledge_end stage instead.
        if (resultCode != 1) {
            handlePurchaseError(resultCode, msg, "acknowledge_end");
        } else {
            ResupplyPlugin.getInstance().updateConsumeStatus(purchaseData);
        }
    }

    @Override
    public void acknowledgeStart(StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeStart storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "acknowledgeStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("acknowledge_start");
    }

    /**
     * 刷新orderInfo状态
     */
    protected void updateOrderStatus(int resultCode) {
        if (orderInfo == null) {
            return;
        }
        switch (resultCode) {
            case 1:
                orderInfo.setStatus(1);
                break;
            case 20050:
                orderInfo.setStatus(0);
                break;
            case 20051:
                orderInfo.setStatus(2);
                break;
            default:
                orderInfo.setStatus(-1);
                break;
        }
    }

    @Override
    public void consumeEnd(int resultCode, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + resultCode + " msg=" + msg + " storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        // The stage event is sent before the result is checked, so failed consumes still produce a
        // consume_end event followed by a failure event.
        trackPurchaseStatus2("consume_end");
        if (resultCode != 1) {
            handlePurchaseError(resultCode, msg, "consume_end");
        } else {
            ResupplyPlugin.getInstance().updateConsumeStatus(purchaseData);
        }
    }

    @Override
    public void consumeStart(StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "consumeStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("consume_start");
    }

    @Override
    public void deliverEnd(int i, String s, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "deliverEnd code=" + i + " msg=" + s + " purchaseData=" + storePurchaseData);
        LogHelper.d(tag, "deliverEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        if (i == 1 || i == 20050) {
            trackPurchaseStatus2("deliver_end");
        }
        if (i == 20050) {
            handlePurchaseError(i, s, "deliver_end");
        }
        this.syncPurchaseState(i);
    }

    /**
     * GooglePlay:开始发货
     */
    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(tag, "deliverStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("deliver_start");
        // Patches the payload only when the delivered purchase equals lastPurchase and has none.
        // It prefers the order's trans id, else asks ResupplyPlugin to fill it. syncPurchaseState
        // later uses this payload as the record key.
        if (lastPurchase != null && lastPurchase.equals(originalPurchase) && StringUtils.isEmpty(lastPurchase.getDeveloperPayload())) {
            // 补全缺失的developerPayload
            if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
                lastPurchase.setDeveloperPayload(orderInfo.getTransId());
            } else {
                ResupplyPlugin.getInstance().ensureDeveloperPayload(lastPurchase);
            }
        }
    }

    @Override
    public void getOrderIdEnd(int i, String s, OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdEnd code=" + i + " msg=" + s + " orderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        // Assigned before the code check, so a failed request replaces the previous order,
        // possibly with null, for all later events and syncing.
        this.orderInfo = orderInfo;
        if (i == 1) {
            trackPurchaseStatus2("get_orderid_end");
            if (orderInfo != null) {
                ResupplyPlugin.getInstance().saveOrderInfoIfNeed(orderInfo);
            }
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productInfo) {
        LogHelper.d("CustomPurchaseActionListener", "getOrderIdStart purchaseInfo=" + purchaseInfo + " productDetails=" + productInfo);
        LogHelper.d(tag, "getOrderIdStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("get_orderid_start");
    }

    /**
     * GooglePlay:支付结束
     */
    @Override
    public void inAppPurchaseEnd(int status, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseEnd code=" + status + " msg=" + msg + " storePurchaseData=" + purchaseData);
        LogHelper.d(tag, "inAppPurchaseEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        // Replaced even when the purchase failed, so a failure clears or overwrites the purchase
        // that deliverStart and syncPurchaseState would otherwise use.
        this.lastPurchase = purchaseData;
        if (status == 1) {
            trackPurchaseStatus2("inapp_purchase_end");
            if (purchaseData != null) {
                if (this.purchaseInfo != null) {
                    // Copies the flow's purchase type onto the store record before it is persisted
                    // below.
                    purchaseData.setPurchaseType(this.purchaseInfo.getPurchaseType());
                }
                if (StringUtils.isEmpty(purchaseData.getDeveloperPayload())) {
                    // Fallback payload here needs a complete order, a stricter test than
                    // deliverStart's check for a non-empty trans id.
                    if (orderInfo != null && orderInfo.isComplete()) {
                        purchaseData.setDeveloperPayload(orderInfo.getTransId());
                    }
                }
                // Persisted only for a successful, non-null purchase; failed purchases are kept in
                // memory only.
                ResupplyPlugin.getInstance().savePurchaseData(purchaseData);
            }
        }
    }

    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(tag, "inAppPurchaseStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("inapp_purchase_start");
    }

    @Override
    public void initEnd(int resultCode, String msg, PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initEnd code=" + resultCode + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        // Stored whatever the result, so a failed init still replaces the purchase info used in
        // later events.
        this.purchaseInfo = purchaseInfo;
        if (resultCode == 1) {
            trackPurchaseStatus2("init_end");
        }
    }

    @Override
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initStart timestamp:" + CommonUtils.getCurrentTimestamp());
        this.purchaseInfo = purchaseInfo;
        trackPurchaseStatus2("init_start");
        // The pending-order check starts only after the init_start event has been sent with the
        // new purchase info.
        ResupplyPlugin.getInstance().checkPendingOrders();
    }

    @Override
    public void queryProductEnd(int i, String s, PurchaseProductDetails purchaseProductDetails) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductEnd code=" + i + " msg=" + s + " productDetails=" + purchaseProductDetails);
        LogHelper.d(tag, "queryProductEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        // Only successful product queries produce an event; failures are logged but not reported
        // through handlePurchaseError.
        if (i == 1) {
            trackPurchaseStatus2("query_product_end");
        }
    }

    @Override
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductStart productId=" + productId);
        LogHelper.d(tag, "queryProductStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("query_product_start");
    }

    /**
     * GooglePlay:初始化，查询补发订单
     */
    @Override
    public void queryPurchaseEnd(int resultCode, String msg, List<StorePurchaseData> originalPurchaseList) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseEnd code=" + resultCode + " msg=" + msg + " storePurchaseDatas=" + originalPurchaseList);
        LogHelper.d(tag, "queryPurchaseEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("query_purchase_end");
        if (resultCode != 1) {
            handlePurchaseError(resultCode, msg, "query_purchase_end");
        } else {
            if (originalPurchaseList == null || originalPurchaseList.isEmpty()) {
                return;
            }
            // Purchases matched by the OOAP filter chain are removed from the caller's own list in
            // place, using equals, and only the rest are queued as resupply tasks; for example 3
            // purchases with 1 match leave 2 queued.
            List<StorePurchaseData> ooapList = OOAPManager.INSTANCE.getFilterChain().filter(originalPurchaseList);
            LogHelper.d(tag, "queryPurchaseEnd ooapList:" + StringUtils.objectToString(ooapList));
            LogHelper.d(tag, "queryPurchaseEnd before storePurchaseDatas size:" + originalPurchaseList.size());
            originalPurchaseList.removeAll(ooapList);
            LogHelper.d(tag, "queryPurchaseEnd after storePurchaseDatas size:" + originalPurchaseList.size());
            ResupplyPlugin.getInstance().addTaskBatch(originalPurchaseList);
        }
    }

    /**
     * 开始查询补单
     */
    @Override
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "queryPurchaseStart timestamp:" + CommonUtils.getCurrentTimestamp());
        // Stored so the query_purchase_start and later events describe the purchase info of this
        // query.
        this.purchaseInfo = purchaseInfo;
        trackPurchaseStatus2("query_purchase_start");
    }

    @Override
    public void resupplyEnd(int i, String s, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyEnd code=" + i + " msg=" + s + " storePurchases=" + storePurchaseData);
        LogHelper.d(tag, "resupplyEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        // Only a successful resupply produces an event; other codes are logged and otherwise
        // ignored.
        if (i == 1) {
            trackPurchaseStatus2("resupply_end");
        }
    }

    /**
     * GooglePlay:补发订单
     */
    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(tag, "resupplyStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("resupply_start");
    }

    /**
     * Does nothing without a purchase. A missing order yields status -100. Local order and
     * purchase data are deleted only when the purchase is consumed and the status is at least 1,
     * which codes 1 and 20051 give; code 20050 gives 0, so the record is only updated.
     */
    protected void syncPurchaseState(int resultCode) {
        if (lastPurchase == null) {
            return;
        }
        updateOrderStatus(resultCode);

        int status = orderInfo == null ? -100 : orderInfo.getStatus();

        //这个订单已支付且消耗成功了，才在本地删除掉
        if (lastPurchase.isConsumed() && status >= 1) {
            // Deletion keys on both the payload and the store order id, while the status update
            // below keys on the payload alone.
            ResupplyPlugin.getInstance().removeOrderAndPurchaseData(lastPurchase.getDeveloperPayload(), lastPurchase.getOrderId());
        } else {
            ResupplyPlugin.getInstance().updateOrderStatus(lastPurchase.getDeveloperPayload(), status);
        }
    }

    @Override
    public void acknowledgeStart(List<StorePurchaseData> purchaseDataList) {
        // The list variants only log and track; the list passed in is not read.
        LogHelper.d(tag, "acknowledgeListStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("acknowledge_start");
    }

    @Override
    public void consumeStart(List<StorePurchaseData> purchaseDataList) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + purchaseDataList);
        LogHelper.d(tag, "consumeListStart timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("consume_start");
    }

    @Override
    public void acknowledgeEnd(int resultCode, String msg, List<StorePurchaseData> purchaseDataList, Map<StorePurchaseData, PurchaseResult2> unSuccellMap) {
        LogHelper.d(tag, "acknowledgeListEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("acknowledge_end");
        if (resultCode != 1) {
            handlePurchaseError(resultCode, msg, "acknowledge_end");
        } else {
            // A successful batch with a null or empty list changes no local records.
            if (purchaseDataList == null || purchaseDataList.isEmpty()) {
                return;
            }
            ResupplyPlugin.getInstance().updateConsumeStatusBatch(purchaseDataList);
        }
    }

    @Override
    public void consumeEnd(int resultCode, String msg, List<StorePurchaseData> purchaseDataList, Map<StorePurchaseData, PurchaseResult2> unSuccellMap) {
        LogHelper.d("CustomPurchaseActionListener", "consumeEnd code=" + resultCode + " msg=" + msg + " succList=" + purchaseDataList + " unConsumeMap=" + unSuccellMap);
        LogHelper.d(tag, "consumeListEnd timestamp:" + CommonUtils.getCurrentTimestamp());
        trackPurchaseStatus2("consume_end");
        if (resultCode != 1) {
            handlePurchaseError(resultCode, msg, "consume_end");
        } else {
            if (purchaseDataList == null || purchaseDataList.isEmpty()) {
                return;
            }
            // Same batch update as the acknowledge path, so both end callbacks mark purchases in
            // ResupplyPlugin the same way.
            ResupplyPlugin.getInstance().updateConsumeStatusBatch(purchaseDataList);
        }
    }

    /**
     * Syncs the order with ResupplyPlugin only when a non-empty trans id is held; with no order
     * nothing is requested.
     */
    protected void syncOrderInfo() {
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getTransId())) {
            ResupplyPlugin.getInstance().syncOrderByTransId(orderInfo.getTransId());
        }
    }

    /**
     * Builds a stage event from the purchase params added by TrackEventUtil, a fixed type of
     * google, the stage, the SDK order id and the store order id; either id becomes an empty
     * string while its source field is null.
     */
    protected void trackPurchaseStatus2(String stage) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("type", "google");
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("coOrderId", lastPurchase == null ? "" : lastPurchase.getOrderId());
        RiverDataMonitor.getInstance().trackPurchaseStatus(stage, params);
    }

    /**
     * 统一处理支付过程中出现的异常
     *
     * @param resultCode 支付过程结果状态码
     * @param msg        失败原因
     */
    protected void handlePurchaseError(int resultCode, String msg, String processStage) {
        Map<String, String> extraParamMap = new HashMap<>(8);
        extraParamMap.put("msg", msg);
        PaymentEvent.CallbackParams callbackParams = new PaymentEvent.CallbackParams();
        callbackParams.setPlatform(
                SDKInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store")
        );
        callbackParams.setPurchaseInfo(purchaseInfo);
        callbackParams.setStatusCode(resultCode);
        callbackParams.setParams(extraParamMap);
        reportHelper.processStatusCode(callbackParams);
        // Read after processing so the failure event carries the normalized code rather than the
        // one passed in.
        int code = callbackParams.getStatusCode();
        String errorCode = (String) callbackParams.getParams().get("errorCode");
        String otherCode = (String) callbackParams.getParams().get("otherCode");
        msg = (String) callbackParams.getParams().get("errorMsg");
        this.trackPurchaseFailed2(String.valueOf(code), errorCode, msg, processStage, otherCode);
    }

    /**
     * Sends a failure event carrying the processed codes and message, the stage name and both
     * order ids, with an empty string for any id whose source field is null.
     */
    protected void trackPurchaseFailed2(String resultCode, String errCode, String msg, String processStage, String otherCode) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The code already arrives as a String; String.valueOf gives the text "null" rather than a
        // null value if it is missing.
        params.put("statusCode", String.valueOf(resultCode));
        params.put("errorCode", errCode);
        params.put("otherCode", otherCode);
        params.put("msg", msg);
        params.put("stage", processStage);
        params.put("sdkOrderId", orderInfo == null ? "" : orderInfo.getOrderId());
        params.put("coOrderId", lastPurchase == null ? "" : lastPurchase.getOrderId());
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }

}
