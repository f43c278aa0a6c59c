/*
 * Drives in-app purchases for several app stores. A purchase request is checked, given defaults
 * and its store's settings, then handed to GooglePlayV3Activity inside an Intent bundle; the store
 * calls themselves go through the PurchaseInstrumentation singleton. Unfinished purchases are
 * restored by querying the configured store's history, splitting the results between immediate
 * resupply and an OOAP filter chain, and marking acknowledged or consumed items through
 * ResupplyPlugin. startPurchaseActivity, checkPurchaseHistory and getStoreSkuDetails call
 * initPlatformConfig before reaching the store. Subclasses supply launchPurchase and may set
 * orderInfoProvider, and the two inner callbacks turn raw request results into OrderInfo and
 * PurchaseResult for a PurchaseListener.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.callbacks.PurchaseCallbacks;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.TaskExecutor;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.OnGameActionCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SDKInformation;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.purchase.ooap.OOAPManager;
import com.lanrato.riversdk.core.purchase.ooap.filter.OOAPHistoryFilterChainImpl;
import com.lanrato.riversdk.openlimited.OpenLimitedConfig;
import com.lanrato.riversdk.presenter.PurchasePresenter;
import com.lanrato.riversdk.purchase.listener.PurchaseListenerAdapter;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 内购相关的业务逻辑
 */
public abstract class BasePurchaseBusiness implements ServerAction, PurchaseCallbacks.Callback, PurchaseProvider {
    private static final String TAG = "BasePurchaseBusinessImp";
    /**
     * Public and mutable, so any code holding the class can add or remove stores from it at
     * runtime.
     */
    public static final Set<PlatformInfo.Platform> purchasePlatforms = new HashSet<>();
    /**
     * Stores whose purchase history checkPurchaseHistory will query; for a store outside this set
     * that method returns at once and never contacts the store.
     */
    private static final Set<PlatformInfo.Platform> historyPlatforms = new HashSet<>();
    static {
        purchasePlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);
        purchasePlatforms.add(PlatformInfo.Platform.ONESTORE);
        purchasePlatforms.add(PlatformInfo.Platform.HUAWEI);
        purchasePlatforms.add(PlatformInfo.Platform.DMM);

        historyPlatforms.add(PlatformInfo.Platform.ONESTORE);
        historyPlatforms.add(PlatformInfo.Platform.GOOGLEPLAY);
        historyPlatforms.add(PlatformInfo.Platform.SAMSUNG);
        historyPlatforms.add(PlatformInfo.Platform.AMAZON);
    }

    /**
     * Persists the cached purchase bundle and pre-register state through the DAO; each business
     * object has its own instance.
     */
    protected final PurchaseDao purchaseDao = new PurchaseDao();
    /**
     * Optional; when set, createOrder delegates order building to it, otherwise PurchaseUtils
     * builds the order.
     */
    protected BasePurchaseBusiness2 orderInfoProvider;

    /**
     * Tracks the show_iap_msg_succ event for the current user, role and server, always tagged as a
     * GOOGLEPLAY purchase; the extra params map is sent empty.
     */
    private void reportInAppMessageShown() {
        Map<String, Object> params = new HashMap<>();
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(PlatformInfo.Platform.GOOGLEPLAY);
        purchaseInfo.setRoleId(UserInfoStore.getInstance().getRoleId());
        purchaseInfo.setServerId(UserInfoStore.getInstance().getServerId());
        purchaseInfo.setUserId(UserInfoStore.getInstance().getUserId());
        purchaseInfo.setLoginAccount(UserInfoStore.getInstance().getLoginAccount());
        RiverDataMonitor.getInstance().trackPurchaseEvent("show_iap_msg_succ", purchaseInfo, params);
    }

    /**
     * Saves the fields needed to resume a purchase under PREF_ keys, writing through the
     * application context rather than the activity itself.
     */
    public void cachePurchaseBundle(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putString("PREF_PRODUCTID", purchaseInfo.getProductId());
        bundle.putString("PREF_SERVER_CODE", purchaseInfo.getServerId());
        bundle.putString("PREF_ROLE_ID", purchaseInfo.getRoleId());
        bundle.putString("PREF_ROLE_NAME", purchaseInfo.getRoleName());
        bundle.putString("PREF_ROLE_LEVEL", purchaseInfo.getRoleLevel());
        bundle.putString("PREF_CP_ORDERID", purchaseInfo.getCpOrderId());
        bundle.putString("PREF_REMARK", purchaseInfo.getRemark());
        bundle.putInt("PREF_PURCHASE_TYPE", purchaseInfo.getPurchaseType());

        Context context = activity.getApplicationContext();
        purchaseDao.setBundle(context, bundle);
    }

    /**
     * 注册webview关闭回调，关闭后再通知支付结果
     */
    protected void showWebViewAndRetry(final PurchaseInfo purchaseInfo,  final int code, final String message,
                                       SDKCallback2 sdkCallback) {
        // The purchase result is deferred: it is reported only when the web view is dismissed,
        // carrying the code and message captured here.
        ShowViewCallback showViewCallback = new ShowViewCallback() {
            @Override
            public void onViewShow() {
            }

            @Override
            public void onViewDismiss() {
                // purchaseInfo is null when this path is reached from callbackWithStatus.
                notifyPurchaseResult(purchaseInfo, code, message, null);
            }
        };
        SDKCallbackInstance.getInstance().registerCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW, showViewCallback);
    }

    /**
     * 判断是否为DMM、华为、三星或亚马逊平台
     */
    protected boolean isDirectPlatform(PurchaseInfo purchaseInfo) {
        // A null purchase info gives false; HUAWEI, DMM, SAMSUNG and AMAZON give true, and every
        // other platform falls out of the switch to false.
        if (purchaseInfo != null) {
            switch (purchaseInfo.getPlatform()) {
                case HUAWEI:
                case DMM:
                case SAMSUNG:
                case AMAZON:
                    return true;
            }
        }

        return false;
    }

    protected void callbackWithStatus(final int code, final String message, SDKCallback2 sdkCallback2) {
        // Passes no purchase info, so only the status code and message reach the result once the
        // web view closes.
        showWebViewAndRetry(null, code, message, sdkCallback2);
    }

    /**
     * 通知当前支付结果（成功 or 失败）
     */
    protected void notifyPurchaseResult(PurchaseInfo purchaseInfo, int code, String message, SDKCallback2 purchaseCallback2) {
        // The callback registered under PURCHASE is obtained through unregisterCallback and handed
        // to PurchasePresenter together with the code and message.
        PurchasePresenter.notifyResult(purchaseInfo, code, message, null,
                SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE));
    }

    /**
     * 按配置决定是否显示loading，并启动支付界面
     */
    public void startPurchaseWithLoading(final Activity activity, String viewClassPath, final PurchaseInfo purchaseInfo) {
        // Loading stays visible unless RiverSDK.PurchaseLoadingVisible is configured false; a
        // missing entry counts as true.
        boolean isLoadingVisible = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.PurchaseLoadingVisible", true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("PURCHASE_LOADING_VISIBLE", isLoadingVisible);
        startPurchaseActivity(activity, viewClassPath, purchaseInfo, bundle);
    }

    /**
     * 判断是否为Google平台且存在预注册商品
     */
    @Deprecated
    private boolean isPreRegisterPending(Context context) {
        // Only GOOGLEPLAY can have a pending pre-register product; for it the check is whether a
        // pre-register product ID is stored.
        final PlatformInfo.Platform store = SDKInformation.getInstance().getStore();
        //非google平台直接返回
        if (PlatformInfo.Platform.GOOGLEPLAY != store) {
            return false;
        }
        String preProductId = getPreRegisterProductId(context);
        return StringUtils.isNotEmpty(preProductId);
    }

    /**
     * 启动Google支付界面，进行支付
     * @param activity      宿主采用传入的Activity即可
     * @param viewClassPath 进行支付的实例类名
     * @param purchaseInfo  支付时采用的实例
     * @param bundle        支付时采用的扩展
     */
    public void startPurchaseActivity(Activity activity, String viewClassPath, PurchaseInfo purchaseInfo, Bundle bundle) {
        //业务参数检查
        if (StringUtils.isEmpty(viewClassPath)) {
            // An empty class path or a null purchase info only logs an error; no callback is
            // notified, so the caller sees nothing happen.
            LogHelper.e(TAG, "viewClassPath is empty!!!!");
            return;
        }

        if (purchaseInfo == null) {
            LogHelper.e(TAG, "purchaseInfo is null!!!!");
            return;
        }
        //赋值默认参数
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);

        // The platform read here picks which store settings initPlatformConfig loads before the
        // activity starts.
        final PlatformInfo.Platform platform = purchaseInfo.getPlatform();
        //填充平台配置
        initPlatformConfig(platform);
        // An invalid activity ends the call silently, after the store settings have already been
        // applied.
        if (CommonUtils.isValidActivity(activity)) {
            LogHelper.i(TAG, "startActivity GooglePlayV3Activity platform="+platform+" purchaseInfo=" + StringUtils.toLogString(purchaseInfo));
            Intent intent = new Intent(activity, GooglePlayV3Activity.class);
            // A null bundle is replaced so the extras can always be attached; a bundle passed in
            // is written into directly, so any PURCHASE_PLATFORM, IVIEW_CLASS_PATH or PURCHASEINFO
            // values it held are overwritten.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putSerializable("PURCHASE_PLATFORM", platform);
            bundle.putString("IVIEW_CLASS_PATH", viewClassPath);
            bundle.putSerializable("PURCHASEINFO", purchaseInfo);
            // Everything travels as one nested bundle under PURCHASE_EXPAND, so reading the values
            // back needs these same keys.
            intent.putExtra("PURCHASE_EXPAND", bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 开始支付
     */
    public void openPurchase(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d("BasePurchaseBusinessImpl", "openPurchaseActivity activity="+ activity +" purchaseInfo=" + purchaseInfo);
        // The value of getChannelName is used as the view class path handed to the purchase
        // activity.
        startPurchaseWithLoading(activity, getChannelName(), purchaseInfo);
    }

    /**
     * 重置支付管理器
     */
    public void resetPurchaseManager() {
        // Delegates to the shared PurchaseInstrumentation singleton.
        PurchaseInstrumentation.getInstance().cancel();
    }

    @Deprecated
    private void onPreRegisterRewarded(Context context) {
        // Clears both the purchase data stored by the DAO and the pre-purchase data held in
        // UserInfoStore.
        purchaseDao.clearPurchaseData(context);
        UserInfoStore.getInstance().clearPrePurchaseData();
    }

    /**
     * 展示应用内消息，成功后拉起游戏中的商店页面，且只在Google平台工作
     */
    public void showInAppMessages(final Activity activity) {
        LogHelper.d("BasePurchaseBusinessImpl", "showInAppMessages activity="+activity);
        PlatformInfo.Platform store = SDKInformation.getInstance().getStore();
        // Stores other than GOOGLEPLAY return here without any callback or log.
        if (PlatformInfo.Platform.GOOGLEPLAY != store) {
            return;
        }

        PurchaseInstrumentation.getInstance().checkShowInAppMessages(activity, PlatformInfo.Platform.GOOGLEPLAY, new PurchaseListener<EapInAppMsgsResult>() {
            @Override
            public void onSuccess(EapInAppMsgsResult res) {
                LogHelper.d(TAG, "result code:" + res.getCode());
                // Only result code 2 leads to tracking the event and opening the game store; any
                // other success code is just logged.
                if (res.getCode() == 2) {
                    reportInAppMessageShown();
                    openGameStore();
                }
            }

            @Override
            public void onError(int code, String message, Map<String, Object> params) {
                LogHelper.e(TAG, "showInAppMessages onError code:"+code+" msg:"+message);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.w(TAG, "showInAppMessages onFailure code:"+code+" msg:"+message);
            }

            @Override
            public void onCancel() {
                LogHelper.i(TAG, "showInAppMessages onCancel");
            }
        });
    }

    /**
     * 打开游戏内商城
     */
    private void openGameStore() {
        // Nothing happens unless the GAME_ACTION callback is an OnGameActionCallback; a null
        // callback also fails the instanceof test.
        SDKCallback2 sdkCallback2 = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.GAME_ACTION);
        if (sdkCallback2 instanceof OnGameActionCallback) {
            final OnGameActionCallback gameActionCallback = (OnGameActionCallback) sdkCallback2;
            // The game callback runs on TaskExecutor rather than on the thread that delivered the
            // in-app message result.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    gameActionCallback.onOpenGameStore();
                }
            });
        }
    }

    /**
     * 填充当前平台配置信息
     */
    private void initPlatformConfig(PlatformInfo.Platform platform) {
        // Every platform without its own case, GOOGLEPLAY included, takes the default branch and
        // sets the Google Play API key; writing default first still lets it match only unlisted
        // values.
        switch (platform) {
            default: {
                PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
            }
            case SAMSUNG: {
                // Sandbox mode comes from RiverSDK.Sandbox.Purchase and is false when the entry is
                // unset.
                boolean isSandbox = SDKInformation.getInstance().getDataBundle().getBoolData("RiverSDK.Sandbox.Purchase", false);
                PlatformInfo.setSamsungConfig(isSandbox);
                break;
            }
            case HUAWEI: {
                PlatformInfo.setHuaweiPayKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
                break;
            }
            case DMM: {
                PlatformInfo.enableDmm();
                break;
            }
            case ONESTORE: {
                // Both OneStore values come from the config map and are passed as app ID first,
                // then API key.
                String apiKey = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_API_KEY");
                String appId = SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID");
                PlatformInfo.setOneStoreConfig(appId, apiKey);
                break;
            }
            case AMAZON: {
                PlatformInfo.setAmazonConfig();
                break;
            }
        }
    }

    /**
     * 根据不同平台进行支付
     */
    public void startPurchase(final Activity activity, final PlatformInfo.Platform platform,
                               final PurchaseInfo purchaseInfo, final PurchaseListener<Bundle> callback) {
        // A fresh OpenLimitedConfig is passed only for an open-limited purchase; otherwise null
        // goes down to the purchase call.
        OpenLimitedConfig openLimitedConfig = null;
        if (purchaseInfo.isOpenLimited()) {
           openLimitedConfig = new OpenLimitedConfig();
        }
        // The business object itself is passed three times, as it implements ServerAction,
        // PurchaseCallbacks.Callback and PurchaseProvider; product cache settings are read from
        // the activity, and the outcome goes to callback.
        PurchaseInstrumentation.getInstance().purchase(activity, platform, purchaseInfo, this, this, openLimitedConfig, callback,
                                                    PurchaseUtils.getProductCacheSettings(activity), this);
    }

    /**
     * 查询平台的购买记录并进行补单
     */
    public void checkPurchaseHistory(final Context context, final RoleData roleData) {
        // The store comes from SDK configuration, not from a purchase, so history is always
        // checked for the configured store.
        final PlatformInfo.Platform platform = SDKInformation.getInstance().getStore();
        if (!historyPlatforms.contains(platform)) {
            return;
        }

        initPlatformConfig(platform);

        // Role and user fields are filled only when roleData is given; without it only the
        // platform is set, and roleData != null is later handed to ResupplyPlugin as a flag.
        final PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.setPlatform(platform);
        if (roleData != null) {
            purchaseInfo.setRoleId(roleData.getRoleId());
            purchaseInfo.setRoleLevel(roleData.getRoleLevel());
            purchaseInfo.setRoleName(roleData.getRoleName());
            purchaseInfo.setServerId(roleData.getServerId());

            purchaseInfo.setUserId(UserInfoStore.getInstance().getUserId());
            purchaseInfo.setLoginAccount(UserInfoStore.getInstance().getLoginAccount());
        }

        // acknowledgeEnd and consumeEnd both read the list that queryPurchaseEnd caches, so they
        // depend on the query step having completed first.
        PurchaseListenerAdapter historyListener = new PurchaseListenerAdapter() {
            private static final String TAG = "CheckPurchaseHistory";
            // Set at the end of a successful queryPurchaseEnd; holds the full store list, filtered
            // and unfiltered entries alike.
            private List<StorePurchaseData> cachedPurchases;

            @Override
            public void queryPurchaseEnd(int code, String message, List<StorePurchaseData> storePurchaseDatas) {
                LogHelper.d(TAG, "queryPurchaseEnd code="+code + " msg="+message + " storePurchaseDatas="+ StringUtils.toLogString(storePurchaseDatas));

                OOAPHistoryFilterChainImpl filterChain = OOAPManager.INSTANCE.getFilterChain();
                // Code 1 means the query succeeded; any other code is reported to the filter chain
                // and nothing is resupplied or cached.
                if (code != 1) {
                    filterChain.onQueryError(code, message);
                    return;
                }

                // A null or empty list is reported as nothing found, and the cache stays unset.
                if (storePurchaseDatas == null || storePurchaseDatas.isEmpty()) {
                    //找不到待补单商品，不做处理
                    filterChain.notFoundPurchases();
                    return;
                }
                filterChain.onFoundPurchases(storePurchaseDatas, purchaseInfo);
                // filter returns the purchases the OOAP chain keeps; those go to the OOAP factory
                // below, while every other purchase is resupplied at once.
                List<StorePurchaseData> filterList = filterChain.filter(storePurchaseDatas);

                //需要立即补单的商品
                List<StorePurchaseData> needImmSupplys = new ArrayList<>();
                // Entries missing from filterList, compared with equals through indexOf, go to
                // immediate resupply. Example: the store returns A, B and C and the chain keeps B,
                // so A and C are added with addTaskBatch and B with addTaskBatchWithFactory.
                for (int i = 0; i < storePurchaseDatas.size(); i++) {
                    StorePurchaseData needImmSupply = storePurchaseDatas.get(i);
                    int index = filterList.indexOf(needImmSupply);
                    if (index == -1) {
                        //未被过滤的商品
                        needImmSupplys.add(needImmSupply);
                    }
                }

                //补单处理，第二个参数表示是否传入了roleData
                ResupplyPlugin.getInstance().addTaskBatch(needImmSupplys, roleData != null);

                // isAc repeats the roleData check, telling ResupplyPlugin whether role data was
                // supplied.
                boolean isAc = (roleData != null);
                ResupplyPlugin.getInstance().addTaskBatchWithFactory(filterList, isAc, OOAPManager.INSTANCE);

                cachedPurchases = storePurchaseDatas;
            }

            @Override
            public void acknowledgeEnd(int code, String message, List<StorePurchaseData> purchaseDatas, Map<StorePurchaseData, PurchaseResult2> errorMap) {
                LogHelper.d(TAG,"acknowledgeListEnd timestamp:" + CommonUtils.getCurrentTimestamp());
                // A failure code or an empty result leaves every consume status unchanged.
                if (code != 1 || purchaseDatas == null || purchaseDatas.isEmpty()) {
                    return;
                }

                List<StorePurchaseData> ackUpdateList = new ArrayList<>();
                // Only entries of the cached query result are updated, matched with contains
                // (equals); acknowledged items get consume status 1, the same value consumeEnd
                // writes.
                for (StorePurchaseData cachedPurchase : cachedPurchases) {
                    if (purchaseDatas.contains(cachedPurchase)) {
                        cachedPurchase.setConsumeStatus(1);
                        ackUpdateList.add(cachedPurchase);
                    }
                }

                ResupplyPlugin.getInstance().updateConsumeStatusBatch(ackUpdateList);
            }

            @Override
            public void consumeEnd(int code, String message, List<StorePurchaseData> purchaseDatas, Map<StorePurchaseData, PurchaseResult2> errorMap) {
                LogHelper.d(TAG,"consumeEnd code="+code + " msg="+message + " consumedList="+StringUtils.toLogString(purchaseDatas));
                if (code != 1 || purchaseDatas == null || purchaseDatas.isEmpty()) {
                    return;
                }

                // Same matching as acknowledgeEnd: cached entries found in purchaseDatas get
                // status 1 and are saved in one batch.
                List<StorePurchaseData> consumeUpdateList = new ArrayList<>();
                for (StorePurchaseData cachedPurchase : cachedPurchases) {
                    if (purchaseDatas.contains(cachedPurchase)) {
                        cachedPurchase.setConsumeStatus(1);
                        consumeUpdateList.add(cachedPurchase);
                    }
                }
                ResupplyPlugin.getInstance().updateConsumeStatusBatch(consumeUpdateList);
            }
        };

        // historyListener handles the query, acknowledge and consume steps; this second listener
        // only logs the overall outcome.
        PurchaseInstrumentation.getInstance().checkPurchaseHistory(context, purchaseInfo, platform, historyListener, new PurchaseListener<List<StorePurchaseData>>() {
            @Override
            public void onSuccess(List<StorePurchaseData> res) {
                LogHelper.d(TAG, "checkPurchaseHistory onSuccess res = " + StringUtils.toLogString(res));
            }

            @Override
            public void onError(int code, String message, Map<String, Object> params) {
                String errorMsg = "[ code = " + code + " ] " + message;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
            }

            @Override
            public void onFailure(int code, String message) {
                String errorMsg = "[ code = " + code + " ] " + message;
                LogHelper.w(TAG, "checkPurchaseHistory onFailure msg = " + errorMsg);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "checkPurchaseHistory onCancel");
            }
        });
    }

    @Deprecated
    private void handlePreRegister(Context context, List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("BasePurchaseBusinessImpl", "handlePreRegister context="+ context +" res=" + storePurchaseDatas);
        // Without a stored pre-register product ID nothing changes, not even the pre-register
        // flag.
        final String preProductId = getPreRegisterProductId(context);
        if (StringUtils.isEmpty(preProductId)) {
            LogHelper.i(TAG, "handlePreRegister preProductId is null!!!");
            return;
        }
        //没有补单数据
        if (!(storePurchaseDatas != null && !storePurchaseDatas.isEmpty())) {
            LogHelper.i(TAG, "handlePreRegister success, but not found preRegisterId!!!");
            UserInfoStore.getInstance().setPreRegisterFlag(false);
            return;
        }
        StorePurchaseData prePurchaseData = null;
        // Each matching entry is stored in UserInfoStore in turn, so when several match, the last
        // one is what remains stored.
        for (StorePurchaseData purchaseData : storePurchaseDatas) {
            if (preProductId.equals(purchaseData.getProductId())) {//过滤预注册补单
                UserInfoStore.getInstance().setPrePurchaseData(purchaseData);
                UserInfoStore.getInstance().setPreRegisterFlag(true);
                prePurchaseData = purchaseData;
            }
        }

        // The match is taken out of the caller's list, which is changed in place; List.remove
        // drops a single occurrence only.
        if (prePurchaseData != null) {
            storePurchaseDatas.remove(prePurchaseData);
        }
    }

    /**
     * 获取当前平台的商品信息，商品列表会先去重
     */
    public void getStoreSkuDetails(final Context context, final int itemType, List<String> skuList,
                                      final RequestCallback<Map<String, String>> sdkCallback) {
        LogHelper.d("BasePurchaseBusinessImpl", "getStoreSkuDetails context="+ context +" type="+itemType+" skuList="+skuList+" callback="+sdkCallback);
        // A null or empty SKU list fails at once with code 0 and never reaches the store.
        if (skuList == null || skuList.isEmpty()) {
            LogHelper.i(TAG, "getStoreSkuDetails the skuList is empty");
            sdkCallback.onFailure(0, "the skuList is empty!");
            return;
        }
        LogHelper.d(TAG, "before.skuList size:" + skuList.size());
        // Duplicates are removed through a HashSet, which does not keep the input order. Example:
        // [a, b, a] logs size 3 before and 2 after.
        List<String> skus = new ArrayList<>(new HashSet<>(skuList));
        LogHelper.d(TAG, "after.skuList size:" + skus.size());
        final PlatformInfo.Platform platform = SDKInformation.getInstance().getStore();
        initPlatformConfig(platform);
        PurchaseInstrumentation.getInstance().queryProductIdDetails(context, platform, itemType, skus, PurchaseUtils.getProductCacheSettings(context), new PurchaseListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject res) {
                // Success always reports code 1, with the JSON result converted to a map.
                sdkCallback.onSuccess(1, JsonUtils.toMap(res));
            }

            @Override
            public void onError(int code, String message, Map<String, Object> params) {
                // Errors and cancel all funnel into onFailure, which reports code 0 to the caller
                // whatever the original code was, keeping only the message; a cancel arrives as
                // the message cancel.
                onFailure(code, message);
            }

            @Override
            public void onFailure(int code, String message) {
                sdkCallback.onFailure(0, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, "cancel");
            }
        });
    }

    @Deprecated
    public void getPreRegisterReward(final Activity activity, String serverCode, String roleId, String roleName, ServerAction serverAction) {
        LogHelper.d("BasePurchaseBusinessImpl", "getGooglePreRegisterRewardIfNeed activity="+ activity +" serverCode="+serverCode+" roleId="+roleId+" roleName="+roleName+ " serverPurchaseAction=" +serverAction);

        final Context appContext = activity.getApplicationContext();

        // Checks run in order: a pending Google Play pre-register product, then a user who came
        // from pre-register or has no purchase data, then no reward already granted.
        if (!isPreRegisterPending(appContext)) {//不能领取预注册奖励
            LogHelper.d(TAG, "getGooglePreRegisterRewardIfNeed invalid pre register!!");
            return;
        }
        //不是预注册来的
        if (!(UserInfoStore.getInstance().isPurchaseDataAbsent() || UserInfoStore.getInstance().isFromPreRegister())) {
            LogHelper.d(TAG, "用户不是来自于预注册！");
            return;
        }

        String preProductId = getPreRegisterProductId(activity.getApplicationContext());
        LogHelper.i(TAG, "getGooglePreRegisterRewardIfNeed productId=" + preProductId);
        //已经成功发放过预注册礼包
        if (purchaseDao.hasPreRegisterReward(activity)) {
            LogHelper.i(TAG, "you had got the pre-register reward. id=" + preProductId);
            return;
        }

        final PurchaseInfo purchaseInfo = new PurchaseInfo(roleId, roleName, "1", serverCode, preProductId, "", "", "1");
        final PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
        purchaseInfo.setPlatform(platform);
        PurchaseUtils.fillPurchaseInfoDefaults(purchaseInfo);

        // Only the Google Play key is set here; for GOOGLEPLAY, initPlatformConfig would set the
        // same key through its default branch.
        PlatformInfo.setGooglePlayApiKey(SDKInformation.getInstance().getConfigMap().getStringData("GOOGLE_API_KEY"));
        PurchaseInstrumentation.getInstance().getPreRegisterReward(activity, platform, purchaseInfo, UserInfoStore.getInstance().getPrePurchaseData(), serverAction, this, new PurchaseListener<Bundle>() {

            @Override
            public void onSuccess(Bundle res) {
                LogHelper.i(TAG, "getPreRegisterReward onSuccess");
                onPreRegisterRewarded(appContext);
            }

            @Override
            public void onError(int code, String message, Map<String, Object> params) {
                onFailure(code, message);
            }

            @Override
            public void onFailure(int code, String message) {
                String errorMsg = "[ code = " + code + " ] " + message;
                LogHelper.w(TAG, "getPreRegisterReward onFailure msg = " + errorMsg);
                //20051时同样清除本地预注册数据
                if (code == 20051) {
                    onPreRegisterRewarded(appContext);
                } else {
                    RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.GOOGLEPLAY, code, message);
                }
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "getPreRegisterReward onCancel");
            }
        });
    }

    /**
     * 获取预注册productId
     */
    @Deprecated
    private String getPreRegisterProductId(Context context) {
        return PurchaseUtils.getPreRegisterProductId2(context);
    }

    /**
     * Thin wrapper over PurchaseUtils.toPurchaseInfo that subclasses can override.
     */
    protected PurchaseInfo convertOrderInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = PurchaseUtils.toPurchaseInfo(orderInfo);
        return purchaseInfo;
    }

    /**
     * 转发Activity结果
     */
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Passes the activity result through to PurchaseInstrumentation unchanged.
        PurchaseInstrumentation.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public OrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        // orderInfoProvider, when set, fully replaces PurchaseUtils.buildOrderInfo for every
        // order.
        if (orderInfoProvider != null) {
            return orderInfoProvider.buildOrder(orderId, purchaseInfo, productDetails);
        }
        return PurchaseUtils.buildOrderInfo(orderId, purchaseInfo, productDetails);
    }

    /**
     * Empty hook that subclasses can override to react when an activity is attached.
     */
    public void onActivityAttached(Activity activity) {
    }

    public abstract void launchPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

    /**
     * Turns an order ID request into an OrderInfo for the listener, building it through the outer
     * createOrder so that orderInfoProvider applies. With a null listener every result is dropped.
     */
    public class OrderIdCallback implements RequestCallback<String> {

        private PurchaseProductDetails productDetails;
        private PurchaseInfo purchaseInfo;
        private PurchaseListener<OrderInfo> listener;

        public OrderIdCallback(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, PurchaseListener<OrderInfo> listener) {
            this.purchaseInfo = purchaseInfo;
            this.productDetails = purchaseProductDetails;
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, String orderId) {
            // The order is built only when a listener exists to receive it.
            if (listener != null) {
                OrderInfo orderInfo = createOrder(orderId, purchaseInfo, productDetails);
                listener.onSuccess(orderInfo);
            }
        }

        @Override
        public void onError(int code, String message) {
            if (listener != null) {
                // Errors pass through with null params, since RequestCallback carries none.
                listener.onError(code, message, null);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            if (listener != null) {
                listener.onFailure(code, message);
            }
        }
    }

    /**
     * Wraps a store purchase into a PurchaseResult carrying its product ID and the purchase data
     * itself; errors and failures pass through unchanged, with null params for onError.
     */
    public class PurchaseDataCallback implements RequestCallback<StorePurchaseData> {

        private PurchaseListener<PurchaseResult> listener;

        public PurchaseDataCallback(PurchaseListener<PurchaseResult> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(int code, StorePurchaseData storePurchaseData) {
            if (listener != null) {
                PurchaseResult purchaseResult = new PurchaseResult();
                purchaseResult.setProductId(storePurchaseData.getProductId());
                purchaseResult.setPurchaseData(storePurchaseData);
                listener.onSuccess(purchaseResult);
            }
        }

        @Override
        public void onError(int code, String message) {
            if (listener != null) {
                listener.onError(code, message, null);
            }
        }

        @Override
        public void onFailure(int code, String message) {
            if (listener != null) {
                listener.onFailure(code, message);
            }
        }
    }
}
