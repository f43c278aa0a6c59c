/*
 * Routes each purchase step for the GOOGLEPLAY and ONESTORE platforms to the matching static call
 * on GlobalPurchaseManagerImpl. It then turns the ResultCallback answers into PurchaseListener
 * answers. getSDKOrderId, deliver and getDeliverParams each choose their path from the platform
 * carried by the product details or the store purchase data, so that field alone decides which
 * manager method runs. A success payload is reduced to an OrderInfo or a DeliverInfo. Failures
 * pass through with their code and message, and errors are forwarded with an empty extra map.
 */
package com.lanrato.riversdk.global.purchase.presenter;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.presenter.PurchasePresenter;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.purchase.dao.GlobalPurchaseDao;
import com.lanrato.riversdk.global.purchase.manager.GlobalPurchaseManagerImpl;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Google Play、OneStore 渠道 购买、发货的请求 实现类
 */
public class GlobalPurchasePresenterImpl extends PurchasePresenter {

    public static final String TAG = "GlobalPurchasePresenterImpl";

    public GlobalPurchasePresenterImpl() {
        // Puts GlobalPurchaseDao.getInstance() into the purchaseDao field inherited from
        // PurchasePresenter; no method in this class reads that field itself.
        purchaseDao = GlobalPurchaseDao.getInstance();
    }

    @Override
    public void contactCS(Activity activity) {
        // Customer service is the FAQ page: the URL is built for WebType.FAQ with no extra
        // parameters (null) and handed to GlobalWebViewUtil.openBrowser.
        String faqUrl = GlobalWebViewUtil.getUrl(activity, WebViewUtil.WebType.FAQ, null);
        GlobalWebViewUtil.openBrowser(activity, faqUrl);
    }

    @Override
    public void getSDKOrderId(Activity activity, final PurchaseInfo purchaseInfo, final PurchaseProductDetails productDetails,
                              final PurchaseListener<OrderInfo> listener) {
        // Dispatch is by the platform on productDetails; a platform that is neither GOOGLEPLAY nor
        // ONESTORE matches no branch, so the listener receives no callback at all.
        if (productDetails.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            getSDKOrderIdForGooglePlay(activity, purchaseInfo, productDetails, listener);
        } else if (productDetails.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            getSDKOrderIdForOneStore(activity, purchaseInfo, productDetails, listener);
        }
    }

    private void getSDKOrderIdForGooglePlay(Activity activity, final PurchaseInfo purchaseInfo,
                                            final PurchaseProductDetails productDetails,
                                            final PurchaseListener<OrderInfo> listener) {
        // The Google Play path builds its OrderInfo with the inherited buildOrderInfo, which
        // receives the order id together with both the purchase info and the product details.
        GlobalPurchaseManagerImpl.getSDKOrderId(activity, purchaseInfo, productDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int code, String sdkOrderId) {
                OrderInfo orderInfo = buildOrderInfo(sdkOrderId, purchaseInfo, productDetails);
                listener.onSuccess(orderInfo);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                listener.onFailure(code, errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                // The manager callback supplies only a code and a message, so the listener's error
                // gets an empty map as its extra data.
                Map<String,String> extendMap = new HashMap<>();
                listener.onError(code, errorMsg, extendMap);
            }
        });
    }

    private void getSDKOrderIdForOneStore(Activity activity, final PurchaseInfo purchaseInfo,
                                          final PurchaseProductDetails productDetails,
                                          final PurchaseListener<OrderInfo> listener) {
        GlobalPurchaseManagerImpl.getSDKOrderIdForOneStore(activity, purchaseInfo, productDetails, new ResultCallback<String>() {
            @Override
            public void onSuccess(int returnCode, String sdkOrderID) {
                // The OneStore path fills only the order id and the product id, and takes the
                // product id from purchaseInfo rather than from productDetails.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.setOrderId(sdkOrderID);
                orderInfo.setProductId(purchaseInfo.getProductId());
                listener.onSuccess(orderInfo);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                listener.onFailure(code, errorMsg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                Map<String,String> extendMap = new HashMap<>();
                listener.onError(code, errorMsg, extendMap);
            }
        });
    }

    @Override
    public void deliver(Activity activity, final PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData,
                        final PurchaseListener<DeliverInfo> listener) {
        // Same dispatch rule as getSDKOrderId, keyed on storePurchaseData's platform; any other
        // platform leaves the listener without a callback.
        if (storePurchaseData.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            deliverForGooglePlay(activity, purchaseInfo, storePurchaseData, listener);
        } else if (storePurchaseData.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            deliverForOneStore(activity, purchaseInfo, storePurchaseData, listener);
        }
    }

    private void deliverForGooglePlay(Activity activity, final PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData,
                                      final PurchaseListener<DeliverInfo> listener) {
        // purchaseInfo is handed to the manager on this path together with the store data.
        GlobalPurchaseManagerImpl.deliverForGooglePlay(activity, purchaseInfo, storePurchaseData, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData storePurchaseData) {
                DeliverInfo deliverInfo = new DeliverInfo();
                // The product id is read from the StorePurchaseData given back in the callback,
                // which shadows the method parameter of the same name.
                deliverInfo.setProductId(storePurchaseData.getProductId());
                listener.onSuccess(deliverInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                Map<String,String> extendMap = new HashMap<>();
                listener.onError(code, errorMsg, extendMap);
            }
        });
    }

    private void deliverForOneStore(Activity activity, PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData,
                                    final PurchaseListener<DeliverInfo> listener) {
        GlobalPurchaseManagerImpl.deliverForOneStore(activity, storePurchaseData, new ResultCallback<StorePurchaseData>() {
            @Override
            public void onSuccess(int code, StorePurchaseData storePurchaseData) {
                DeliverInfo deliverInfo = new DeliverInfo();
                // As on the Google Play path, DeliverInfo carries only the product id of the
                // StorePurchaseData returned by the manager.
                deliverInfo.setProductId(storePurchaseData.getProductId());
                listener.onSuccess(deliverInfo);
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }

            @Override
            public void onError(int code, String errorMsg) {
                Map<String,String> extendMap = new HashMap<>();
                listener.onError(code, errorMsg, extendMap);
            }
        });
    }

    @Override
    public Map<String, String> getDeliverParams(Context context, PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData) {
        Map<String, String> params;
        // Builds the delivery request parameters without sending them: Google Play uses
        // purchaseInfo and the store data, OneStore uses only the store data, and any other
        // platform gets a new RequestEntity instead of null.
        if (storePurchaseData.getPlatform() == PlatformInfo.Platform.GOOGLEPLAY) {
            params = GlobalPurchaseManagerImpl.getDeliverParamsForGooglePlay(purchaseInfo, storePurchaseData);
        } else if (storePurchaseData.getPlatform() == PlatformInfo.Platform.ONESTORE) {
            params = GlobalPurchaseManagerImpl.getDeliverParamsForOneStore(storePurchaseData);
        } else {
            params = new RequestEntity();
        }
        return params;
    }
}
