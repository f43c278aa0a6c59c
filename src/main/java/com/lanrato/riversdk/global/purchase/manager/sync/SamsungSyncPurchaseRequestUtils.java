package com.lanrato.riversdk.global.purchase.manager.sync;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.encrypt.UrlParamsBuilder;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.purchase3.PurchaseRequestBuilder;

import java.util.Map;

/**
 * Builds signed request parameters for the Samsung Galaxy Store's submit and deliver calls, both
 * sent to the "samsung" paths of server 5; the fields and the signing are those of the Amazon
 * store's requests.
 */
public class SamsungSyncPurchaseRequestUtils implements PurchaseRequestBuilder {

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extraData) {
        LogHelper.d("SamsungSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + extraData);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getSettings().getStringData("SECRETKEY");

        Bundle b = new Bundle();
        b.putString("timeStamp", timeStamp);
        b.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        b.putString("dataSignature", storePurchaseData.getSignature());
        b.putString("orderId", storePurchaseData.getDeveloperPayload());
        // With a null purchaseInfo only the store data and timestamp are sent and signed.
        if (purchaseInfo != null) {
            b.putString("loginAccount", purchaseInfo.getLoginAccount());
            b.putString("isReward", purchaseInfo.isReward());
            b.putString("userId", purchaseInfo.getUserId());
            b.putString("serverId", purchaseInfo.getServerId());
            b.putString("roleName", purchaseInfo.getRoleName());
            b.putString("roleId", purchaseInfo.getRoleId());
            b.putString("roleLevel", purchaseInfo.getRoleLevel());
            b.putString("productId", purchaseInfo.getProductId());
            b.putString("remark", purchaseInfo.getRemark());
            b.putString("cpOrderId", purchaseInfo.getCpOrderId());
            b.putString("cpProductId", purchaseInfo.getCpProductId());
            b.putString("channelSource", purchaseInfo.getChannelSource());
        }
        // Entries from extraData are copied last, so any of its keys overwrite the same keys set
        // above; an empty or null bundle adds nothing.
        if (extraData != null && extraData.size() > 0) {
            b.putAll(extraData);
        }

        Map<String, String> params = RequestEntity.obtain(b);

        // The sign is computed over the finished map, so every parameter, including anything
        // merged from extraData, is covered; adding a key after this point would leave it
        // unsigned.
        String sign = UrlParamsBuilder.build(params, secretKey);
        // "sign" is put only after the digest is taken, so it is never part of its own input.
        params.put("sign", DigestUtils.digest(sign));

        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("SamsungSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "samsung/callback");
    }


    /**
     * Unlike getDeliverParams, this dereferences purchaseInfo and productDetails without a null
     * check, so both must be non-null.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extraData) {
        LogHelper.d("SamsungSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + extraData);
        String userId = purchaseInfo.getUserId();

        String gameCode = SDKInformation.getInstance().getSettings().getStringData("GAMECODE");
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getSettings().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        String productId = SDKInformation.getInstance().getSettings().getStringData("PRODUCTID");

        Bundle b = new Bundle();
        b.putString("productId", purchaseInfo.getProductId());
        b.putString("serverId", purchaseInfo.getServerId());
        b.putString("roleId", purchaseInfo.getRoleId());
        b.putString("roleName", purchaseInfo.getRoleName());
        b.putString("roleLevel", purchaseInfo.getRoleLevel());
        b.putString("cpOrderId", purchaseInfo.getCpOrderId());
        b.putString("remark", purchaseInfo.getRemark());
        b.putString("channelSource", purchaseInfo.getChannelSource());
        b.putString("loginAccount", loginAccount);
        b.putString("userId", userId);
        // localMoney is the store's price in micros, e.g. a price of 1.99 arrives as "1990000".
        b.putString("localMoney", localMoney);
        b.putString("localCurrency", localCurrency);
        // gameId carries the configured PRODUCTID setting, while productId above is the item being
        // bought.
        b.putString("gameId", productId);
        b.putString("gameCode", gameCode);
        b.putString("timeStamp", timeStamp);

        if (extraData != null && extraData.size() > 0) {
            b.putAll(extraData);
        }

        Map<String, String> params = RequestEntity.obtain(b);

        String sign = UrlParamsBuilder.build(params, secretKey);
        params.put("sign", DigestUtils.digest(sign));

        return params;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("SamsungSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "samsung/submit");
    }

}
