/*
 * Adds asynchronous-purchase handling on top of the global purchase business: each purchase gets a
 * transaction id before launch, and that id travels through order conversion and delivery. The
 * constructor installs a PlatformAsyncPurchaseManager as orderInfoProvider, which picks the
 * per-platform request builder. launchPurchase calls ensureTransId and then the inherited flow.
 * getDeliverParams packs store price data and ids into a Bundle, whose keys are the ones
 * DefaultAsyncPurchaseRequestUtils reads when signing.
 */
package com.lanrato.riversdk.asyncpurchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalPurchaseBusinessImpl;
import com.lanrato.riversdk.purchase3.PurchaseUtils;

import java.util.Map;

public class AsyncPurchaseBusiImpl extends GlobalPurchaseBusinessImpl {

    public static final String BUSI_IMPL_NAME = "AsyncPurchaseBusiImpl";

    public AsyncPurchaseBusiImpl() {
        // Reads the inherited purchaseDao field, which is only read after the superclass
        // constructor has run.
        orderInfoProvider = new PlatformAsyncPurchaseManager(this.purchaseDao);
    }

    @Override
    protected PurchaseInfo convertOrderInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.convertOrderInfo(orderInfo);
        // Either side may be null; in that case the superclass result is returned untouched.
        if (orderInfo != null && purchaseInfo != null) {
            purchaseInfo.setTransId(orderInfo.getTransId());
        }
        return purchaseInfo;
    }

    @Override
    public void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        // Runs before the superclass launch so the id exists before any order is built from this
        // PurchaseInfo.
        ensureTransId(purchaseInfo);
        super.launchPurchase(activity, purchaseInfo, callback);
    }

    private void ensureTransId(PurchaseInfo purchaseInfo){
        if (purchaseInfo == null){
            return;
        }
        // An id that is already set is kept, so a PurchaseInfo launched twice keeps the same id.
        if (!TextUtils.isEmpty(purchaseInfo.getTransId())){
            return;
        }
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String productId = sdkInfo.getConfigMap().getStringData("PRODUCTID");
        String timestamp = CommonUtils.getCurrentTimestamp();
        // Combines the configured PRODUCTID, the user, role, server, CP order and product ids, and
        // the current timestamp.
        String transId = PurchaseUtils.buildAsyncTransId(productId, purchaseInfo.getUserId(), purchaseInfo.getRoleId(),
                purchaseInfo.getServerId(), purchaseInfo.getCpOrderId(), purchaseInfo.getProductId(), timestamp);
        purchaseInfo.setTransId(transId);
    }

    @Override
    public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        Bundle extra = new Bundle();
        // orderInfo must be non-null. Without product details, currency and money are sent as
        // empty strings.
        PurchaseProductDetails productDetails = orderInfo.getProductDetails();
        String localCurrency = "";
        String localMoney = "";
        if (productDetails != null){
            localCurrency = productDetails.getCurrencyCode();
            localMoney = productDetails.getPriceMicros();
        }
        extra.putString("localCurrency",localCurrency);
        extra.putString("localMoney",localMoney);
        extra.putString("orderId",orderInfo.getOrderId());
        extra.putString("sdkOrderId",orderInfo.getTransId());
        // Converting first puts the order's transId on the PurchaseInfo, so the three-argument
        // overload sees it.
        return getDeliverParams(convertOrderInfo(orderInfo), storePurchaseData,extra);
    }
}
