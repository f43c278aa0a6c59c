/*
 * Routes purchase requests from the host app to a PurchaseHandler chosen by the request's
 * platform. Each public entry first checks the platform through the purchase ConfigHelper, and
 * activity-based calls also check that the activity is valid. Most entries then build an
 * ActionChain of named steps that starts at index 0, while product queries call the handler
 * directly. A failed check reports code 0 to the listener's onFailure. Every entry stores its
 * request in one shared field, and onActivityResult and dispose read that field to pick a handler,
 * so they act on whichever request came last.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.RiverComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.actions.ActionChain;
import com.lanrato.riversdk.core.purchase.actions.CheckSpectificPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.ConsumeAction;
import com.lanrato.riversdk.core.purchase.actions.ConsumeSpectificPurchasesAction;
import com.lanrato.riversdk.core.purchase.actions.DeliverAction;
import com.lanrato.riversdk.core.purchase.actions.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.actions.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.InitAction;
import com.lanrato.riversdk.core.purchase.actions.PurchaseNameAction;
import com.lanrato.riversdk.core.purchase.actions.QueryProductAction;
import com.lanrato.riversdk.core.purchase.actions.QueryPurchases2Action;
import com.lanrato.riversdk.core.purchase.actions.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.actions.SubsInitAction;
import com.lanrato.riversdk.core.purchase.actions.SubsPurchaseAction;
import com.lanrato.riversdk.core.purchase.actions.SubsQueryAction;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付组件的管理类，负责处理主工程和支付模块对接的动作，包括发起购买、订阅、消耗指定商品、检查指定商品及查询商品详情，
 * 并保存当前的请求动作，用于转发onActivityResult和dispose
 */
public class RiverPurchaseHandler extends RiverComponentHandler{
    private static final String TAG = "RiverPurchaseHandler";
    /**
     * Volatile is needed for the double-checked locking below, so a thread never sees a partly
     * built instance.
     */
    private static volatile RiverPurchaseHandler instance;
    /**
     * Holds the latest request passed to any entry method and is null until the first call. Each
     * call overwrites it, even one that then fails its check.
     */
    private PurchaseAction purchaseAction;
    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private RiverPurchaseHandler() {
    }

    /**
     * The unlocked check skips synchronization once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static RiverPurchaseHandler getInstance() {
        if (instance == null) {
            synchronized (RiverPurchaseHandler.class) {
                if (instance == null) {
                    instance = new RiverPurchaseHandler();
                }
            }
        }
        return instance;
    }
    /**
     * Starts an in-app or subscription purchase for the request's platform; results reach the
     * request's own PurchaseListener through the chain.
     */
    public void startPurchase(Activity activity,PurchaseAction purchaseAction){
        ConfigHelper configHelper = getConfigHelper(ComponentType.PURCHASE);
        // Stored before the check, so a rejected request still becomes the target of later
        // onActivityResult and dispose calls.
        this.purchaseAction=purchaseAction;
        // Both conditions must hold; the error message below covers either failing.
        if(configHelper.checked(purchaseAction.getPlatform()) && CommonUtils.isValidActivity(activity)){
            WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            // The config and the handler are looked up in static maps by the same platform key.
            PlatformInfo.PlatformConfig apiKeyConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            // The cast requires the map entry for this platform to be a PurchaseHandler.
            PurchaseHandler handler= (PurchaseHandler) RiverComponentHandler.PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            // Type 1 runs the in-app chain and type 2 the subscription chain; any other value
            // starts no chain and calls no listener here.
            if(purchaseAction.getPurchaseInfo().getPurchaseType()==1) {
                purchaseWithActionChain(activityWeakReference.get(),apiKeyConfig,handler,purchaseAction);
            }else if(purchaseAction.getPurchaseInfo().getPurchaseType()==2) {
                subPurchaseWithActionChain(activityWeakReference.get(),apiKeyConfig,handler,purchaseAction);
            }
        }else{
            // name() puts the platform's enum constant into the text.
            String errorInfo = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorInfo);
        }
    }

    /**
     * 通过ActionChain形式注册和startPurchase操作对应的具体动作
     * @param activity
     * @param apiKeyConfig
     * @param handler
     * @param purchaseAction
     */
    private void purchaseWithActionChain(Activity activity,PlatformInfo.PlatformConfig apiKeyConfig,PurchaseHandler handler,PurchaseAction purchaseAction){
        // Steps run in list order: init, query existing purchases, query the product, get an order
        // id, buy, consume, then deliver.
        List<PurchaseNameAction> actionNameList = new ArrayList<>();
        actionNameList.add(new InitAction("InitAction"));
        actionNameList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actionNameList.add(new QueryProductAction("QueryAction"));
        actionNameList.add(new GetOrderIdAction("GetOrderIdAction"));
        actionNameList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actionNameList.add(new ConsumeAction("ConsumeAction"));
        actionNameList.add(new DeliverAction("DeliverAction"));
        // The 0 is the starting index, so the chain begins at InitAction.
        ActionChain actionChain = new ActionChain(activity, actionNameList, 0, handler, purchaseAction);
        // The request's pre and after actions are registered before proceed, so they are in place
        // when the chain starts.
        actionChain.addPreAction(purchaseAction.getPreActions());
        actionChain.addAfterAction(purchaseAction.getAfterActions());
        // The platform config is handed to the first step when the chain starts.
        actionChain.proceed(apiKeyConfig);
    }

    /**
     * 通过ActionChain形式注册和startPurchase操作对应的具体动作
     * @param activity
     * @param apiKeyConfig
     * @param handler
     * @param purchaseAction
     */
    private void subPurchaseWithActionChain(Activity activity,PlatformInfo.PlatformConfig apiKeyConfig,PurchaseHandler handler,PurchaseAction purchaseAction){
        // Unlike the in-app chain, this adds a subscription init after InitAction, uses a
        // subscription query in place of the purchase and product queries, and has no consume
        // step.
        List<PurchaseNameAction> actionNameList = new ArrayList<>();
        actionNameList.add(new InitAction("InitAction"));
        actionNameList.add(new SubsInitAction("SubsInitAction"));
        actionNameList.add(new SubsQueryAction("SubsQueryAction"));
        actionNameList.add(new GetOrderIdAction("GetOrderIdAction"));
        actionNameList.add(new SubsPurchaseAction("SubsPurchaseAction"));
        actionNameList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new ActionChain(activity, actionNameList, 0, handler, purchaseAction);
        actionChain.addPreAction(purchaseAction.getPreActions());
        actionChain.addAfterAction(purchaseAction.getAfterActions());
        actionChain.proceed(apiKeyConfig);
    }

    /**
     * Consumes the request's product on the given activity, with the same platform and activity
     * checks as startPurchase.
     */
    public void consumeSpectificPurchases(Activity activity,PurchaseAction purchaseAction) {
        ConfigHelper configHelper = getConfigHelper(ComponentType.PURCHASE);
        this.purchaseAction=purchaseAction;
        if(configHelper.checked(purchaseAction.getPlatform()) && CommonUtils.isValidActivity(activity)){
            WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
            PlatformInfo.PlatformConfig apiKeyConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler handler= (PurchaseHandler) RiverComponentHandler.PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            consumeSpectificPurchaseswithActionChain(activityWeakReference.get(),apiKeyConfig,handler,purchaseAction);
        }else{
            String errorInfo = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorInfo);
        }
    }

    /**
     * 通过ActionChain形式注册和consumeSpectificPurchases操作对应的具体动作
     * @param activity
     * @param apiKeyConfig
     * @param handler
     * @param purchaseAction
     */
    private void consumeSpectificPurchaseswithActionChain(Activity activity, PlatformInfo.PlatformConfig apiKeyConfig, PurchaseHandler handler, PurchaseAction purchaseAction){
        List<PurchaseNameAction> actionNameList = new ArrayList<>();
        actionNameList.add(new InitAction("InitAction"));
        actionNameList.add(new QueryPurchases2Action("QueryPurchases2Action"));
        // Built from the request's single product id, so each call consumes at most one product
        // even though the action takes a list.
        List<String> productIdList = new ArrayList<>();
        productIdList.add(purchaseAction.getPurchaseInfo().getProductId());
        // Registered under the step name "ConsumeAction", the same name the in-app chain gives its
        // consume step.
        actionNameList.add(new ConsumeSpectificPurchasesAction("ConsumeAction",productIdList));
        actionNameList.add(new DeliverAction("DeliverAction"));
        ActionChain actionChain = new ActionChain(activity, actionNameList, 0, handler, purchaseAction);
        actionChain.addPreAction(purchaseAction.getPreActions());
        actionChain.addAfterAction(purchaseAction.getAfterActions());
        actionChain.proceed(apiKeyConfig);
    }

    /**
     * Takes a Context rather than an Activity, so only the platform is checked and there is no
     * activity validity check.
     */
    public void checkSpectificPurchase(Context context,PurchaseAction purchaseAction) {
        ConfigHelper configHelper = getConfigHelper(ComponentType.PURCHASE);
        this.purchaseAction=purchaseAction;
        if(configHelper.checked(purchaseAction.getPlatform())){
            PlatformInfo.PlatformConfig apiKeyConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler handler= (PurchaseHandler) RiverComponentHandler.PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            // The application context is passed down instead of the caller's context.
            checkSpectificPurchaserWithActionChain(context.getApplicationContext(),apiKeyConfig,handler,purchaseAction);
        }else{
            String errorInfo = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0,errorInfo);
        }
    }

    /**
     * 通过ActionChain形式注册和checkSpectificPurchase操作对应的具体动作
     * @param context
     * @param apiKeyConfig
     * @param handler
     * @param purchaseAction
     */
    private void checkSpectificPurchaserWithActionChain(Context context, PlatformInfo.PlatformConfig apiKeyConfig, PurchaseHandler handler, PurchaseAction purchaseAction){
        // Only two steps, and unlike the other chains no pre or after actions are attached, so any
        // on the request are not run here.
        List<PurchaseNameAction> actionNameList = new ArrayList<>();
        actionNameList.add(new InitAction("InitAction"));
        String productId = purchaseAction.getPurchaseInfo().getProductId();
        actionNameList.add(new CheckSpectificPurchaseAction("CheckSpectificPurchaseAction",productId));
        ActionChain actionChain = new ActionChain(context, actionNameList, 0, handler, purchaseAction);
        actionChain.proceed(apiKeyConfig);
    }

    /**
     * Queries product details without an ActionChain. The request supplies the platform and
     * becomes the stored request, while all results go to the separate listener argument.
     */
    public void queryProductDetails(Context context, int productsType, List<String> skuList, PurchaseAction purchaseAction, PurchaseListener<JSONObject> listener) {
        ConfigHelper configHelper = getConfigHelper(ComponentType.PURCHASE);
        this.purchaseAction=purchaseAction;
        if(configHelper.checked(purchaseAction.getPlatform())){
            Context applicationContext=context.getApplicationContext();
            PurchaseHandler handler = (PurchaseHandler) RiverComponentHandler.PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
            PlatformInfo.PlatformConfig apiKeyConfig = PlatformInfo.apiKeyConfigs.get(purchaseAction.getPlatform());
            // The handler is initialized first; product details are fetched only from the init
            // success callback.
            handler.init(applicationContext, apiKeyConfig, new PurchaseListener<Integer>() {
                @Override
                public void onFailure(int errorCode, String msg) {
                    // The failure is tracked with its code and message before being passed on to
                    // the caller.
                    Map<String,Object> trackInfos = new HashMap<>();
                    trackInfos.put("errorCode",errorCode);
                    trackInfos.put("msg",msg);
                    RiverDataMonitor.getInstance().trackPurchaseFailEvent(trackInfos);
                    listener.onFailure(errorCode,msg);
                }

                @Override
                public void onCancel() {
                    // Cancels are passed on without tracking.
                    listener.onCancel();
                }

                @Override
                public void onError(int errorCode, String msg, Map<String,Object> params) {
                    Map<String,Object> trackInfos = new HashMap<>();
                    trackInfos.put("errorCode",errorCode);
                    trackInfos.put("msg",msg);
                    // putAll runs after the two puts, so a params entry keyed "errorCode" or "msg"
                    // replaces them; for example, an init error with code 3 but params
                    // {errorCode=5} tracks 5.
                    trackInfos.putAll(params);
                    RiverDataMonitor.getInstance().trackPurchaseFailEvent(trackInfos);
                    listener.onError(errorCode,msg,params);
                }

                @Override
                public void onSuccess(Integer integer) {
                    // The Integer from init is not used; the caller's listener is passed straight
                    // to getSkuDetails and receives its JSONObject result.
                    handler.getSkuDetails(applicationContext,productsType,skuList,listener);
                }
            });
        }else{
            String errorInfo = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            // Reports to the listener argument, the same one the success path uses, not the
            // request's listener.
            listener.onFailure(0,errorInfo);
        }
    }

    /**
     * Forwards to the handler of the last stored request. It does nothing before any request or
     * when that platform fails its check, and it does not filter by requestCode.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if(purchaseAction!=null){
            ConfigHelper configHelper = getConfigHelper(ComponentType.PURCHASE);
            if(configHelper.checked(purchaseAction.getPlatform())){
                PurchaseHandler handler= (PurchaseHandler) RiverComponentHandler.PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
                handler.onActivityResult(activity,requestCode,resultCode,data);
            }
        }
    }

    /**
     * Releases only the handler for the platform of the last stored request, using the same lookup
     * as onActivityResult.
     */
    public void dispose(Context applicationContext) {
        if(purchaseAction!=null){
            ConfigHelper configHelper = getConfigHelper(ComponentType.PURCHASE);
            if(configHelper.checked(purchaseAction.getPlatform())){
                PurchaseHandler handler= (PurchaseHandler) RiverComponentHandler.PURCHASE_HANDLER_MAP.get(purchaseAction.getPlatform());
                handler.dispose(applicationContext);
            }
        }
    }
}
