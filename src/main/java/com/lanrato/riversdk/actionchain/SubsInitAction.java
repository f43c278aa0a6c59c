/*
 * Uses a subscription purchase query as a probe: any successful answer, whatever the list holds,
 * records success and proceeds with the input unchanged. A failure, an error or a synchronous
 * exception goes to notAvailable, which records a failed result and ends the flow. A cancel ends
 * the flow through onCancel.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.List;
import java.util.Map;

/**
 * 订阅初始化
 * Checks that the store can handle subscriptions, by asking it for its subscription purchases,
 * before a subscription is bought; the value handed in is passed on unchanged. A store that cannot
 * ends the flow with 10011.
 */
public class SubsInitAction extends ChainAction<Object, PurchaseResult2<Object>> {

    public static final String TAG = "SubsInitAction";

    public SubsInitAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, final Object input) {
        final ActionChain realChain = (ActionChain) chain;
        try {
            realChain.purchaseHandler.queryPurchases(realChain.getContext(), ProductTypes.SUBS, new PurchaseListener<List<StorePurchaseData>>() {
                @Override
                public void onSuccess(List<StorePurchaseData> subscriptions) {
                    // The subscriptions themselves are ignored; only reaching onSuccess matters.
                    setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, input));
                    realChain.proceed(input);
                }

                @Override
                public void onFailure(int code, String msg) {
                    notAvailable(realChain, code, msg);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> extra) {
                    notAvailable(realChain, code, msg);
                }

                @Override
                public void onCancel() {
                    // Cancel is passed on without recording a result.
                    realChain.purchaseListener.onCancel();
                }
            });
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            notAvailable(realChain, 0, e.toString());
        }
    }

    private void notAvailable(ActionChain realChain, int code, String msg) {
        LogHelper.w(TAG, "subscriptions are not available code=" + code + " msg=" + msg);
        // The message prefers a localised string resource; a null context skips the lookup, and an
        // empty lookup falls back to the store's own message.
        String errorMsg = realChain.getContext() == null ? "" : ResourceUtils.getString(realChain.getContext(), "r1_gp_subscriptions_are_not_available");
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = msg;
        }
        // The store's code is only logged: callers always get 10011, so they cannot tell store
        // failures apart by code.
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_FAILED, 10011, errorMsg, false, null));
        realChain.purchaseListener.onFailure(10011, errorMsg);
    }
}
