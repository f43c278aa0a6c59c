/*
 * Builds the ONE store variant of the submit and deliver requests. Rather than signing the whole
 * map, each sign here is a digest of a fixed concatenation of chosen values, placed in the bundle
 * before ext and PurchaseInfo fields are merged, so only those values are covered. The configured
 * ONESTORE_APPID is sent as appId in both requests. The URL methods return fixed paths through
 * DiagnosisConfig and only log their platform argument.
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

public class OneStoreSyncPurchaseRequestUtils implements PurchaseRequestBuilder {

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);

        String timeStamp = CommonUtils.getCurrentTimestamp();
        String clientSecret = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String appId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");

        // The signed string is the secret followed by the raw purchase data, store signature,
        // developer payload and timestamp, with no separators. For example, secret "k", data "d",
        // signature "s", payload "o" and time "t" give "kdsot" before digesting.
        String shouldSignStr = clientSecret + purchaseData.getOriginPurchaseData()
                + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + timeStamp;

        String sign = DigestUtils.digest(shouldSignStr);

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("appId", appId);
        // The raw purchase data goes out as txid, and the same value follows the secret in the
        // signed string.
        bundle.putString("txid", purchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", purchaseData.getSignature());
        bundle.putString("orderId", purchaseData.getDeveloperPayload());


        // An ext key that matches a PurchaseInfo field below is first overwritten by that field,
        // then restored by the second merge further down.
        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }

        // purchaseInfo may be null. purchaseData may not, because it was read above without a
        // check.
        if (purchaseInfo != null) {
            bundle.putString("loginAccount", purchaseInfo.getLoginAccount());
            bundle.putString("isReward", purchaseInfo.isReward());
            bundle.putString("userId", purchaseInfo.getUserId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundle.putString("cpProductId", purchaseInfo.getCpProductId());
            bundle.putString("channelSource", purchaseInfo.getChannelSource());
        }

        // Because this merge runs last, ext wins over every field set above, including sign,
        // timeStamp, appId and the PurchaseInfo fields.
        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }
        Map<String, String> params = RequestEntity.obtain(bundle);

        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);

        return DiagnosisConfig.getInstance().getUrl(5,
                "one_store/callback_v5");
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);

        // purchaseInfo and productDetails are used without checks, so both must be non-null.
        String userId = purchaseInfo.getUserId();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String currencyCode = productDetails.getCurrencyCode();
        String priceMicros = productDetails.getPriceMicros();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String clientSecret = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        String clientId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String appId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");

        // The order is secret, PRODUCTID value, serverId, loginAccount, productId, cpOrderId,
        // priceMicros, currency code, timestamp. Role fields, remark, channelSource and gameCode
        // are sent but not covered by the sign.
        String oriSignStr = clientSecret + clientId + purchaseInfo.getServerId()
                + loginAccount + purchaseInfo.getProductId()
                + purchaseInfo.getCpOrderId() + priceMicros + currencyCode + timeStamp;

        String sign = DigestUtils.digest(oriSignStr);

        Bundle bundle = new Bundle();
        bundle.putString("sign", sign);
        // The timeStamp sent is the same value that ends the signed string.
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("appId", appId);

        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("remark", purchaseInfo.getRemark());
        bundle.putString("channelSource", purchaseInfo.getChannelSource());
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        // localMoney is the store's priceMicros string as given, and it is the same value used in
        // the sign.
        bundle.putString("localMoney", priceMicros);
        bundle.putString("localCurrency", currencyCode);
        bundle.putString("gameId", clientId);
        bundle.putString("gameCode", gameCode);

        // ext is merged after the sign is computed, so its values are not covered, and an ext key
        // equal to a field above, sign included, replaces that field.
        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }

        Map<String, String> params = RequestEntity.obtain(bundle);

        return params;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);

        return DiagnosisConfig.getInstance().getUrl(5,
                "one_store/submit");
    }
}
