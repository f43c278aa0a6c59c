/*
 * Builds the parameter maps and server URLs for the Google Play submit and deliver purchase
 * requests. As in the DMM builder, each params method digests a fixed concatenation of the secret
 * key, selected fields and a fresh timestamp into sign. It then fills a Bundle, merges caller
 * extras over it and converts it with RequestEntity.obtain. Deliver additionally sends the gameId
 * and gameCode settings, and submit also sends cpProductId. The URL methods resolve the
 * google_play callback and submit paths through DiagnosisConfig.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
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

public class GPSyncPurchaseRequestUtils implements PurchaseRequestBuilder {

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extraData) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + extraData);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getSettings().getStringData("SECRETKEY");
        // The digest input is key, purchase data, signature, payload and timestamp, joined in that
        // order. A null part is concatenated as the text "null".
        String sign = DigestUtils.digest(secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload() + timeStamp);
        String productId = SDKInformation.getInstance().getSettings().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getSettings().getStringData("GAMECODE");

        Bundle b = new Bundle();
        b.putString("timeStamp", timeStamp);
        b.putString("sign", sign);
        b.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        b.putString("dataSignature", storePurchaseData.getSignature());
        b.putString("orderId", storePurchaseData.getDeveloperPayload());
        // gameId and gameCode are sent with deliver but are not in the sign input, so they can
        // change without affecting the signature.
        b.putString("gameId", productId);
        b.putString("gameCode", gameCode);
        // A null purchaseInfo only leaves out the player and role keys. storePurchaseData above
        // must not be null.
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
        // Extras are merged after sign and timeStamp, so an extra with either key replaces the
        // computed value.
        if (extraData != null && extraData.size() > 0) {
            b.putAll(extraData);
        }

        return RequestEntity.obtain(b);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "google_play/callback");
    }


    /**
     * purchaseInfo and productDetails are dereferenced without checks, so neither may be null.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extraData) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + extraData);
        String userId = purchaseInfo.getUserId();

        String gameCode = SDKInformation.getInstance().getSettings().getStringData("GAMECODE");
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getSettings().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        String productId = SDKInformation.getInstance().getSettings().getStringData("PRODUCTID");
        // The input order is key, PRODUCTID setting, serverId, loginAccount, product id,
        // cpOrderId, localMoney, localCurrency, timestamp. For example "k", "g", "s1", "a", "p",
        // "o", "990000", "USD" and "t" give "kgs1apo990000USDt".
        String sign = DigestUtils.digest(secretKey + productId + purchaseInfo.getServerId() + loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency + timeStamp);

        Bundle b = new Bundle();
        b.putString("timeStamp", timeStamp);
        b.putString("sign", sign);
        b.putString("productId", purchaseInfo.getProductId());
        b.putString("serverId", purchaseInfo.getServerId());
        b.putString("roleId", purchaseInfo.getRoleId());
        b.putString("roleName", purchaseInfo.getRoleName());
        b.putString("roleLevel", purchaseInfo.getRoleLevel());
        b.putString("cpOrderId", purchaseInfo.getCpOrderId());
        // cpProductId is sent with submit here but is not part of the sign input above.
        b.putString("cpProductId", purchaseInfo.getCpProductId());
        b.putString("remark", purchaseInfo.getRemark());
        b.putString("channelSource", purchaseInfo.getChannelSource());

        b.putString("loginAccount", loginAccount);
        b.putString("userId", userId);
        b.putString("localMoney", localMoney);
        b.putString("localCurrency", localCurrency);
        b.putString("gameId", productId);
        b.putString("gameCode", gameCode);

        if (extraData != null && extraData.size() > 0) {
            b.putAll(extraData);
        }

        // The returned map holds the bundle's entries. sign is not recomputed after extras are
        // merged.
        return RequestEntity.obtain(b);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "google_play/submit");
    }
}
