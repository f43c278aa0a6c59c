package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.Map;

/**
 *  或者需要和服务端交互的Action编码接口
 */
public interface PurchaseServerApi {

    /**
     * 为支付请求对应的订单
     * @param purchaseInfo 订单信息
     * @param productDetails 产品商品信息
     */
    void requestOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, PurchaseListener<OrderInfo> listener);

    /* 获取验单参数列表 */
    Map<String, String> buildVerifyParams(OrderInfo orderInfo, StorePurchaseData purchaseData);

    /* 获取发货参数列表 */
    @Deprecated
    Map<String, String> buildDeliverParamsLegacy(Context context, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData);

    /**
     * 获取对接发货接口 URL
     * */
    String getDeliverURL(PlatformInfo.Platform platform);


    /**
     * 向游戏服务端发货
     * @param activity Activity
     * @param orderInfo 订单信息
     * @param purchaseData 商品内容参数
     */
    void requestDeliver(Activity activity, PurchaseInfo orderInfo, StorePurchaseData purchaseData, PurchaseListener<PurchaseResult> listener);
}
