/*
 * Builds the default asynchronous store requests by reusing the synchronous Google Play parameter
 * builder. It adds sdkOrderId to submit and deliver parameters. Deliver parameters also get a
 * timestamp and a digest sign. Both URLs are taken from DiagnosisConfig with the async submit and
 * callback paths. The local price fields come from the Bundle that
 * AsyncPurchaseBusiImpl.getDeliverParams fills.
 */
package com.lanrato.riversdk.asyncpurchase;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.purchase.manager.sync.GPSyncPurchaseRequestUtils;

import java.util.Map;

public class DefaultAsyncPurchaseRequestUtils extends GPSyncPurchaseRequestUtils {

    private static final String TAG = "GPAsyncPurchaseRequestUtils";

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extra) {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=" + purchaseInfo +
                " purchaseData=" + storePurchaseData + " ext=" + extra);
        Map<String, String> params = super.getDeliverParams(purchaseInfo, storePurchaseData, extra);
        SDKInformation sdkInfo = SDKInformation.getInstance();
        String privateKey = sdkInfo.getConfigMap().getStringData("SECRETKEY");
        String timestamp = CommonUtils.getCurrentTimestamp();
        // extra must be non-null. A missing key gives null, which string concatenation adds to the
        // digest as the text "null".
        String localCurrency = extra.getString("localCurrency");
        String localMoney = extra.getString("localMoney");
        // The digest covers the secret key, the store's original purchase data, signature,
        // developer payload, local money, currency and timestamp, joined in that order with no
        // separators. Checking the sign needs the same order and the same timestamp, which is why
        // this exact timestamp is also sent as timeStamp.
        String sign = DigestUtils.digest(privateKey + storePurchaseData.getOriginPurchaseData()
                + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload()
                + localMoney + localCurrency
                + timestamp);
        params.put("timeStamp", timestamp);
        params.put("sign", sign);
        // Sent alongside the sign, but not part of the digest input.
        params.put("sdkOrderId",purchaseInfo.getTransId());
        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getDeliverURL platform=" + platform);
        // Sends delivery to the async callback path instead of the synchronous one the superclass
        // uses.
        return DiagnosisConfig.getInstance().getUrl(5, "google_play/callbackAsync");
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetail, Bundle ext) {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=" + purchaseInfo +
                " productDetails=" + productDetail + " ext=" + ext);
        Map<String, String> params = super.getSubmitParams(purchaseInfo, productDetail, ext);
        // Adds the transaction id so the submitted order can later be matched with its delivery.
        params.put("sdkOrderId", purchaseInfo.getTransId());
        return params;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getSubmitURL platform=" + platform);
        // Submit is routed to the async submit path in the same way as delivery.
        return DiagnosisConfig.getInstance().getUrl(5, "google_play/submitAsync");
    }


}
