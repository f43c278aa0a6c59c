/*
 * Queries store details for the chain's product, retrying once and then falling back to cached
 * details. Non-null details from a successful query are saved through PurchaseDao under the
 * product id and passed to proceed; null details fail with 10001. Failures and errors are tracked,
 * logged and sent to handleQueryFailure. On the first failure it bumps mQueryRetryTimes and calls
 * proceed with index - 1. Later failures use cached details if present, or else fail the listener
 * with the original status code. Nothing in this class resets the counter, so it carries over
 * across runs on the same instance.
 */
package com.lanrato.riversdk.core.purchase.actions;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.utils.PurchaseDao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class QueryProductAction extends PurchaseNameAction<Object> {

    public static final String TAG = "QueryAction";

    /**
     * Counts failures already handled by this action instance; it decides between the retry branch
     * and the cache branch in handleQueryFailure.
     */
    protected AtomicInteger mQueryRetryTimes = new AtomicInteger(0);

    public QueryProductAction(String name) {
        super(name);
    }

    @Override
    public void run(Chain chain, Object object) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.purchaseHandler.queryInventory(realChain.weakReference.get(),
                realChain.purchaseInfo.getProductId(), new PurchaseListener<PurchaseProductDetails>() {

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("errorCode", statusCode);
                        props.put("msg", errorMsg);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);

                        // The retry count appears only in the log line; the tracked event and the
                        // failure path get the raw errorMsg.
                        String reportMsg = errorMsg + " retryTimes=" + mQueryRetryTimes.get();
                        LogHelper.w(TAG, "queryInventory onFailure[" + realChain.purchaseInfo.getProductId() +
                                "] statusCode = " + statusCode + " errorMsg = " + reportMsg);
                        handleQueryFailure(realChain, statusCode, errorMsg);
                    }

                    @Override
                    public void onError(int statusCode, String errorMsg, Map<String, Object> objects) {
                        Map<String, Object> props = new HashMap<>();
                        props.put("errorCode", statusCode);
                        props.put("msg", errorMsg);
                        props.putAll(objects);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(props);

                        String reportMsg = errorMsg + " retryTimes=" + mQueryRetryTimes.get();
                        LogHelper.w(TAG, "queryInventory onError[" + realChain.purchaseInfo.getProductId() +
                                "] statusCode = " + statusCode + " errorMsg = " + reportMsg);
                        // onError joins the same failure path, so the extra objects reach only the
                        // tracked event, and a final failure is reported through onFailure, not
                        // onError.
                        handleQueryFailure(realChain, statusCode, errorMsg);
                    }

                    @Override
                    public void onCancel() {
                        // Cancel is forwarded directly and leaves the retry counter unchanged.
                        realChain.purchaseListener.onCancel();
                    }

                    @Override
                    public void onSuccess(PurchaseProductDetails productDetails) {
                        handleQuerySuccess(realChain, productDetails);
                    }
                });
    }


    protected void handleQueryFailure(ActionChain realChain, int statusCode, String errorMsg) {
        //一次不处理，第二次请求内购产品失败是，走缓存流程
        if (mQueryRetryTimes.get() == 0) {
            // Trace: on the first failure the count goes 0 → 1 and the chain is re-entered; on the
            // second failure the count is 1, so the cache branch runs.
            mQueryRetryTimes.getAndIncrement();
            // The call passes null as input and the chain's current index minus one as the target
            // position.
            realChain.proceed(null, realChain.index - 1);
        } else {
            // The cache key is the product id, the same key handleQuerySuccess writes with, so
            // only details from an earlier successful query can be found here.
            PurchaseProductDetails productDetails = PurchaseDao.getProductDetails(realChain.weakReference.get().getApplicationContext(),
                    realChain.purchaseInfo.getProductId());
            if (productDetails != null) {
                realChain.proceed(productDetails);
            } else {
                // The bracketed code text is only logged; the listener receives the unmodified
                // errorMsg.
                String errorMsgParam = "[ code = " + statusCode + " ] " + errorMsg;
                LogHelper.w(TAG, "queryInventory onError msg = " + errorMsgParam);
                realChain.purchaseListener.onFailure(statusCode, errorMsg);
            }
        }
    }

    /**
     * This step requires non-null details before caching them and continuing; a null result fails
     * with 10001 and nothing is cached.
     */
    protected void handleQuerySuccess(ActionChain realChain, PurchaseProductDetails productDetails) {
        if (productDetails == null) {
            String errorMsg = "query inventory error! productDetails is null";
            LogHelper.w(TAG, errorMsg);
            realChain.purchaseListener.onFailure(10001, errorMsg);
            return;
        }

        // 缓存产品信息
        PurchaseDao.saveProductDetails(realChain.weakReference.get().getApplicationContext(),
                realChain.purchaseInfo.getProductId(), productDetails);

        // Details are cached before proceeding, so a later failed query for the same product can
        // fall back to them.
        realChain.proceed(productDetails);
    }
}
