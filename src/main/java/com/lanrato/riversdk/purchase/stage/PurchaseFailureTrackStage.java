/*
 * Reports failed purchases to RiverDataMonitor, then calls the base handler with the event
 * unchanged except that the "ext" param is removed. Successful events (status 1) skip tracking.
 * For other events, it collects the codes and message in params, such as "errorCode", "otherCode"
 * and "errorMsg" written by UnitedStatusCodeStage. It folds any "ext" value into either the error
 * code or the message, and maps "purchaseStep" to a stage name and its id. The same map is then
 * sent through two trackPurchaseFailed calls.
 */
package com.lanrato.riversdk.purchase.stage;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.flow.stage.StageIdFinder;
import com.lanrato.riversdk.payment.PaymentEvent;
import com.lanrato.riversdk.payment.PaymentEvent.CallbackParams;
import com.lanrato.riversdk.payment.PaymentHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付失败统计
 *
 */
public class PurchaseFailureTrackStage extends PaymentHandler {

    public PurchaseFailureTrackStage(Activity activity, PaymentHandler next) {
        super(activity, next);
    }

    @Override
    protected int handleEvent(PaymentEvent event) {
        CallbackParams callbackParams = event.getCallbackParams();

        int statusCode = callbackParams.getStatusCode();

        // Status 1 is success, so nothing is tracked.
        if (statusCode == 1){
            return super.handleEvent(event);
        }

        Map<String, String> params = callbackParams.getParams();
        String errorCodeDetail = params.get("errorCode");
        String otherCode = params.get("otherCode");
        String msg = params.get("errorMsg");
        // For a cancel (-1), a non-empty "ext" replaces the reported error code. It is removed
        // from params either way, so buildFailureMessage finds no "ext" afterwards.
        if (statusCode == -1 && params.containsKey("ext")){
            String ext = params.remove("ext");
            if (!TextUtils.isEmpty(ext)){
                errorCodeDetail = ext;
            }
        }
        // For status codes other than -1, this call is what removes "ext" from params.
        msg = buildFailureMessage(statusCode, msg, params);

        String step = mapStepToStage(params.get("purchaseStep"));

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("statusCode", String.valueOf(statusCode));
        paramsMap.put("errorCode", errorCodeDetail);
        paramsMap.put("otherCode", otherCode);
        paramsMap.put("msg", msg);
        paramsMap.put("sdkOrderId", params.get("sdkOrderId"));
        paramsMap.put("sdkTransId", params.get("sdkTransId"));
        paramsMap.put("coOrderId", params.get("coOrderId"));
        paramsMap.put("stage", step);
        // The stage id is looked up under "purchase" with the mapped step name; for example,
        // "InAppPurchaseAction" gives the id for "inapp_purchase_end".
        paramsMap.put("stageId", String.valueOf(StageIdFinder.getInstance().getStageId("purchase", step)));

        // Two calls report the same map, one with the store from SDKInformation and one without
        // it.
        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), SDKInformation.getInstance().getStore(), paramsMap);

        RiverDataMonitor.getInstance().trackPurchaseFailed(callbackParams.getPurchaseInfo(), paramsMap);
        return super.handleEvent(event);
    }

    private String buildFailureMessage(int statusCode, String orignalMsg, Map<String, String> params) {
        // For -1 the ext was already used as the error code, so the message stays as it is.
        if (statusCode == -1) {
            return orignalMsg;
        }

        if (!params.containsKey("ext")){
            return orignalMsg;
        }
        String ext = params.remove("ext");
        // Example: errorMsg "[10000]failed" with ext "timeout" gives "[10000]failed-timeout". An
        // empty ext, or one equal to the message, adds nothing.
        if (TextUtils.isEmpty(ext) || ext.equals(orignalMsg)){
            return orignalMsg;
        }
        return orignalMsg + "-" + ext;

    }

    /**
     * The subscription and in-app variants of each action share one stage name, and any step not
     * listed becomes "unknown".
     */
    private String mapStepToStage(String step) {
        // 初始化
        switch (step){
            case "InitAction"  :
            case "SubsInitAction"      :
                step = "init_end";
                break;
            // 查询商品信息
            case "QueryAction" :
            case "SubsQueryAction"     :
                step = "query_product_end";
                break;
            // 支付
            case "InAppPurchaseAction" :
            case "SubsPurchaseAction"  :
                step = "inapp_purchase_end";
                break;
            // 确认支付
            case  "AcknowledgeAction"   :
            case "SubsAckListAction"    :
                step = "acknowledge_end";
                break;
            // 消耗支付
            case "ConsumeAction"       :
            case "ConsumeListAction"   :
                step = "consume_end";
                break;
            // 支付成功
            case "DeliverAsyncAction"  :
            case "DeliverPutExtAction" :
            case "DeliverAction"       :
                step = "deliver_end";
                break;
            // 获取orderId
            case "GetOrderIdAction"    :
            case "GetOrderIdAsyncAction" :
                step = "get_orderid_end";
                break;
            default:
                step = "unknown";
        }
        return step;
    }
}
