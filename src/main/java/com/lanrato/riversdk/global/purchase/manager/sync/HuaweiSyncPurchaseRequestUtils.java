/*
 * Builds the Huawei variant of the submit and deliver requests. Each params method gathers order
 * and role fields from PurchaseInfo and store fields from the product details or the purchase
 * record, then merges any ext bundle and converts the bundle to a string map. It then adds a sign
 * computed over all of those entries with the configured secret. The URL methods return fixed
 * server paths through DiagnosisConfig and only log their platform argument.
 */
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

public class HuaweiSyncPurchaseRequestUtils implements PurchaseRequestBuilder {
    private static final String TAG = "HWSyncPurchaseReqUtils";

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);

        // purchaseData is read below before any null check, so it must not be null. purchaseInfo
        // may be null; then only the store fields, the timestamp and ext are sent.
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String clientSecret = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("purchaseData", purchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", purchaseData.getSignature());
        // orderId is taken from the developer payload of the store purchase, not from
        // PurchaseInfo.
        bundle.putString("orderId", purchaseData.getDeveloperPayload());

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

        // ext is merged last, so a key in ext replaces a same-named field set above, and its value
        // is covered by the sign computed below.
        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }
        Map<String, String> params = RequestEntity.obtain(bundle);

        // Signing happens after every field is in params and before sign itself is added, so sign
        // is not part of the string it covers. Anything put into the map after return, such as
        // retry, is outside it too.
        String shouldSignStr = UrlParamsBuilder.build(params, clientSecret);
        String sign = DigestUtils.digest(shouldSignStr);

        params.put("sign", sign);

        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);

        return DiagnosisConfig.getInstance().getUrl(5,
                "hms/callback");
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);

        // purchaseInfo and productDetails are used without checks here, so both must be non-null.
        String userId = purchaseInfo.getUserId();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String currencyCode = productDetails.getCurrencyCode();
        String priceMicros = productDetails.getPriceMicros();
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String clientSecret = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        String clientId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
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
        // localMoney carries the store's priceMicros string unchanged, with no unit conversion.
        bundle.putString("localMoney", priceMicros);
        bundle.putString("localCurrency", currencyCode);
        // gameId holds the PRODUCTID config value, the same source the global start request uses
        // for its gameId.
        bundle.putString("gameId", clientId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("cpProductId", purchaseInfo.getCpProductId());

        if (ext != null && ext.size() > 0) {
            bundle.putAll(ext);
        }

        Map<String, String> params = RequestEntity.obtain(bundle);

        // As in getDeliverParams, the sign covers every entry, including ext and timeStamp, but
        // not sign itself.
        String shouldSignStr = UrlParamsBuilder.build(params, clientSecret);
        String sign = DigestUtils.digest(shouldSignStr);

        params.put("sign", sign);

        return params;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);

        return DiagnosisConfig.getInstance().getUrl(5,
                "hms/submit");
    }
}
