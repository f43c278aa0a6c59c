/*
 * Abstract base for one purchase flow: it holds a PurchaseDao for subclasses, leaves starting,
 * submitting and delivering a purchase to them, and gives default order building and report
 * preparation through PurchaseUtils. Because it implements PurchaseRequestBuilder, each concrete
 * flow must also supply the submit and deliver URLs and parameters.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

public abstract class BasePurchaseBusiness2 implements PurchaseRequestBuilder {
    protected final PurchaseDao purchaseDao;

    public BasePurchaseBusiness2(PurchaseDao purchaseDao) {

        this.purchaseDao = purchaseDao;
    }


    /**
     * 可以对上报内容做自定义处理
     */
    protected void reportPurchase(PurchaseInfo purchaseInfo) {
        // The base version only fills default fields on purchaseInfo and sends nothing, so an
        // override decides whether that default filling still happens.
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);
    }


    public OrderInfo buildOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {

        return PurchaseUtils.buildOrderInfo(orderId,purchaseInfo,productDetails);

    }

    /**
     * 启动购买
     */
    public abstract void startPurchase(Activity activity, PurchaseInfo purchaseInfo, RequestCallback<JSONObject> callback);

    public abstract void submitPurchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle bundle, RequestCallback<String> callback);

    public abstract void deliverPurchase(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle, RequestCallback<StorePurchaseData> callback);

    /**
     * Empty by default and the callback is never called here, so a flow that needs setup has to
     * override this and answer the callback itself.
     */
    public void initPurchase(Activity activity, RequestCallback<JSONObject> callback){

    }
}
