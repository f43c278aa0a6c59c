/*
 * Requests an order id from the server as a chain step, retrying failed requests in the
 * background. run notifies getOrderIdStart, queues the first request on TaskExecutor and proceeds
 * at once to the next step with the original input, so the order outcome arrives later. A success
 * reports getOrderIdEnd with code 1, stores the OrderInfo as this step's result and calls
 * chain.finished. Errors retry through retryWithMessage and scheduleRetry until the shared
 * retryCount reaches its limit.
 */
package com.lanrato.riversdk.purchase.action;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 获取订单号
 *
 */
public class GetOrderIdAsyncAction extends ChainAction<Object, PurchaseResult2<OrderInfo>> {

    public static final String TAG = "GetOrderIdAsyncAction";
    /**
     * Together with the check in onError, this allows three requests in total: the first plus two
     * retries.
     */
    private static final int MAX_RETRY_COUNT = 3;

    //记录当前重试的次数
    private AtomicInteger retryCount = new AtomicInteger(0);

    public GetOrderIdAsyncAction(String key) {
        super(key);
    }

    private void requestOrderId(final Context context, final ActionChain chain, final PurchaseProductDetails details, Bundle extBundle) {
        // A context that is not an Activity reaches requestOrder as null.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        chain.serverAction.requestOrder(activity, chain.purchaseInfo, details, extBundle, new PurchaseListener<OrderInfo>() {
            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(TAG, "getOrderIdAsync onSuccess orderInfo=" + StringUtils.stringify(orderInfo));
                chain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                PurchaseResult2<OrderInfo> result = new PurchaseResult2<>(1, 1, "SUCCESS", true, orderInfo);
                setPurchaseResult(result);
                chain.finished(TAG, 1, 1, "SUCCESS", null);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "getOrderIdAsync onCancel");
                chain.listener.getOrderIdEnd(20021, "CANCEL", null);
            }

            @Override
            public void onError(int errorcode, String errorMsg, Map<String, Object> extraMapInfo) {
                LogHelper.w(TAG, "getOrderIdAsync onError code=" + errorcode + " msg=" + errorMsg + " retryTime=" + String.valueOf(retryCount));
                //重试次数达到上限时通知失败
                if (retryCount.get() == MAX_RETRY_COUNT) {
                    chain.listener.getOrderIdEnd(20020, errorMsg, null);
                    return;
                }
                //尝试重试
                retryWithMessage(context, chain, details, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(TAG, "getOrderIdAsync onFailure[" + details.toString() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                // A failure, unlike an error, is reported as 20021 at once with no retry;
                // cancellation uses the same code with the text CANCEL.
                chain.listener.getOrderIdEnd(20021, errorMsg, null);
            }
        });
    }

    @Override
    public void run(ChainAction.Chain chain, final Object productDetails) {
        LogHelper.i(TAG, "getSDKOrderId productDetails:" + StringUtils.stringify(productDetails));
        ActionChain realChain = (ActionChain) chain;

        // The order is placed for a fresh details object built only from the purchase platform;
        // the incoming productDetails is only logged and passed on.
        PurchaseProductDetails finalDetails = new PurchaseProductDetails(realChain.purchaseInfo.getPlatform());

        //开始下单
        realChain.listener.getOrderIdStart(realChain.purchaseInfo, finalDetails);

        // The chain proceeds right after this block, whether scheduling succeeded or threw.
        try {
            // The first request carries no extras, so it has no retry parameter.
            scheduleRetry(realChain.getContext(), realChain, finalDetails, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            realChain.listener.getOrderIdEnd(20021, e.toString(), null);
        }

        //执行下一个链条
        realChain.proceed(productDetails);
    }

    private void scheduleRetry(final Context context, final ActionChain realChain, final PurchaseProductDetails productDetails, final Bundle extBundle) {
        // Stops scheduling once the count exceeds the limit; the onError check normally stops
        // retries earlier, at exactly the limit.
        if (retryCount.get() > MAX_RETRY_COUNT) {
            return;
        }
        retryCount.getAndIncrement();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestOrderId(context, realChain, productDetails, extBundle);
            }
        });
    }

    private void retryWithMessage(final Context context, final ActionChain realChain, final PurchaseProductDetails productDetails, final String message) {
        Bundle extBundle = new Bundle();
        // Reads the count before scheduleRetry increments it, so a retry sent as attempt 2 carries
        // retry=1, and attempt 3 carries retry=2.
        extBundle.putString("retry", String.valueOf(retryCount.get()));
        scheduleRetry(context, realChain, productDetails, extBundle);
    }

}
