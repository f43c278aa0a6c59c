/*
 * Contract for handling a batch of store purchases and then reporting the outcome.
 * processPurchases returns an int result. onProcessResult receives one of the ProcessResult codes,
 * the ActionChain used to continue the flow, and the purchases still unconsumed.
 */
package com.lanrato.riversdk.purchase.listener;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * 处理支付事务接口
 */
public interface PurchaseProcessor {

    /**
     * 处理订单的逻辑
     *
     * @param purchaseInfo
     * @param availabledPurchases
     * @return 处理结果
     */
    int processPurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> availabledPurchases);

    /**
     * 处理支付结果
     *
     * @param resultCode               处理结果码
     * @param actionChain              续接用的动作链
     * @param unconsumedPurchaseResult 未处理的结果
     */
    void onProcessResult(@ProcessResult int resultCode,
                         ActionChain actionChain,
                         List<StorePurchaseData> unconsumedPurchaseResult);

    /**
     * SOURCE retention drops this annotation after compilation, so it only marks int parameters
     * for source-level tools and nothing checks the values at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ProcessResult {
        /**
         * 表示全部处理成功完成
         */
        int RESULT_OK = 0;

        /**
         * 表示由于某些原因取消
         */
        int RESULT_CANCELLED = 1;

        /**
         * 表示由于某些原因存在失败
         */
        int RESULT_FAILED = 2;

    }
}
