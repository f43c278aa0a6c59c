/*
 * Sends purchase requests to the server for several app stores. It starts a purchase with a signed
 * status query, submits an order to get an order id, and reports a finished store purchase for
 * delivery. Store-specific params and URLs come from one PurchaseRequestBuilder, chosen by
 * platform and cached in requestUtils; submitPurchase and deliverPurchase reach it through the
 * overridden get*Params and get*URL methods. Each call goes through DoRequestUtil, and its JSON
 * reply is mapped onto the caller's RequestCallback: result 1 means success, any other result is a
 * failure carrying the reply's msg, and request errors become code 10001.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.DigestUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.host2.DiagnosisConfig;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness2;
import com.lanrato.riversdk.purchase3.PurchaseEventTracker;
import com.lanrato.riversdk.purchase3.PurchaseRequestBuilder;

import java.util.Map;

import org.json.JSONObject;

public class GlobalSyncPurchaseRequestUtils extends BasePurchaseBusiness2 {
    private static final String TAG = "GlobalPurchaseReqUtils";
    /**
     * Builder for the platform seen on the first getRequestUtils call. Once set, it is reused for
     * every later call on this instance, whatever platform those calls pass.
     */
    protected PurchaseRequestBuilder requestUtils;

    public GlobalSyncPurchaseRequestUtils(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    protected PurchaseRequestBuilder getRequestUtils(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=" + platform);

        // Only a null field picks a builder. For example, a first call with HUAWEI followed by one
        // with ONESTORE still returns the Huawei builder.
        if(requestUtils == null){
            if (platform == PlatformInfo.Platform.ONESTORE) {
                requestUtils = new OneStoreSyncPurchaseRequestUtils();
            }else if(platform == PlatformInfo.Platform.AMAZON){
                requestUtils = new AmazonSyncPurchaseRequestUtils();
            }else if(platform == PlatformInfo.Platform.DMM){
                requestUtils = new DMMSyncPurchaseRequestUtils();
            } else if(platform == PlatformInfo.Platform.HUAWEI){
                requestUtils = new HuaweiSyncPurchaseRequestUtils();
            }else if(platform == PlatformInfo.Platform.SAMSUNG){
                requestUtils = new SamsungSyncPurchaseRequestUtils();
            }else{
                requestUtils = new GPSyncPurchaseRequestUtils();
            }
        }
        return requestUtils;
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData + " ext=" + ext);

        // reportPurchase runs here, so deliverPurchase reports the purchase through this call
        // before its request params are built.
        reportPurchase(purchaseInfo);
        return getRequestUtils(purchaseInfo.getPlatform()).getDeliverParams(purchaseInfo, storePurchaseData, ext);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return getRequestUtils(platform).getDeliverURL(platform);
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        return getRequestUtils(purchaseInfo.getPlatform()).getSubmitParams(purchaseInfo, productDetails, ext);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return getRequestUtils(platform).getSubmitURL(platform);
    }

    /**
     * 查询第三方支付状态
     *
     * @param activity  当前的activity
     * @param callback
     */
    @Override
    public void startPurchase(final Activity activity, PurchaseInfo purchaseInfo, final RequestCallback<JSONObject> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);

        reportPurchase(purchaseInfo);

        // One timestamp value is both sent as timeStamp and placed in the signed string, so the
        // field and the sign always agree.
        String timeStamp = CommonUtils.getCurrentTimestamp();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // clientID is read from the SECRETKEY entry and is used only as the first part of the
        // signed string; it is never put in the bundle.
        String clientID = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        String deviceId = SDKInformation.getInstance().getDeviceIdentifier();
        String loginAccount = purchaseInfo.getLoginAccount();
        Bundle bundle = new Bundle();
        bundle.putString("gameId", gameId);
        bundle.putString("serverId", purchaseInfo.getServerId());
        bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp",timeStamp);

        bundle.putString("roleId", purchaseInfo.getRoleId());
        bundle.putString("roleName", purchaseInfo.getRoleName());
        bundle.putString("productId", purchaseInfo.getProductId());
        bundle.putString("loginAccount", loginAccount);

        bundle.putString("tagCurrency", purchaseInfo.getTagCurrency());
        bundle.putString("tagMoney", purchaseInfo.getTagMoney());
        bundle.putString("productDesc", purchaseInfo.getProductDesc());
        bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
        bundle.putString("cpProductId", purchaseInfo.getCpProductId());

        // deviceId and the app signature go only into the signed string below, not into the
        // bundle.
        String signDeviceId = SDKInformation.getInstance().getAppSignature();
        // Values are joined with no separators in this fixed order. For example, clientID "k",
        // gameId "g", serverId "1", roleLevel "5", deviceId "d", signature "s", productId "p" and
        // timestamp "t" give "kg15dspt" before digesting.
        String paramsStr = clientID + gameId + purchaseInfo.getServerId() + purchaseInfo.getRoleLevel()
                + deviceId + signDeviceId + purchaseInfo.getProductId() + timeStamp;
        String sign = DigestUtils.digest(paramsStr);
        bundle.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(bundle);
        // The URL is resolved from DiagnosisConfig with the fixed path isMobileOpen2 and does not
        // go through the platform builder.
        final String url = DiagnosisConfig.getInstance().getUrl(5, "isMobileOpen2");
        ResultCallback<JSONObject> jsonObjectResultCallback = new ResultCallback<JSONObject>() {

            @Override
            public void callbackError(String errorInfo) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + errorInfo);
                callback.onError(10001, errorInfo);
            }

            @Override
            public void callbackSuccess(JSONObject resultInfo) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + StringUtils.toLogString(resultInfo));
                // When the reply is null, no method of callback is called.
                if (resultInfo != null) {
                    int result = resultInfo.optInt("result");
                    String msg = resultInfo.optString("msg");
                    JSONObject data = resultInfo.optJSONObject("data");
                    if (result == 1) { //判定请求是否成功
                        // The data object is passed as is; optJSONObject gives null when the reply
                        // has no data object.
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        DoRequestUtil.getInstance().doRequest(activity, url, entity, false, jsonObjectResultCallback);
    }

    @Override
    public void submitPurchase(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext, final RequestCallback<String> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext + " callback=" + callback);

        reportPurchase(purchaseInfo);

        // getSubmitParams and getSubmitURL both pick the builder through getRequestUtils, so the
        // first platform used on this instance decides both the params and the URL.
        Map<String, String> params = getSubmitParams(purchaseInfo, productDetails, ext);
        LogHelper.w(TAG, "params:" + StringUtils.toLogString(params));
        String submitURL = getSubmitURL(purchaseInfo.getPlatform());
        DoRequestUtil.getInstance().doRequest(activity, submitURL, params, false, new ResultCallback<JSONObject>() {

            @Override
            public void callbackError(String errorInfo) {
                LogHelper.e(TAG, "requestServerGetOrderId callbackError error:" + errorInfo);
                callback.onError(10001, errorInfo);
            }

            @Override
            public void callbackSuccess(JSONObject resultInfo) {
                LogHelper.w(TAG, "requestServerGetOrderId callbackSuccess result:" + StringUtils.toLogString(resultInfo));
                if (resultInfo != null) {
                    int result = resultInfo.optInt("result");
                    String msg = resultInfo.optString("msg");
                    if (result == 1) { //判定请求是否成功
                        JSONObject data = resultInfo.optJSONObject("data");
                        // Only the orderId string from data reaches the caller; optString returns
                        // a default instead of throwing when orderId is absent.
                        callback.onSuccess(1, data.optString("orderId"));
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        });
    }

    @Override
    public void deliverPurchase(Activity activity, PurchaseInfo purchaseInfo, final StorePurchaseData purchaseData, Bundle ext, final RequestCallback<StorePurchaseData> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "requestServerDeliver activity=" + activity + " purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext + " callback=" + callback);

        // getDeliverParams also calls reportPurchase. The returned map must accept put, because
        // retry is added afterwards.
        Map<String, String> params = getDeliverParams(purchaseInfo, purchaseData, ext);
        // retry is set to 0 on each deliver request sent from here. It is added after the builder
        // returns its params, so for builders that sign their map it lies outside the signed
        // entries.
        params.put("retry", "0");
        String deliverURL = getDeliverURL(purchaseInfo.getPlatform());
        DoRequestUtil.getInstance().doRequest(activity, deliverURL, params, false, new ResultCallback<JSONObject>() {

            @Override
            public void callbackError(String errorInfo) {
                LogHelper.e(TAG, "requestServerDeliver callbackError error:" + errorInfo);

                callback.onError(10001, errorInfo);
            }

            @Override
            public void callbackSuccess(JSONObject resultInfo) {
                LogHelper.w(TAG, "requestServerDeliver callbackSuccess result:" + StringUtils.toLogString(resultInfo));

                if (resultInfo != null) {
                    int result = resultInfo.optInt("result");
                    String msg = resultInfo.optString("msg");
                    if (result == 1) { //判定请求是否成功

                        // The caller gets success with the original purchaseData, not with the
                        // reply. The reply's data object goes only to PurchaseEventTracker, after
                        // the callback returns.
                        callback.onSuccess(1, purchaseData);
                        JSONObject data = resultInfo.optJSONObject("data");
                        PurchaseEventTracker.track(data);

                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        });
    }
}
