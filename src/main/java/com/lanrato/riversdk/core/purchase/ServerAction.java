package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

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
public interface ServerAction {

    /**
     * 为支付生成对应的订单
     * @param orderId 生成的订单
     * @param purchaseInfo 订单信息
     * @param productDetails 产品商品信息
     */
    OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    // 获取验单参数列表
    Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData purchaseData);

    /**
     * 向服务端请求订单
     * @param activity Activity
     * @param orderInfo 订单信息
     * @param productDetails 产品商品信息
     * @param params 其他的通用参数
     */
    void requestOrder(Activity activity, PurchaseInfo orderInfo, PurchaseProductDetails productDetails, Bundle params, PurchaseListener<OrderInfo> listener);

    /**
     * 向游戏服务端发货
     * @param activity Activity
     * @param orderInfo 订单信息
     * @param purchaseData 商品内容参数
     * @param params 其他的通用参数
     */
    void requestDeliver(Activity activity, PurchaseInfo orderInfo, StorePurchaseData purchaseData, Bundle params, PurchaseListener<PurchaseResult> listener);

    /**
     * 发货参数
     * */
    Map<String, String> getDeliverParams(PurchaseInfo orderInfo, StorePurchaseData purchaseData, Bundle params);

    /**
     * 获取对接发货接口 URL
     * */
    String getDeliverURL(PlatformInfo.Platform platform);

}
