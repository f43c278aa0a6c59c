/*
 * Supplies the server endpoints and request parameters for the two reporting steps of a purchase:
 * submitting purchase info with product details, and delivering a store purchase. The URLs depend
 * on the platform. The parameters come from the purchase info, the product or store data, and an
 * extra Bundle. BasePurchaseBusiness2 implements this and leaves every method to its subclasses.
 */
package com.lanrato.riversdk.purchase3;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseRequestBuilder {

    /**
     * 获取上报日志的请求地址
     */
    String getSubmitURL(PlatformInfo.Platform platform);

    /**
     * 获取冲销日志的请求地址
     */
    String getDeliverURL(PlatformInfo.Platform platform);
    /**
     * 获取待支付上报日志参数
     */
    Map<String, String> getSubmitParams(PurchaseInfo purchaseItemInfo, PurchaseProductDetails productDetails, Bundle bundle);

    /**
     * 消耗待处理订单
     */
    Map<String,String> getDeliverParams(PurchaseInfo purchaseItemInfo, StorePurchaseData storePurchaseData, Bundle bundle);
}
