/*
 * Runs the store handler's init with the chain's context, with initStart before it and initEnd
 * after it. On success it records a success result and proceeds with the input. On any exception
 * it reports initEnd with code 0 and fails the flow.
 */
package com.lanrato.riversdk.actionchain;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;

/**
 * 初始化支付平台
 * Initialises the store handler; the value handed in is passed on unchanged.
 */
public class InitAction extends ChainAction<Object, PurchaseResult2<Object>> {

    public static final String TAG = "InitAction";

    public InitAction(String key) {
        super(key);
    }

    @Override
    public void run(Chain chain, Object input) {
        ActionChain realChain = (ActionChain) chain;
        LogHelper.i(TAG, "init input=" + input);
        realChain.listener.initStart(realChain.purchaseInfo);
        try {
            realChain.purchaseHandler.init(realChain.getContext());
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            realChain.listener.initEnd(0, e.toString(), realChain.purchaseInfo);
            realChain.purchaseListener.onFailure(0, "init error: " + e);
            // Returning here stops the flow: proceed is not called, so no later action runs after
            // a failed init.
            return;
        }
        realChain.listener.initEnd(1, "SUCCESS", realChain.purchaseInfo);
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, input));
        realChain.proceed(input);
    }
}
