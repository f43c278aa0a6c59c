/*
 * Picks the request builder for asynchronous purchases by platform and adds the transaction id to
 * Google Play orders. getRequestUtils caches its choice in the inherited requestUtils field. After
 * that, the first platform it was called with decides the builder for every later call. buildOrder
 * extends the inherited order building.
 */
package com.lanrato.riversdk.asyncpurchase;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.global.purchase.manager.sync.GlobalSyncPurchaseRequestUtils;
import com.lanrato.riversdk.purchase3.PurchaseRequestBuilder;

public class PlatformAsyncPurchaseManager extends GlobalSyncPurchaseRequestUtils {

    public PlatformAsyncPurchaseManager(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    @Override
    protected PurchaseRequestBuilder getRequestUtils(PlatformInfo.Platform platform) {
        if (requestUtils == null) {
            // ONE store and DMM get their own builders; every other platform, Google Play
            // included, gets the default async builder.
            if (platform == PlatformInfo.Platform.ONESTORE){
                requestUtils = new OneStoreAsyncPurchaseRequestUtils();
            } else if (platform == PlatformInfo.Platform.DMM){
                requestUtils = new DmmAsyncPurchaseRequestUtils();
            } else {
                requestUtils = new DefaultAsyncPurchaseRequestUtils();
            }
        }
        return requestUtils;
    }

    @Override
    public OrderInfo buildOrder(String requestData, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails){
        OrderInfo orderInfo = super.buildOrder(requestData,purchaseInfo,productDetails);
        // productDetails must be non-null here. Only Google Play orders carry the transId, which
        // DefaultAsyncPurchaseRequestUtils then sends as sdkOrderId.
        if (productDetails.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY){
            orderInfo.setTransId(purchaseInfo.getTransId());
        }
        return orderInfo;
    }

}
