/*
 * Single entry point that turns purchase requests into PurchaseTask objects and hands them to
 * PurchaseTaskPool. Each request builds a fresh PurchaseAction, configures it with platform,
 * purchase info, listeners and follow-up chain actions, and wraps one action call in the task's
 * run(). The three purchase flows also get activity-result, cancel and background callbacks, plus
 * a timeout check. Query requests are only submitted. cancel and onActivityResult go to the pool,
 * and the constructor forwards app-background events to it, so the pool can reach the callbacks
 * stored on its tasks.
 */
package com.lanrato.riversdk.purchase3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.action.PreRegisterEndAction;
import com.lanrato.riversdk.action.ResupplyAction;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.model.EapInAppMsgsResult;
import com.lanrato.riversdk.core.purchase.model.ProductCacheSettings;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.purchase.AsyncPurchaseActionListener;
import com.lanrato.riversdk.purchase.CustomPurchaseActionListener;
import com.lanrato.riversdk.purchase.listener.ActivityResultListener;
import com.lanrato.riversdk.purchase.listener.BackgroundListener;
import com.lanrato.riversdk.purchase.listener.CancelListener;
import com.lanrato.riversdk.purchase.listener.PurchaseListenerAdapter;
import com.lanrato.riversdk.purchase.listener.PurchaseProcessor;
import com.lanrato.riversdk.purchase2.PurchaseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Function: 管理当前支付相关任务，是支付模块统一的入口
 */
public class PurchaseInstrumentation {
    private static final String TAG = "PInstrumentation";
    /**
     * volatile is needed for the double-checked locking below, so that no thread sees a partly
     * built instance.
     */
    private static volatile PurchaseInstrumentation instance;

    /**
     * This runs once, because the class is a singleton, so the status listener is registered only
     * once. Foreground events are ignored. Going to background passes the current activity to the
     * pool.
     */
    private PurchaseInstrumentation() {
        RiverSDKApplicationProxy.registerAppStatusListener(new RiverSDKApplicationProxy.AppStatusListener() {
            @Override
            public void onForeground(boolean isFirstLaunch) {

            }

            @Override
            public void onBackground() {
                PurchaseTaskPool.getInstance().onAppIntoBackground(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from creating two instances.
     */
    public static PurchaseInstrumentation getInstance() {
        if (instance == null) {
            synchronized (PurchaseInstrumentation.class) {
                if (instance == null) {
                    instance = new PurchaseInstrumentation();
                }
            }
        }
        return instance;
    }


    public void purchase(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, PurchaseProcessor limitedStrategy, PurchaseListener<Bundle> purchaseListener, ProductCacheSettings productCacheSettings, BasePurchaseBusiness business) {

        LogHelper.d("PurchaseInstrumentation", "purchase activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " purchaseListener=" + purchaseListener
                + " productCacheSettings=" + productCacheSettings + " business=" + business);


        // Mode "3" goes to purchaseAsync, "2" goes to purchaseAsyncSubmit, and any other value,
        // including null, goes to purchaseNormal. Putting the constant first keeps a null mode
        // from throwing, but purchaseInfo itself must be non-null.
        if ("3".equals(purchaseInfo.getPurchaseMode())) {
            purchaseAsync(activity, platform, purchaseInfo, serverAction, contactServiceAction, limitedStrategy, productCacheSettings, purchaseListener, business);
        } else if ("2".equals(purchaseInfo.getPurchaseMode())) {

            purchaseAsyncSubmit(activity, platform, purchaseInfo, serverAction, contactServiceAction, limitedStrategy, productCacheSettings, purchaseListener, business);
        } else {
            purchaseNormal(activity, platform, purchaseInfo, serverAction, contactServiceAction, limitedStrategy, productCacheSettings, purchaseListener, business);

        }
    }

    /**
     * 正常支付流程
     */
    public void purchaseNormal(Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, PurchaseProcessor limitedStrategy, ProductCacheSettings productCacheSettings, PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness business) {

        LogHelper.d("PurchaseInstrumentation", "purchaseNormal activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings
                + " purchaseListener=" + purchaseListener + " business=" + business);

        // The normal flow pairs CustomPurchaseActionListener with a ResupplyAction that runs after
        // the purchase chain. The contactServiceAction is passed on to it.
        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new CustomPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(new ResupplyAction("ResupplyAction", contactServiceAction));

        // Purchase tasks are built with runOnWorkThread false, while query tasks keep the default
        // true.
        PurchaseTask task = new PurchaseTask("purchase", action, false) {
            @Override
            public void run() {
                action.purchase(activity);
            }
        };
        //绑定activity的生命周期，app进入后台，事件返回
        bindCallbacks(platform, task);
        PurchaseTaskPool.getInstance().submitTask(task);
        // Only the three purchase flows schedule a timeout check, and it is scheduled for the task
        // just submitted.
        PurchaseTaskPool.getInstance().scheduleTimeoutCheck(task);
    }

    public void purchaseAsync(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, PurchaseProcessor limitedStrategy, ProductCacheSettings productCacheSettings, PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness business) {

        LogHelper.d("PurchaseInstrumentation", "purchaseAsync activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings
                + " purchaseListener=" + purchaseListener + " business=" + business);

        // Unlike the other two purchase flows, this one sets no after-actions, so no
        // ResupplyAction follows the chain. The listener is the async variant.
        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new AsyncPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings);


        PurchaseTask task = new PurchaseTask("purchaseAsync", action, false) {
            @Override
            public void run() {
                action.purchaseAsync(activity);
            }
        };
        //绑定activity的生命周期，app进入后台，事件返回
        bindCallbacks(platform, task);
        PurchaseTaskPool.getInstance().submitTask(task);
        PurchaseTaskPool.getInstance().scheduleTimeoutCheck(task);
    }

    /**
     * Combines the async action listener with the ResupplyAction follow-up and runs purchaseSubmit
     * instead of purchase or purchaseAsync.
     */
    public void purchaseAsyncSubmit(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, PurchaseProcessor limitedStrategy, ProductCacheSettings productCacheSettings, PurchaseListener<Bundle> purchaseListener, BasePurchaseBusiness business) {

        LogHelper.d("PurchaseInstrumentation", "purchaseAsyncSubmit activity=" + activity + " platform=" + platform + " purchaseInfo=" + purchaseInfo
                + " serverAction=" + serverAction + " contactServiceAction=" + contactServiceAction
                + " limitedStrategy=" + limitedStrategy + " productCacheSettings=" + productCacheSettings
                + " purchaseListener=" + purchaseListener + " business=" + business);

        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setPurchaseListener(purchaseListener)
                .setActionListener(new AsyncPurchaseActionListener(activity.getApplicationContext(), platform, purchaseInfo, business))
                .setServerAction(serverAction)
                .setLimitedStrategy(limitedStrategy)
                .setProductCacheSettings(productCacheSettings)
                .setAfterActions(new ResupplyAction("ResupplyAction", contactServiceAction));
        PurchaseTask task = new PurchaseTask("purchaseAsyncSubmit", action, false) {
            @Override
            public void run() {
                action.purchaseSubmit(activity);
            }
        };
        //绑定activity的生命周期，app进入后台，事件返回
        bindCallbacks(platform, task);
        PurchaseTaskPool.getInstance().submitTask(task);
        PurchaseTaskPool.getInstance().scheduleTimeoutCheck(task);



    }

    /**
     * 绑定任务的回调
     */
    private void bindCallbacks(PlatformInfo.Platform platform, final PurchaseTask task) {
        // Each callback looks up task.getAction() when it fires, so calling setAction on the task
        // later redirects all of them.
        LogHelper.d("PurchaseInstrumentation", "setOnlyPurchaseCallback platform=" + platform + " task=" + task);
        //处理activity返回结果
        task.setOnPurchaseActivityLifeCycleCallback(new ActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                task.getAction().handleActivityResult(activity, requestCode, resultCode, data);
            }
        });
        //处理外部取消
        task.setOnPurchaseCancelCallback(new CancelListener() {
            @Override
            public void onCancel() {
                // Cancelling only sets a flag on the action. How the running purchase reacts to it
                // is up to PurchaseAction.
                task.getAction().setCancelled(true);
            }
        });
        //注册进入后台的事件（华为平台除外）
        if (platform != PlatformInfo.Platform.HUAWEI) {
            task.setOnPurchaseAppStatusCallback(new BackgroundListener() {
                @Override
                public void onAppIntoBackground(Context context) {
                    // On background, the action is reinitialized with the context the pool passes
                    // in, which is the current activity from the constructor's listener.
                    task.getAction().initialize(context);
                }
            });
        }
    }

    /**
     * Product lookup uses the two-argument task constructor, so it runs with runOnWorkThread true.
     * It gets no lifecycle callbacks and no timeout check, and results reach the listener through
     * queryProductList.
     */
    public void queryProductIdDetails(final Context context, PlatformInfo.Platform platform, final int type, final List<String> productIds, ProductCacheSettings productCacheSettings, PurchaseListener<JSONObject> listener) {
        LogHelper.d("PurchaseInstrumentation", "queryProductIdDetails context=" + context +
                " platform=" + platform + " type=" + type
                + " productIds=" + productIds + " productCacheSettings=" + productCacheSettings + " listener=" + listener);

        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform)
                .setProductCacheSettings(productCacheSettings)
                .setPurchaseListener(listener);

        PurchaseTask task = new PurchaseTask("queryProductIdDetails", action) {
            @Override
            public void run() {
                action.queryProductList(context, type, productIds);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }

    /**
     * 获取预注册奖励   已作废
     */
    @Deprecated
    public void getPreRegisterReward(final Activity activity, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo, final StorePurchaseData storePurchaseData, ServerAction serverAction, ResupplyAction.ContactServiceAction contactServiceAction, PurchaseListener<Bundle> listener) {

        LogHelper.d("PurchaseInstrumentation", "getPreRegisterReward activity=" + activity + " platform=" + platform + " purchaseInfo=" +
                purchaseInfo + " prePurchaseData=" + storePurchaseData + " serverAction=" + serverAction + " " +
                "contactServiceAction=" + contactServiceAction + " listener=" + listener);

        // The after-actions run in the order given: PreRegisterEndAction first, then
        // ResupplyAction built with the extra false argument.
        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform)
                .setPurchaseInfo(purchaseInfo)
                .setServerAction(serverAction)
                .setPurchaseListener(listener)
                .setAfterActions(new PreRegisterEndAction("PreRegisterEndAction"),
                        new ResupplyAction("ResupplyAction", contactServiceAction, false));

        PurchaseTask task = new PurchaseTask("getPreRegisterReward", action) {
            @Override
            public void run() {
                // deliverPurchases takes a list, so the single store purchase is wrapped in a
                // one-element list.
                List<StorePurchaseData> storePurchaseDatas = new ArrayList<>(1);
                storePurchaseDatas.add(storePurchaseData);
                action.deliverPurchases(activity, storePurchaseDatas);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }

    /**
     * 查询订单
     */
    public void checkPurchaseHistory(final Context context, PurchaseInfo purchaseInfo, PlatformInfo.Platform platform,
                                     PurchaseListenerAdapter actionListener, PurchaseListener<List<StorePurchaseData>> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkPurchaseHistory context=" + context + " purchaseInfo=" + purchaseInfo + " platform=" +
                platform + " actionListener=" + actionListener + " listener=" + listener);

        // The history check sets the caller's actionListener directly instead of building one from
        // a business object.
        final PurchaseAction action = new PurchaseAction();
        action.setPurchaseInfo(purchaseInfo)
                .setPlatform(platform)
                .setPurchaseListener(listener)
                .setActionListener(actionListener);
        //最后一步把查询到的订单交给调用链继续处理
        action.setAfterActions(new ChainAction<List<StorePurchaseData>, PurchaseResult2<Object>>("CheckPurchasesLastAction") {
            @Override
            public void run(ChainAction.Chain chain, List<StorePurchaseData> storePurchaseDatas) {
                ((ActionChain) chain).proceed(storePurchaseDatas);
            }
        });
        PurchaseTask task = new PurchaseTask("checkPurchaseHistory", action) {
            @Override
            public void run() {
                // consumeAll drives the query and any consumption. Its results come back through
                // the listeners set above.
                action.consumeAll(context);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }

    /**
     * A plain query task: no purchase info, callbacks or timeout, and the result is delivered as
     * an EapInAppMsgsResult to the listener.
     */
    public void checkShowInAppMessages(final Context context, PlatformInfo.Platform platform, PurchaseListener<EapInAppMsgsResult> listener) {
        LogHelper.d("PurchaseInstrumentation", "checkShowInAppMessages context=" + context + " platform=" + platform + " listener=" + listener);
        final PurchaseAction action = new PurchaseAction();
        action.setPlatform(platform)
                .setPurchaseListener(listener);
        PurchaseTask task = new PurchaseTask("checkShowInAppMessages", action) {
            @Override
            public void run() {
                action.showInAppMessages(context);
            }
        };
        PurchaseTaskPool.getInstance().submitTask(task);
    }

    public void cancel() {
        LogHelper.d("PurchaseInstrumentation", "cancel");
        // The pool is expected to reach the CancelListener set in bindCallbacks, which flags the
        // task's action as cancelled.
        PurchaseTaskPool.getInstance().onCancel();
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d("PurchaseInstrumentation", "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Passed to the pool so the ActivityResultListener bound to a pending purchase task can
        // pass it to its action.
        PurchaseTaskPool.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }


    /**
     * Disposes tasks by the names used in purchaseNormal and purchaseAsync. The
     * "purchaseAsyncSubmit" name is not among them.
     */
    private void destroy(Context context) {
        LogHelper.d("PurchaseInstrumentation", "destroy context=" + context);
        PurchaseTaskPool.getInstance().disposeTask("purchase");
        PurchaseTaskPool.getInstance().disposeTask("purchaseAsync");
    }
}
