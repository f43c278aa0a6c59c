/*
 * Queries the store for the details of the chain's product and decides how the chain goes on. A
 * non-null result is saved locally under the product id and passed to the next action, while a
 * null result fails the listener with code 10012. Failures and errors are both reported to
 * RiverDataMonitor, logged with the current retry count, and handed to handleQueryFailure. The
 * first such failure hands control back to the previous action once; a later one falls back to
 * locally stored details and fails the listener only when none exist.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SubsQueryAction extends PurchaseNameAction<Object> {

    public static final String TAG = "SubsQueryAction";
    // 重试的次数
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    public SubsQueryAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, Object input) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.purchaseHandler.querySubscriptionInventory(realChain.weakReference.get(),
                realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        Map<String, Object> bParameterMap = new HashMap<>();
                        bParameterMap.put("errorCode", errorCode);
                        bParameterMap.put("msg", msg);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(bParameterMap);
                        // The retry count is added only to the log text; the monitor map and the
                        // listener get the bare message.
                        String reportMsg = msg + " retryTimes=" + mQueryRetryTimes.get();
                        LogHelper.w(TAG, "querySubsInventory onFailure[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + reportMsg);
                        handleQueryFailure(realChain, errorCode, msg);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> businessExtraInfo) {
                        Map<String, Object> bParameterMap = new HashMap<>();
                        bParameterMap.put("errorCode", errorCode);
                        bParameterMap.put("msg", errorMsg);
                        bParameterMap.putAll(businessExtraInfo);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(bParameterMap);
                        String reportMsg = errorMsg + " retryTimes=" + mQueryRetryTimes.get();
                        LogHelper.w(TAG, "querySubsInventory onError[" + realChain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + reportMsg);
                        handleQueryFailure(realChain, errorCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        realChain.purchaseListener.onCancel();
                    }

                    @Override
                    public void onSuccess(PurchaseProductDetails data) {
                        handleQuerySuccess(realChain, data);
                    }

                });
    }

    /**
     * Shared by onFailure and onError, so both kinds of failure count toward the same single
     * retry.
     */
    protected void handleQueryFailure(ActionChain realChain, int errorCode, String errorMsg) {
        // 1.首次失败，重新执行上一个 action
        if (mQueryRetryTimes.get() == 0) {
            mQueryRetryTimes.getAndIncrement();
            // Hands control back to the chain at index - 1 with null input; the counter was raised
            // first, so a second failure does not retry again.
            realChain.proceed(null, realChain.index - 1);
        } else {// 2.再次失败读取本地缓存
            // Looks up details stored under the product id, the same key handleQuerySuccess saves
            // under after a successful query.
            PurchaseProductDetails mProductDetails = PurchaseDao.getProductDetails(realChain.weakReference.get().getApplicationContext(),
                    realChain.purchaseInfo.getProductId());
            if (mProductDetails != null) {
                List<PurchaseProductDetails> prodDetails = new ArrayList<>();
                prodDetails.add(mProductDetails);
                // Details found locally go on as a one-element list, while a fresh success passes
                // the details object itself.
                realChain.proceed(prodDetails);
            } else {  // 本地读取失败，返回 onFailure
                String msg = "[ code = " + errorCode + " ] " + errorMsg;
                LogHelper.w(TAG, "querySubsInventory onError msg = " + msg);
                // The listener gets the raw errorMsg; the code-prefixed form is only logged.
                realChain.purchaseListener.onFailure(errorCode, errorMsg);
            }
        }
    }

    private void handleQuerySuccess(ActionChain realChain, PurchaseProductDetails data) {
        if (data == null) {
            String msg = "query subs inventory error! productDetails is null";
            LogHelper.w(TAG, msg);
            realChain.purchaseListener.onFailure(10012, msg);
        } else {// 成功查询到
            // Saving before proceeding keeps a copy that the fallback in handleQueryFailure can
            // read on a later failed query.
            PurchaseDao.saveProductDetails(realChain.weakReference.get().getApplicationContext(), realChain.purchaseInfo.getProductId(), data);

            realChain.proceed(data);
        }
    }

}
