/*
 * Builds the parameter maps and server URLs for the DMM submit and deliver purchase requests. Each
 * params method computes its sign as one digest over a fixed concatenation of the secret key,
 * selected fields and a fresh timestamp. It then puts that sign and the other values into a
 * Bundle, merges the caller's extras and converts the result with RequestEntity.obtain. The URL
 * methods resolve the dmm_recibo callback and submit paths through DiagnosisConfig.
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

public class DMMSyncPurchaseRequestUtils implements PurchaseRequestBuilder {

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extraData) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + extraData);
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getSettings().getStringData("SECRETKEY");
        // The digest input is the plain concatenation of key, purchase data, signature, payload
        // and timestamp. For example "k", "d", "s", "p" and "t" give "kdspt". Java string
        // concatenation turns a null part into the text "null".
        String sign = DigestUtils.digest(secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload() + timeStamp);

        Bundle b = new Bundle();
        b.putString("timeStamp", timeStamp);
        // The signature covers only the store data and timestamp, not the player fields or extras.
        // An extra keyed sign or timeStamp replaces these values, because extras are merged
        // afterwards.
        b.putString("sign", sign);
        b.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        b.putString("dataSignature", storePurchaseData.getSignature());
        b.putString("orderId", storePurchaseData.getDeveloperPayload());
        // A null purchaseInfo only omits the player and role keys. storePurchaseData is read above
        // without a check.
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
        if (extraData != null && extraData.size() > 0) {
            b.putAll(extraData);
        }

        // No map-level signing happens here, unlike the Amazon builder. The map holds exactly the
        // bundle's entries.
        return RequestEntity.obtain(b);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "dmm_recibo/callback");
    }


    /**
     * purchaseInfo and productDetails are dereferenced without checks, so neither may be null.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extraData) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + extraData);
        String userId = purchaseInfo.getUserId();

        String gameCode = SDKInformation.getInstance().getSettings().getStringData("GAMECODE");
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String secretKey = SDKInformation.getInstance().getSettings().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        String productId = SDKInformation.getInstance().getSettings().getStringData("PRODUCTID");
        // Field order in the digest input is fixed: key, PRODUCTID setting, serverId,
        // loginAccount, product id, cpOrderId, localMoney, localCurrency, timestamp. Reordering
        // the parts or changing any of them changes the sign.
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
        b.putString("remark", purchaseInfo.getRemark());
        b.putString("channelSource", purchaseInfo.getChannelSource());
        b.putString("loginAccount", loginAccount);
        b.putString("userId", userId);
        b.putString("localMoney", localMoney);
        b.putString("localCurrency", localCurrency);
        // gameId carries the PRODUCTID setting that is hashed above. The productId key holds the
        // purchase's own product id.
        b.putString("gameId", productId);
        b.putString("gameCode", gameCode);

        if (extraData != null && extraData.size() > 0) {
            b.putAll(extraData);
        }

        return RequestEntity.obtain(b);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return DiagnosisConfig.getInstance().getServerUrl(5, "dmm_recibo/submit");
    }

}
