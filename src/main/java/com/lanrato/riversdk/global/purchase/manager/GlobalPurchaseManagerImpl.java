/*
 * Runs the overseas in-app purchase flow, from store checkout to server delivery. purchase() opens
 * a web payment selection page or a native purchase view, depending on a stored third-party
 * payment flag and the configured publish platform, and refreshes that flag in the background. The
 * order-id helpers and the deliver helpers send MD5-signed POST requests for Google Play or One
 * Store. The order id goes out before a store payment, and the store's developer payload comes
 * back as "orderId" at delivery. The Google Play pre-registration helpers keep their progress in
 * flags stored in GlobalPurchaseDao, so a finished step is skipped on later launches.
 */
package com.lanrato.riversdk.global.purchase.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.MD5Util;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.constant.SDKConstant;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.manager.PurchaseManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;
import com.lanrato.riversdk.global.purchase.dao.GlobalPurchaseDao;
import com.lanrato.riversdk.global.purchase.presenter.GlobalPurchasePresenterImpl;
import com.lanrato.riversdk.global.utils.BusinessCallUtil;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 海外支付流程业务处理
 *
 */

public class GlobalPurchaseManagerImpl extends PurchaseManager {

    /**
     * Log tag used by every log call in this class.
     */
    public static final String TAG = "GlobalPurchaseManagerImpl";

    /**
     * 支付
     *
     *
     * @param activity
     * @param purchaseInfo
     *            商品信息
     * @param callback
     */
    public static void purchase(final Activity activity, final PurchaseInfo purchaseInfo, final SDKCallback callback) {
        // The null check only protects this log line; the calls below dereference purchaseInfo, so
        // it must be non-null.
        LogHelper.i(TAG, "purchase info = " + (purchaseInfo == null ? "null" : purchaseInfo.toString()));
        // Stores the purchase through the inherited PurchaseManager helper before either branch
        // runs.
        savePurchaseInfo(activity, purchaseInfo);
        PurchaseDao purchaseDao = GlobalPurchaseDao.getInstance();
        String publishPlatform = SDKInformation.getInstance().getMetaDataBundle().getStringData("RiverSDK.PublishPlatform");
        // The flag read here was written by an earlier getThirdPaymentStatus request, so this
        // purchase is routed by the previous result and not by the refresh started below.
        boolean currentStatus = purchaseDao.getThridPaymentStatus(activity);
        // The web page opens when the stored flag is true or the publish platform is not in
        // SDKConstant.publishPlatformList. For example, a false flag with a listed platform takes
        // the else branch and opens the native purchase view.
        if (currentStatus || !SDKConstant.publishPlatformList.contains(publishPlatform)) {
            LogHelper.i(TAG, "sqSDKInAppPurchase googlePlay:" + publishPlatform);
            showChooseRechargeModeDialog(activity, purchaseInfo, callback);
            // Refreshed after the page is opened, so a changed status only affects the next
            // purchase.
            getThirdPaymentStatus(activity, purchaseInfo);  //更新充值支持状态
        } else {
            // Both branches refresh the flag, so each purchase updates the routing for the one
            // after it.
            getThirdPaymentStatus(activity, purchaseInfo);
            openPurchaseActivity(activity, purchaseInfo);
        }
    }

    /**
     * Registers the WEBVIEW view callback before opening the page, so it is in place when the page
     * is dismissed.
     */
    private static void showChooseRechargeModeDialog(final Activity activity, PurchaseInfo purchaseInfo,  final SDKCallback callback) {
        LogHelper.i(TAG, "showChooseRechargeModeDialog");
        SDKCallbackInstance.getInstance().setCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, new ShowViewCallback() {
                @Override
                public void onViewShow() {
                }

                @Override
                public void onViewDismiss() {
                    // The message text comes from the string resource looked up by name at
                    // runtime.
                    String msg = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"));
                    errorCallback(10007, msg, callback);
                }
            });
        GlobalWebViewUtil.openSelectPaymentWebView(activity, purchaseInfo);
    }

    /**
     * Makes an asynchronous request and keeps only its outcome: success stores true, while error
     * or failure stores false. Nothing is reported to the caller, and the only effect is the flag
     * that purchase() reads next time.
     */
    public static void getThirdPaymentStatus(final Activity activity, PurchaseInfo purchaseInfo) {
        BusinessCallUtil.doGetThirdPaymentStatus(activity, purchaseInfo.getServerId(),
            purchaseInfo.getProductId(),
            purchaseInfo.getRoleId(),
            purchaseInfo.getRoleName(),
            purchaseInfo.getRoleLevel(),new ResultCallback<JSONObject>() {
                @Override
                public void onError(int errorCode, String msg) {
                    GlobalPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
                }
                @Override
                public void onSuccess(int resultCode, JSONObject resultObj) {
                    GlobalPurchaseDao.getInstance().setThridPaymentStatus(activity, true);
                }
                @Override
                public void onFailure(int errorCode, String error) {
                    GlobalPurchaseDao.getInstance().setThridPaymentStatus(activity, false);
                }
            });
    }

    /**
     * The view is given as a class-name string to the inherited openPurchase, so renaming or
     * moving that class breaks this path without a compile error.
     */
    public static void openPurchaseActivity(final Activity activity, PurchaseInfo purchaseInfo){
        String iviewClassPath = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
        openPurchase(activity, iviewClassPath, purchaseInfo);
    }

    /**
     * 请求游戏服务器，获取RiverSDK的orderId
     *
     * @param activity
     * @param purchaseInfo
     * @param productDetails
     * @param resultCallback
     */
    public static void getSDKOrderIdForOneStore(final Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, final ResultCallback<String> resultCallback){
        // productDetails is dereferenced here and below, so it must be non-null.
        LogHelper.d(TAG,"getSDKOrderIdForOneStore productDetail:"+productDetails.toString());
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String mNow = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");//游戏密钥
        String loginAcount = UserInformation.getInstance().getLoginAccount();//登录成功后返回的sdk中心的用户ID
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//产品ID
        String mAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");

        // The fields are joined without separators in a fixed order, and the server must rebuild
        // the same string to check the sign. The timestamp in the text is the same mNow sent as
        // "timeStamp". A null field becomes the text "null" in Java string concatenation.
        String text = secretKey + productId + purchaseInfo.getServerId() + loginAcount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency + mNow;
        String sign = MD5Util.getMd5(text);

        // These extras are merged last by requestServerGetOrderId, so they overwrite base body
        // keys of the same name. The One Store request also sends "appId".
        Bundle extras = new Bundle();
        extras.putString("sign",sign);
        extras.putString("timeStamp",mNow);
        extras.putString("appId",mAppId);
        // One Store order endpoint on the store host.
        String url = GlobalUrlConstant.getStoreHost()+ "one_store/submit";
        requestServerGetOrderId(activity, url, extras, purchaseInfo, productDetails, resultCallback);
    }

    /**
     * 请求游戏服务器，获取RiverSDK的orderId
     *
     * @param activity
     * @param purchaseInfo
     * @param productDetails
     * @param resultCallback
     */
    public static void getSDKOrderId(final Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, final ResultCallback<String> resultCallback){
        // Uses the same sign formula as the One Store variant, but sends no appId and posts to the
        // Google Play endpoint.
        LogHelper.d(TAG,"getOrderId productDetails:"+productDetails);
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String mNow = CommonUtils.getSystemTimeMillis();
        String secretKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");//游戏密钥
        String loginAcount = UserInformation.getInstance().getLoginAccount();//登录成功后返回的sdk中心的用户ID
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//产品标识符

        // The sign text has the same order as in getSDKOrderIdForOneStore, so a change to one
        // formula must match what each server endpoint expects.
        String text = secretKey + productId + purchaseInfo.getServerId() + loginAcount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + localMoney + localCurrency + mNow;
        String sign = MD5Util.getMd5(text);

        Bundle extras = new Bundle();
        extras.putString("timeStamp",mNow);
        extras.putString("sign",sign);
        String url = GlobalUrlConstant.getStoreHost()+ "google_play/submit";
        requestServerGetOrderId(activity, url, extras, purchaseInfo, productDetails, resultCallback);
    }


    /**
     * Does nothing when the pre-register product id resource is empty, or when the reward flag was
     * already stored. Otherwise it asks the presenter to claim the reward. Only onSuccess stores
     * the flag, so a failure, error or cancel leaves it unset and a later call tries again.
     */
    public static void getGooglePreRegisterRewardIfNeed(final Activity activity, String serverId, String roleId, String roleName) {
        String productId = activity.getString(ResourceUtils.getStringId(activity,"gp_pre_register_product_id"));
        if (!TextUtils.isEmpty(productId)) {
            boolean isGetPreRegisterReward = GlobalPurchaseDao.getInstance().isGetPreRegisterReward(activity);
            if (isGetPreRegisterReward) {
                LogHelper.i(TAG, "you had get the pre-register reward. id=" + productId);
            } else {
                // Built from the caller's server and role values and the pre-register product id.
                PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverId, productId, "", "", "1");
                RiverDataMonitor.getInstance().setPurchaseInfo(purchaseInfo);
                String gpApkKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
                // The Google Play store is set with the configured API key before the presenter
                // request is made.
                PlatformInfo.setGooglePlayStore(gpApkKey);
                GlobalPurchasePresenterImpl presenter = new GlobalPurchasePresenterImpl();
                presenter.getPreRegisterReward(activity, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo, new PurchaseListener<Bundle>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // The purchase-fail event gets errorCode as an Integer, while the custom
                        // event below gets it as a String.
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", errorCode);
                        map.put("msg", msg);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(map);

                        String errorMsg = "[ code = " + errorCode + " ] " + msg;
                        LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + errorMsg);

                        // The capacity of 2 matches the two entries put into this map.
                        Map<String, Object> typeMap = new HashMap<>(2);
                        typeMap.put("errorCode", String.valueOf(errorCode));
                        typeMap.put("msg", msg);
                        RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "get_reward_fail", typeMap);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "getPreRegisterReward onCancel");
                    }

                    @Override
                    public void onError(int errorCode, String msg, Map<String, Object> obj) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", errorCode);
                        map.put("msg", msg);
                        // HashMap.putAll throws on a null map, so obj must be non-null. Keys in
                        // obj named "errorCode" or "msg" overwrite the two put above.
                        map.putAll(obj);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(map);

                        String errorMsg = "[ code = " + errorCode + " ] " + msg;
                        LogHelper.w(TAG, "getPreRegisterReward onError msg = " + errorMsg);

                        Map<String, Object> typeMap = new HashMap<>(2);
                        typeMap.put("errorCode", String.valueOf(errorCode));
                        typeMap.put("msg", msg);
                        RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "get_reward_fail", typeMap);
                    }

                    @Override
                    public void onSuccess(Bundle params) {
                        LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                        // Storing the flag makes the isGetPreRegisterReward check skip every later
                        // call.
                        GlobalPurchaseDao.getInstance().setGetPreRegisterReward(activity);
                        // Tracked with the same event name as the failure paths, but with
                        // "get_reward_success" and no extra data.
                        RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "get_reward_success", "");
                    }
                });
            }
        }
    }

    /**
     * Checks once whether the user came from Google Play pre-registration and, on success, stores
     * that as a persistent flag. Later calls stop at the isFromPreRegister check.
     */
    public static void checkUserFromGooglePreRegister(Context context) {
        LogHelper.i(TAG, "checkUserFromGooglePreRegister");
        // The application context is held in the asynchronous callback, so it keeps no reference
        // to a shorter-lived context such as an Activity.
        final Context applicationContext=context.getApplicationContext();
        String productId = applicationContext.getString(ResourceUtils.getStringId(applicationContext,"gp_pre_register_product_id"));
        if (!TextUtils.isEmpty(productId)) {
            boolean isFromPreRegister = GlobalPurchaseDao.getInstance().isFromPreRegister(applicationContext);
            if (!isFromPreRegister) {
                // Only the product id is set, since this check needs nothing about role or server.
                PurchaseInfo purchaseInfo = new PurchaseInfo();
                purchaseInfo.setProductId(productId);
                String gpApkKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("GOOGLE_API_KEY");
                PlatformInfo.setGooglePlayStore(gpApkKey);
                GlobalPurchasePresenterImpl presenter = new GlobalPurchasePresenterImpl();
                presenter.checkUserFromPreRegister(applicationContext, PlatformInfo.Platform.GOOGLEPLAY, purchaseInfo, new PurchaseListener<Bundle>() {
                    @Override
                    public void onFailure(int errorCode, String msg) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", errorCode);
                        map.put("msg", msg);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(map);

                        // msg is reassigned only to build the log text; the tracked map already
                        // holds the original message.
                        msg = "[ code = " + errorCode + " ] " + msg;
                        LogHelper.w(TAG, "checkUserFromGooglePreRegister onFailure msg = " + msg);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(TAG, "checkUserFromGooglePreRegister onCancel");
                    }

                    @Override
                    public void onError(int errorCode, String msg, Map<String, Object> obj) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("errorCode", errorCode);
                        map.put("msg", msg);
                        // As in the reward flow, obj must be non-null, and its keys overwrite
                        // errorCode and msg.
                        map.putAll(obj);
                        RiverDataMonitor.getInstance().trackPurchaseFailEvent(map);

                        msg = "[ code = " + errorCode + " ] " + msg;
                        LogHelper.w(TAG, "checkUserFromGooglePreRegister onFailure msg = " + msg);
                    }

                    @Override
                    public void onSuccess(Bundle params) {
                        LogHelper.i(TAG, "checkUserFromGooglePreRegister onSuccess");
                        // The flag is checked again because it may have been stored while the
                        // request was in flight, so the from_pre_register event is not tracked a
                        // second time. Setting the flag afterwards is harmless when it is already
                        // set.
                        if (!GlobalPurchaseDao.getInstance().isFromPreRegister(applicationContext)) {
                            RiverDataMonitor.getInstance().trackEvent("custom_pre_register_reward", "from_pre_register", "");
                        }
                        GlobalPurchaseDao.getInstance().setFromPreRegister(applicationContext);
                    }
                });
            }
        }
    }

    // 请求－游戏服务器获取Riversdk－OrderId
    private static void requestServerGetOrderId(final Activity activity, final String url, final Bundle extras, final PurchaseInfo purchaseInfo,
                                                PurchaseProductDetails productDetails, final ResultCallback<String> callback) {
        // Builds the order body from the purchase, the logged-in user and the SDK config, then
        // merges the caller's extras on top. In the reply, result 1 gives onSuccess(1,
        // data.orderId); any other result, including a missing one that optInt reads as 0, gives
        // onFailure(0, msg). A transport error gives onError(10001, text). For example,
        // {"result":1,"data":{"orderId":"A1"}} yields onSuccess(1, "A1").
        LogHelper.d(TAG,  "requestServerGetOrderId url:"+url);
        LogHelper.d(TAG,  "requestServerGetOrderId productDetail:"+productDetails.toString());
        String localCurrency = productDetails.getCurrencyCode();
        String localMoney = productDetails.getPriceMicros();
        String userId = UserInformation.getInstance().getUserId();//外部ID
        String loginAccount = UserInformation.getInstance().getLoginAccount();//登录成功后返回的sdk中心的用户ID
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//产品ID
        String gameCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");//游戏编码

        Bundle intData = new Bundle();
        intData.putString("productId",purchaseInfo.getProductId());
        intData.putString("serverId",purchaseInfo.getServerId());
        intData.putString("roleId",purchaseInfo.getRoleId());
        intData.putString("roleName",purchaseInfo.getRoleName());
        intData.putString("roleLevel",purchaseInfo.getRoleLevel());
        intData.putString("cpOrderId",purchaseInfo.getCpOrderId());
        intData.putString("remark",purchaseInfo.getRemark());
        intData.putString("loginAccount",loginAccount);
        intData.putString("userId",userId);
        intData.putString("localMoney",localMoney);
        intData.putString("localCurrency",localCurrency);
        // "gameId" carries the config PRODUCTID, while "productId" above carries the purchase's
        // own product id. The two are different identifiers.
        intData.putString("gameId",productId);
        intData.putString("gameCode",gameCode);
        // Bundle.putAll overwrites existing keys, so the sign, timeStamp and appId extras win over
        // any base key of the same name.
        if (extras != null) {
            intData.putAll(extras);
        }
        RequestEntity params = new RequestEntity(intData);
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                if (paramObject != null) {
                    int retCode = paramObject.optInt("result");
                    // optString returns an empty string when "msg" is absent, so onFailure may get
                    // "".
                    String msg = paramObject.optString("msg");
                    if (retCode == 1) {
                        JSONObject jsonData = paramObject.optJSONObject("data");
                        callback.onSuccess(1, jsonData.optString("orderId"));
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
            @Override
            public void callbackError(String paramString) {
                callback.onError(10001, paramString);
            }
        });
    }

    /**
     * Builds the Google Play delivery body, including role fields when purchaseInfo is non-null,
     * and posts it through requestServerDeliver.
     */
    public static void deliverForGooglePlay(final Activity activity, final PurchaseInfo purchaseInfo, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback){
        LogHelper.d(TAG, "requestServerDeliver purchase:"+purchaseData);
        requestServerDeliver(activity, getDeliverParamsForGooglePlay(purchaseInfo, purchaseData), purchaseData, callback);
    }

    /**
     * One Store delivery has no PurchaseInfo, so no user or role fields are sent.
     */
    public static void deliverForOneStore(Activity activity, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback){
        LogHelper.d(TAG, "requestServerDeliverForOne purchaseData:"+purchaseData);
        requestServerDeliver(activity, getDeliverParamsForOneStore(purchaseData), purchaseData, callback);
    }

    /**
     * 服务器发货
     *
     * @param params
     */
    private static void requestServerDeliver(Activity activity, RequestEntity params, final StorePurchaseData purchaseData, final ResultCallback<StorePurchaseData> callback) {
        LogHelper.d(TAG, "requestServerDeliver purchaseData:"+purchaseData);
        // Every delivery sent from here is marked retry "0".
        params.put("retry", "0");
        // The target URL travels inside the params built by getDeliverParams and is removed here,
        // so it is used as the request address and not sent as a body field.
        String url = params.remove("url");
        DoRequestUtil.getInstance().doPostRequest(activity, url, params, false, new NetCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                if (paramObject != null) {
                    // The same rule as the order request applies: only result 1 counts as
                    // delivered, and a missing result reads as 0.
                    int retCode = paramObject.optInt("result");
                    String msg = paramObject.optString("msg");
                    if (retCode == 1) {
                        // Hands the caller the same purchaseData it passed in, not data from the
                        // reply.
                        callback.onSuccess(1, purchaseData);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }

            @Override
            public void callbackError(String paramString) {
                if(null!=callback){
                    callback.onError(10001, paramString);
                }
            }
        });
    }

    /**
     * google play发货参数
     *
     * @param purchaseInfo
     * @param purchaseData
     * @return
     */
    public static RequestEntity getDeliverParamsForGooglePlay(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData){
        // Google Play delivery endpoint; the sign covers the key read from SECRETKEY, the raw
        // purchase data, the store signature, the developer payload and the timestamp, joined
        // without separators.
        String url = GlobalUrlConstant.getStoreHost()+"google_play/callback";
        // The same timestamp string goes into both the sign text and the "timeStamp" field, so the
        // server can rebuild the sign.
        String regMapStr = CommonUtils.getSystemTimeMillis();
        String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");//游戏密钥
        String loginAcount = UserInformation.getInstance().getLoginAccount();//登录成功后返回的sdk中心的用户ID

        String text = secrectKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + regMapStr;
        String sign = MD5Util.getMd5(text);

        Bundle extras = new Bundle();
        extras.putString("timeStamp", regMapStr);
        extras.putString("sign", sign);
        extras.putString("purchaseData", purchaseData.getOriginPurchaseData());//购买信息原始串
        extras.putString("dataSignature",  purchaseData.getSignature());//支付签名数据
        // The developer payload is sent as "orderId", so it must hold the order id obtained before
        // the store purchase.
        extras.putString("orderId", purchaseData.getDeveloperPayload());//RiverSDK的orderId
        extras.putString("loginAccount", loginAcount);//RiverSDK的账号
        // The role and user fields are optional and are left out of the sign, so the sign stays
        // the same with or without purchaseInfo.
        if(purchaseInfo!=null) {
            String userId = UserInformation.getInstance().getUserId();//账号ID
            extras.putString("isReward", purchaseInfo.isReward());
            extras.putString("userId", userId);
            extras.putString("serverId", purchaseInfo.getServerId());
            extras.putString("roleName", purchaseInfo.getRoleName());
            extras.putString("roleId", purchaseInfo.getRoleId());
        }
        return getDeliverParams(url, extras, purchaseData);
    }

    /**
     * one store 发货参数
     *
     * @param purchaseData
     * @return
     */
    public static RequestEntity getDeliverParamsForOneStore(StorePurchaseData purchaseData){
        // One Store delivery uses the newer callback path on the store host, with the same sign
        // formula as Google Play plus the configured appId.
        String url = GlobalUrlConstant.getStoreHost()+"one_store/callback_v5";
        String regMapStr = CommonUtils.getSystemTimeMillis();
        String secrectKey = SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String mAppId = SDKInformation.getInstance().getSdkConfigMap().getStringData("ONESTORE_APPID");
        //txid+dataSignature+orderId为支付成功后One Store返回的数据
        String text = secrectKey +purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + regMapStr;
        // The sign input has the same field order as the Google Play delivery.
        String sign =  MD5Util.getMd5(text);

        Bundle extras = new Bundle();
        extras.putString("timeStamp",regMapStr);
        extras.putString("sign",sign);
        extras.putString("appId",mAppId);
        // The raw purchase data is sent under the key "txid" here, while Google Play uses
        // "purchaseData".
        extras.putString("txid", purchaseData.getOriginPurchaseData());//购买信息原始串
        extras.putString("dataSignature", purchaseData.getSignature());//支付签名数据
        extras.putString("orderId", purchaseData.getDeveloperPayload());//RiverSDK的orderId
        return getDeliverParams(url, extras, purchaseData);
    }


    /**
     * Builds the delivery body for both stores: base keys gameId, productId from the store
     * purchase, gameCode and url, then the store-specific extras. Because extras are merged last,
     * an extra with the same key replaces the base value.
     */
    private static RequestEntity getDeliverParams(String url, Bundle extras, final StorePurchaseData purchaseData) {
        //获取基本参数
        SDKInformation.getInstance().getSdkConfigMap().getStringData("SECRETKEY");
        String productId = SDKInformation.getInstance().getSdkConfigMap().getStringData("PRODUCTID");//产品ID
        String productCode = SDKInformation.getInstance().getSdkConfigMap().getStringData("GAMECODE");//产品编码

        Bundle intData = new Bundle();
        intData.putString("gameId",productId);
        // The product id comes from the store purchase data, not from PurchaseInfo, so it reflects
        // what the store reported.
        intData.putString("productId",purchaseData.getProductId());
        intData.putString("gameCode",productCode);
        // Kept only so requestServerDeliver can take it back out as the request URL.
        intData.putString("url", url);
        if (extras != null) {
            intData.putAll(extras);
        }
        RequestEntity requestParams = new RequestEntity(intData);
        return requestParams;
    }
}
