/*
 * Reads the delivery step's result from the chain. Only a successful delivery, with a context
 * present, writes the reward-claimed mark through PurchaseDao and adopts that result as this
 * action's own. The purchase then goes to proceed whatever happened.
 */
package com.lanrato.riversdk.action;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.chain.DeliverAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 预注册奖励发放结束
 * Runs after the pre-registration reward was delivered: a successful delivery is recorded, so the
 * reward is not claimed again. The purchase is passed on either way.
 */
@Deprecated
public class PreRegisterEndAction extends ChainAction<StorePurchaseData, PurchaseResult2<StorePurchaseData>> {

    public static final String TAG = "PreRegisterEndAction";

    public PreRegisterEndAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, StorePurchaseData purchase) {
        ActionChain realChain = (ActionChain) chain;
        // This is null when the chain holds no DeliverAction, and then nothing is recorded.
        DeliverAction deliverAction = realChain.findAction(DeliverAction.class);
        PurchaseResult2<StorePurchaseData> deliverResult = deliverAction == null ? null : deliverAction.getPurchaseResult();
        // The context is checked because the mark is stored against it, so without one the reward
        // stays unrecorded even after a successful delivery.
        if (deliverResult != null && deliverResult.isSuccess() && realChain.getContext() != null) {
            LogHelper.i(TAG, "pre-register reward delivered productId=" + (purchase == null ? "" : purchase.getProductId()));
            new PurchaseDao().setGetPreRegisterReward(realChain.getContext());
            setPurchaseResult(deliverResult);
        }
        realChain.proceed(purchase);
    }
}
