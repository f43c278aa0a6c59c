/*
 * Drives purchases for the global channel. It picks between the native store flow and a web
 * purchase page, and hands order, deliver and payment-status requests to a
 * GlobalSyncPurchaseRequestUtils built over the inherited purchaseDao. startPurchase stores the
 * third-party payment status on that dao from the request callbacks. launchPurchase calls it,
 * caches the purchase bundle and then reads the stored status to choose the flow. Order and
 * deliver results come back through OrderIdCallback and PurchaseDataCallback wrapping the caller's
 * listener.
 */
package com.lanrato.riversdk.global.purchase.manager.sync;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AppUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase3.PurchaseEventTracker;
import com.lanrato.riversdk.purchase3.PurchaseUtils;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;

import java.util.Map;

import org.json.JSONObject;

public class GlobalPurchaseBusinessImpl extends BasePurchaseBusiness {

    private static final String TAG2 = "GlobalPurchaseBusiImpl";

    public GlobalPurchaseBusinessImpl() {
        // Superclass construction runs before this body, so the inherited purchaseDao is shared
        // with the provider assigned here.
        orderInfoProvider = new GlobalSyncPurchaseRequestUtils(purchaseDao);
    }

    /**
     * 联系客服
     */
    @Override
    public void contactCS(Activity activity) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "contactCS activity=" + activity);
        WebViewUtil.openWebView(activity, GlobalWebViewUtil.buildUrl(activity, WebViewUtil.WebType.FAQ, null));
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData + " ext=" + bundle);
        return orderInfoProvider.getDeliverParams(purchaseInfo, storePurchaseData,bundle);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverURL platform=" + platform);
        return orderInfoProvider.getDeliverURL(platform);
    }

    /**
     * 查询第三方充值结果并保存状态
     */
    @Override
    public void startPurchase(final Activity activity, final PurchaseInfo purchaseInfo) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getThirdPaymentStatus activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // Each callback writes the outcome to the dao: success stores true, and both error kinds
        // store false.
        orderInfoProvider.startPurchase(activity, purchaseInfo, new RequestCallback<JSONObject>() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                purchaseDao.setThirdPaymentStatus(activity, false);
                PurchaseEventTracker.trackFailure(purchaseInfo, errorCode, errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                purchaseDao.setThirdPaymentStatus(activity, false);
            }

            @Override
            public void onSuccess(int statusCode, JSONObject jsonObject) {
                purchaseDao.setThirdPaymentStatus(activity, true);
            }
        });
    }

    /**
     * 开始充值
     *
     * @param activity     activity
     * @param purchaseInfo 支付信息
     * @param callback     回调
     */
    @Override
    public void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "purchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        startPurchase(activity, purchaseInfo);
        cachePurchaseBundle(activity, purchaseInfo);

        PlatformInfo.Platform platform = SDKInformation.getInstance().getPublishPlatform();
        // This reads whatever status the dao holds at this moment, as written by a completed
        // startPurchase callback.
        boolean directEnabled = purchaseDao.getThirdPaymentStatus(activity);
        boolean isCrimea = false;
        // isCrimea becomes true when the app language string contains "ru". If reading the
        // language throws, it stays false.
        try {
            final String appLanuage = AppUtils.getAppLanguage(activity);
            isCrimea = appLanuage.contains("ru");
        } catch (Exception e) {

        }
        boolean hasPurchasePlatform = purchasePlatforms.contains(platform);
        // Example: with language "en", no direct platform, directEnabled false and the platform in
        // purchasePlatforms, the store flow opens. With directEnabled true, or any language
        // containing "ru", the web page is used instead.
        if ((isDirectPlatform(purchaseInfo) || (!directEnabled && hasPurchasePlatform)) && !isCrimea) {
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google");
            openPurchase(activity, purchaseInfo);
        } else {
            LogHelper.i("GlobalPurchaseBusiImpl", "purchase publishPlatform:" + platform.publishPlatform());
            startPurchaseWithCallback(activity, purchaseInfo, callback);
        }
    }

    @Override
    public void startPurchaseWithCallback(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "showChooseRechargeModeDialog activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        // A retry is registered with the error code and localized close message before the web
        // purchase page is opened.
        showWebViewAndRetry(purchaseInfo, 20070, ResourceUtils.getString(activity, "r1_thrid_payment_close"), callback);
        GlobalWebViewUtil.openPurchase(activity, purchaseInfo);
    }

    @Override
    public void requestOrder(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext, PurchaseListener<OrderInfo> listener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext + " listener=" + listener);
        // The listener is wrapped so that the order result comes back through OrderIdCallback
        // together with purchaseInfo and productDetails.
        orderInfoProvider.submitPurchase(activity, purchaseInfo, productDetails, ext, new OrderIdCallback(purchaseInfo, productDetails, listener));
    }

    @Override
    public void requestDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext, PurchaseListener<PurchaseResult> listener) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "deliver activity=" + activity + " purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData + " ext=" + ext + " listener=" + listener);
        orderInfoProvider.deliverPurchase(activity, purchaseInfo, storePurchaseData, ext, new PurchaseDataCallback(listener));
    }

    @Override
    public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getDeliverParams orderInfo=" + orderInfo + " storePurchaseData=" + storePurchaseData);
        // Defaults are filled before conversion, so the converted purchaseInfo has any missing
        // order fields set. Extras are passed as null, so none are merged.
        PurchaseUtils.fillOrderInfoDefaults(orderInfo);
        PurchaseInfo purchaseInfo = convertOrderInfo(orderInfo);

        return getDeliverParams(purchaseInfo, storePurchaseData,null);
    }

    @Override
    public String getChannelName() {
        LogHelper.d("GlobalPurchaseBusinessImpl", "getPurchaseViewClassPath");

        // The returned value is a fully qualified class name for the channel's purchase view.
        return "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
    }
}
