/*
 * Starts a store purchase and supports its surrounding flow. openPurchase picks Google Play or
 * OneStore from the app's meta-data and pushes that store's keys from the SDK config into
 * PlatformInfo. It then launches GooglePlayV3Activity with the platform, view class path and
 * purchase data as extras. savePurchaseInfo persists the chosen product and role fields through
 * PurchaseDao. setWebviewCallback holds back an error report until a web view closes, and
 * errorCallback packs a status code and optional message into the SDK callback map.
 */
package com.lanrato.riversdk.core.purchase.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 付款管理类
 */
public class PurchaseManager {
    public static final String TAG = "PurchaseManager";

    //启动付款界面
    public static void openPurchase(final Activity activity, String viewClassPath, PurchaseInfo purchaseInfo) {
        if (StringVerifyUtil.isEmpty(viewClassPath)) {
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }
        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }

        // Only the exact value "oneStore" selects OneStore; any other value, including a missing
        // one, falls through to Google Play.
        String store = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.Store");
        PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        if ("oneStore".equals(store)) {
            String oneStoreAPIKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_API_KEY");
            String oneStoreID = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");
            // PlatformInfo is configured here, before the activity check, so the store keys are
            // set even when no screen ends up being launched.
            PlatformInfo.setOneStore(oneStoreID, oneStoreAPIKey);
            platform = PlatformInfo.Platform.ONESTORE;
        } else {
            String googleApiKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGooglePlayStore(googleApiKey);
            platform = PlatformInfo.Platform.GOOGLEPLAY;
        }

        if (!CommonUtils.isValidActivity(activity)) return;
        Intent purchaseIntent = new Intent(activity, GooglePlayV3Activity.class);
        // These extra keys match the ones PurchasePresenter.startPurchase reads back from its
        // bundle; renaming a key on one side makes that lookup return null.
        purchaseIntent.putExtra("PURCHASE_PLATFORM", platform);
        purchaseIntent.putExtra("IVIEW_CLASS_PATH", viewClassPath);
        purchaseIntent.putExtra("PURCHASEINFO", purchaseInfo);
        activity.startActivity(purchaseIntent);
    }

    //从内部SDK到谷歌界面发起之前先存是哪个商品点的购买
    public static void savePurchaseInfo(Activity activity, PurchaseInfo purchaseInfo) {
        PurchaseDao purchaseDao = new PurchaseDao();
        Bundle mBundle = new Bundle();
        // purchaseInfo must be non-null because its getters are called directly; PurchaseDao is
        // given the application context rather than the activity itself.
        mBundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        mBundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        mBundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        mBundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        mBundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        mBundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        mBundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        mBundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());
        purchaseDao.setBundle(activity.getApplicationContext(), mBundle);
    }

    /**
     * 处理webview的回调
     */
    protected static void setWebviewCallback(final int statusCode, final String msg, final SDKCallback callback) {
        // The status is not reported now: it is held in this callback and delivered through
        // errorCallback only when the WEBVIEW view is dismissed.
        ShowViewCallback showViewCallback = new ShowViewCallback() {

            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
                errorCallback(statusCode, msg, callback);
            }
        };
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * A null callback drops the report, and an empty msg gives an empty map rather than a "msg"
     * entry.
     */
    protected static void errorCallback(int statusCode, String msg, SDKCallback callback) {
        if (callback != null) {
            Map<String, String> info = new HashMap<>();
            if (StringVerifyUtil.isNotEmpty(msg)) {
                info.put("msg", msg);
            }
            callback.onResult(statusCode, info);
        }
    }
}
