/*
 * Consumes only the purchases from the previous step whose product ids appear in the constructor's
 * id list, then advances the chain. The filtered list is built before the purchase handler is
 * called. What moves on depends on the outcome: the filtered list after success or error, and the
 * full input list after a failure or when filtering is skipped. A cancel ends the flow through the
 * listener instead. Failures and errors are tracked with the monitor and logged.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 调用API将待消耗商品中的指定商品消耗
 */

public class ConsumeSpectificPurchasesAction extends PurchaseNameAction<List<StorePurchaseData>> {

    public static final String TAG = "ConsumeSpectificPurchasesAction";

    /**
     * Product ids to consume; it must not be null, because run calls size() on it without a check.
     */
    private List<String> productIdList;

    public ConsumeSpectificPurchasesAction(String name, List<String> productIdList) {
        super(name);
        this.productIdList = productIdList;
    }

    @Override
    public void run(final Chain chain, final List<StorePurchaseData> object) {
        final ActionChain realChain = (ActionChain) chain;

        // A null or empty input skips consumption and advances with the input unchanged.
        if (object == null || object.size() == 0) {
            LogHelper.w(TAG, "comsumeAsyn error! the purchases is empty!");
            realChain.proceed(object);
            return;
        }

        final List<StorePurchaseData> needConsumeList = new ArrayList<>();
        // An empty id list also skips consumption and passes the full input on, so nothing is
        // filtered out.
        if(productIdList.size() == 0){
            LogHelper.w(TAG, "the spectific productIdList is empty!");
            realChain.proceed(object);
            return;
        }else {
            // Keeps input order and every purchase with a listed id. Example: input ids [a, b, c]
            // with productIdList [c, a] gives [a, c]. If no id matches, the empty list is still
            // sent to consumeAsync.
            for (StorePurchaseData data : object) {
                if (productIdList.contains(data.getProductId())) {
                    needConsumeList.add(data);
                }
            }
        }

        //消耗指定商品
        realChain.purchaseHandler.consumeAsync(realChain.weakReference.get(), needConsumeList, new PurchaseListener<Map<String,Object>>() {
            @Override
            public void onFailure(int responseCode, String message) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", responseCode);
                analyticsMap.put("msg", message);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                //商品未消耗成功，继续后续流程
                LogHelper.w(TAG, "comsumeAsyn error! code=" + responseCode + " errorMsg=" + message);
                // A failure passes the full original list on, whereas success and error pass only
                // the filtered purchases.
                realChain.proceed(object);
            }

            @Override
            public void onSuccess(Map<String,Object> map) {
                if(map!=null) {
                    List<StorePurchaseData> success = (List<StorePurchaseData>) map.get("CONSUME_SUCCESS_LIST");

                    Map<StorePurchaseData, PurchaseResult> consumeFaildMap = (Map<StorePurchaseData, PurchaseResult>) map.get("CONSUME_FAIL_MAP");
                    // Entries that failed to consume are only logged; they remain in
                    // needConsumeList for the next step.
                    handleConsumeFailed(consumeFaildMap);
                }
                //只在指定商品中继续后续流程
                realChain.proceed(needConsumeList);
            }

            @Override
            public void onError(int statusCode, String message, Map<String, Object> errorMap) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                analyticsMap.putAll(errorMap);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                //商品未消耗成功，继续后续流程
                LogHelper.w(TAG, "comsumeAsyn error! code=" + statusCode + " errorMsg=" + message);
                // After an error the filtered purchases still continue, so later steps never
                // receive the unlisted purchases in this case.
                realChain.proceed(needConsumeList);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "comsumeAsyn cancel!");
                // Cancel is the only outcome that ends the flow here instead of advancing.
                realChain.purchaseListener.onCancel();
            }
        });
    }

    /**
     * Logs each failed pair between start and end markers, printing "null" for a missing key or
     * value; an absent or empty map logs nothing.
     */
    private void handleConsumeFailed(Map<StorePurchaseData, PurchaseResult> consumeFailMap) {
        if(consumeFailMap != null && consumeFailMap.size() >0){
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = consumeFailMap.entrySet().iterator();
            LogHelper.w(TAG, "consume Faild data start!");
            while (iterator.hasNext()) {
                Map.Entry<StorePurchaseData,PurchaseResult> entry = iterator.next();
                StorePurchaseData riverStorePurchaseData = entry.getKey();
                PurchaseResult purchaseResult = entry.getValue();

                LogHelper.w(TAG,"----------");
                //支付相关数据信息
                LogHelper.w(TAG,"StorePurchaseData = " + (riverStorePurchaseData == null ? "null" : riverStorePurchaseData.toString()));
                //支付结果信息
                LogHelper.w(TAG,"purchaseResult = " + (purchaseResult == null ? "null" : purchaseResult.toString()));
            }
            LogHelper.w(TAG, "consume Faild data end!");
        }
    }
}
