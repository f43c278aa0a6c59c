/*
 * Consumes every purchase handed in by the previous step through the purchase handler, then passes
 * the same list on to the next step. Consumption problems do not stop the flow. Failures and
 * errors are tracked with the monitor and logged, then proceed is called with the unchanged list.
 * A cancel instead ends the flow through the listener. On success the handler's result map is read
 * only to log the purchases that could not be consumed.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 调用API将商品消耗
 */

public class ConsumeAction extends PurchaseNameAction<List<StorePurchaseData>> {

    public static final String TAG = "ConsumeAction";

    public ConsumeAction(String name) {
        super(name);
    }

    @Override
    public void run(final Chain chain, final List<StorePurchaseData> object) {
        final ActionChain realChain = (ActionChain) chain;

        // A null or empty list skips the handler call but still advances, passing the same value,
        // possibly null, to the next step.
        if(object == null || object.size() == 0){
            LogHelper.w(TAG, "comsumeAsyn error! the purchases is empty!");
            realChain.proceed(object);
            return;
        }

        // The whole input list is sent to the handler in one call, and only one of the callbacks
        // below is expected to move the flow on.
        realChain.purchaseHandler.consumeAsync(realChain.weakReference.get(), object, new PurchaseListener<Map<String,Object>>() {
            @Override
            public void onFailure(int responseCode, String message) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", responseCode);
                analyticsMap.put("msg", message);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                //商品未消耗成功，继续后续流程
                LogHelper.w(TAG, "comsumeAsyn error! code=" + responseCode + " errorMsg=" + message);
                realChain.proceed(object);
            }

            @Override
            public void onSuccess(Map<String,Object> map) {
                if(map!=null) {
                    List<StorePurchaseData> success = (List<StorePurchaseData>) map.get("CONSUME_SUCCESS_LIST");

                    // CONSUME_FAIL_MAP, when present, maps each purchase that could not be
                    // consumed to its result; here it is only logged.
                    Map<StorePurchaseData, PurchaseResult> consumeFaildMap = (Map<StorePurchaseData, PurchaseResult>) map.get("CONSUME_FAIL_MAP");
                    handleConsumeFailed(consumeFaildMap);
                }
                // Advances with the original list rather than only the consumed purchases, so the
                // next step sees every purchase whether or not consumption worked.
                realChain.proceed(object);
            }

            @Override
            public void onError(int statusCode, String message, Map<String, Object> errorMap) {
                Map<String, Object> analyticsMap = new HashMap<>();
                analyticsMap.put("errorCode", statusCode);
                analyticsMap.put("msg", message);
                // errorMap entries are merged last and can replace the errorCode and msg values
                // set above.
                analyticsMap.putAll(errorMap);
                RiverDataMonitor.getInstance().trackPurchaseFailEvent(analyticsMap);

                //商品未消耗成功，继续后续流程
                LogHelper.w(TAG, "comsumeAsyn error! code=" + statusCode + " errorMsg=" + message);
                realChain.proceed(object);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "comsumeAsyn cancel!");
                // Cancel is the only outcome here that ends the flow instead of advancing it.
                realChain.purchaseListener.onCancel();
            }
        });

    }

    // 处理消耗失败的信息
    private void handleConsumeFailed(Map<StorePurchaseData, PurchaseResult> consumeFaildMap) {
        // Logs each failed pair between start and end markers, printing "null" for a missing key
        // or value; an absent or empty map logs nothing.
        if(consumeFaildMap != null && consumeFaildMap.size() > 0) {
            Iterator<Map.Entry<StorePurchaseData, PurchaseResult>> iterator = consumeFaildMap.entrySet().iterator();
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
