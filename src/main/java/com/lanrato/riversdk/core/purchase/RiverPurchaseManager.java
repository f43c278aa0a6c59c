/*
 * Singleton that turns each PurchaseAction operation into an ordered list of chain steps for the
 * action's platform and then starts that chain. Most public entries first check that the purchase
 * component is available for the platform; the purchase and delivery entries also check the
 * activity. When a check fails they call the action listener's onFailure and build nothing.
 * Otherwise they look up the config in PlatformInfo.apiKeyConfigs and the handler in the inherited
 * purchaseHandlers map, then build the step list. They create the chain type for that flow with
 * start index 0, add the action's pre and after actions where the flow uses them, and pass the
 * config to proceed. initialize and handleActivityResult skip the chain, call the handler
 * directly, and do nothing when the check fails.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.actionchain.AcknowledgeAction;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.actionchain.ConsumeAction;
import com.lanrato.riversdk.actionchain.ConsumeListAction;
import com.lanrato.riversdk.chain.DeliverAction;
import com.lanrato.riversdk.actionchain.GetOrderIdAction;
import com.lanrato.riversdk.actionchain.InAppPurchaseAction;
import com.lanrato.riversdk.actionchain.InitAction;
import com.lanrato.riversdk.actionchain.QueryAction;
import com.lanrato.riversdk.actionchain.QueryProductListAction;
import com.lanrato.riversdk.actionchain.QueryPurchases2Action;
import com.lanrato.riversdk.actionchain.QueryPurchasesAction;
import com.lanrato.riversdk.actionchain.ShowInAppMsgsAction;
import com.lanrato.riversdk.actionchain.SubsAckListAction;
import com.lanrato.riversdk.actionchain.SubsInitAction;
import com.lanrato.riversdk.actionchain.SubsPurchaseAction;
import com.lanrato.riversdk.actionchain.SubsQueryAction;
import com.lanrato.riversdk.purchase.action.DeliverAsyncAction;
import com.lanrato.riversdk.purchase.action.DeliverPutExtAction;
import com.lanrato.riversdk.purchase.action.GetOrderIdAsyncAction;
import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ActionChainSingle;
import com.lanrato.riversdk.chain.AsyncActionChain;
import com.lanrato.riversdk.chain.AsyncSubmitChain;
import com.lanrato.riversdk.chain.ConsumeChain;
import com.lanrato.riversdk.chain.DeliverChain;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.BaseComponentHandler;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * 对Riversdk支付业务的一个管理类
 */
public class RiverPurchaseManager extends BaseComponentHandler{

    private static final String TAG = "RiverPurchaseHandler";

    /**
     * Declared volatile so that, under the Java memory model, a thread that skips the lock in
     * getInstance still sees a fully constructed instance.
     */
    private volatile static RiverPurchaseManager instance;

    private RiverPurchaseManager(){}

    /**
     * Double-checked locking: the outer null test avoids taking the lock after the first call. The
     * inner test stops two threads that both passed the outer test from creating two instances.
     */
    public static RiverPurchaseManager getInstance() {
        if (instance == null) {
            synchronized (RiverPurchaseManager.class) {
                if (instance == null) {
                    instance = new RiverPurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 异步支付流程
     */
    // action 风格的 api 调用：
    public void purchaseAsync(Activity activity, PurchaseAction action) {
        // The error message calls getPlatform().name() and then the action's listener, so this
        // path expects both to be set. The failure code in this branch is always 0.
        if(!checker(ComponentType.PURCHASE).checked(action.getPlatform()) || !CommonUtils.isValidActivity(activity)) {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0,  errorMsg);
            return;
        }
        // The config and the handler come from two separate maps keyed by the same platform value.
        PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
        // Type 1 runs the async one-time purchase chain and type 2 the subscription chain. Any
        // other value matches neither branch, so no chain starts and the listener is not called.
        if(action.getPurchaseInfo().getPurchaseType() == 1) {
            startAsyncChain(activity, config, purchaseHandler, action);
        } else if(action.getPurchaseInfo().getPurchaseType() == 2) {
            startSubscriptionChain(activity, config, purchaseHandler, action);
        }
    }

    /**
     * Uses the same checks and lookups as purchaseAsync, but type 1 goes to the submit chain,
     * where ConsumeAction moves into the after actions. Type 2 still goes to the shared
     * subscription chain.
     */
    public void purchaseSubmit(Activity activity, PurchaseAction action) {
        if(!checker(ComponentType.PURCHASE).checked(action.getPlatform()) || !CommonUtils.isValidActivity(activity)) {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0,  errorMsg);
            return;
        }
        PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
        if(action.getPurchaseInfo().getPurchaseType() == 1) {
            startAsyncSubmitChain(activity, config, purchaseHandler, action);
        } else if(action.getPurchaseInfo().getPurchaseType() == 2) {
            startSubscriptionChain(activity, config, purchaseHandler, action);
        }
    }

    /**
     * 同步支付流程
     */
    // action 风格的 api 调用：
    public void purchase(Activity activity,PurchaseAction action) {
        if(!checker(ComponentType.PURCHASE).checked(action.getPlatform()) || !CommonUtils.isValidActivity(activity)) {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }
        PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
        // Type 1 here uses startChain with ActionChainSingle, while all three purchase entries
        // send type 2 to startSubscriptionChain.
        if(action.getPurchaseInfo().getPurchaseType() == 1) {
            startChain(activity, config, purchaseHandler, action);
        } else if(action.getPurchaseInfo().getPurchaseType() == 2) {
            startSubscriptionChain(activity, config, purchaseHandler, action);
        }
    }

    private void startAsyncChain(Activity activity, PlatformInfo.PlatformConfig config,
                                 PurchaseHandler purchaseHandler, PurchaseAction action) {

        LogHelper.d(TAG, "purchaseWithActionChainAsync activity=" + activity + " config=" + config
                + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + action);
        List<ChainAction> defaultActions = new ArrayList<>();

        // The order id is fetched before InitAction in this flow, whereas startChain initializes
        // and queries first and only then asks for an order id.
        defaultActions.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        defaultActions.add(new InitAction("InitAction"));
        defaultActions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        defaultActions.add(new QueryAction("QueryAction"));
        defaultActions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        defaultActions.add(new ConsumeAction("ConsumeAction"));
        defaultActions.add(new DeliverAsyncAction("DeliverAsyncAction"));

        // Start index 0 makes GetOrderIdAsyncAction the first default step.
        ActionChain chain = new AsyncActionChain(activity, defaultActions, 0, purchaseHandler, action);

        chain.addPreActions(action.getPreActions());//在chain中标记pre action
        chain.addAfterActions(action.getAfterActions());//在chain中标记after action

        chain.proceed(config);
    }

    // 提交订单，在游戏服发货后进行消耗
    private void startAsyncSubmitChain(Activity activity, PlatformInfo.PlatformConfig config,
                                       PurchaseHandler purchaseHandler, PurchaseAction action) {

        LogHelper.d(TAG, "purchaseWithActionChainAsyncSubmit activity=" + activity + " config=" + config
                + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + action);
        List<ChainAction> defaultActions = new ArrayList<>();

        defaultActions.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        defaultActions.add(new InitAction("InitAction"));
        defaultActions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        defaultActions.add(new QueryAction("QueryAction"));
        defaultActions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        // DeliverPutExtAction ends the default list. Unlike startAsyncChain, this list has no
        // ConsumeAction step.
        defaultActions.add(new DeliverPutExtAction("DeliverPutExtAction"));

        ActionChain chain = new AsyncSubmitChain(activity, defaultActions, 0,
            purchaseHandler, action);

        chain.addPreActions(action.getPreActions());//在chain中标记pre action
        chain.addAfterActions(action.getAfterActions());//在chain中标记after action
        // ConsumeAction is added as an after action rather than as a default step, in a separate
        // call made after the caller's own after actions are added.
        chain.addAfterActions(new ChainAction[]{new ConsumeAction("ConsumeAction")});//在chain中标记after action

        chain.proceed(config);
    }

    private void startChain(Activity activity, PlatformInfo.PlatformConfig config,
                            PurchaseHandler purchaseHandler, PurchaseAction action) {
        LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config="
                + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + action);
        List<ChainAction> defaultActions = new ArrayList<>();

        defaultActions.add(new InitAction("InitAction"));
        defaultActions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        defaultActions.add(new QueryAction("QueryAction"));
        // Here the order id is requested only after InitAction, QueryPurchasesAction and
        // QueryAction, just before the in-app purchase step.
        defaultActions.add(new GetOrderIdAction("GetOrderIdAction"));
        defaultActions.add(new InAppPurchaseAction("InAppPurchaseAction"));
        defaultActions.add(new ConsumeAction("ConsumeAction"));
        defaultActions.add(new DeliverAction("DeliverAction"));

        // Uses ActionChainSingle, the same chain type as the subscription flow.
        ActionChain chain = new ActionChainSingle(activity, defaultActions, 0, purchaseHandler, action);

        chain.addPreActions(action.getPreActions());//在chain中标记pre action
        chain.addAfterActions(action.getAfterActions());//在chain中标记after action

        chain.proceed(config);
    }

    /**
     * Returns without effect when the action is null or the check fails. Otherwise it calls only
     * the handler's init, with no chain and no listener callback.
     */
    public void initialize(Context context, PurchaseAction action) {
        if(action != null && checker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            // 仅做模块初始化的操作
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
            purchaseHandler.init(context);
        }
    }


    public void showInAppMessages(Context context, PurchaseAction action) {

        // No activity check here, since this method takes only a Context.
        if(!checker(ComponentType.PURCHASE)
            .checked(action.getPlatform())) {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0, errorMsg);
            return;
        }
        PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
        PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());

        List<ChainAction> defaultActions = new ArrayList<>();

        defaultActions.add(new InitAction("InitAction"));
        defaultActions.add(new ShowInAppMsgsAction("ShowInAppMsgsAction"));

        // Plain ActionChain with no pre or after actions added, so any that the caller set are not
        // used in this flow.
        ActionChain chain = new ActionChain(context, defaultActions, 0, purchaseHandler,
                action);
        chain.proceed(config);
    }

    public void deliverPurchases(Activity activity, List<StorePurchaseData> purchaseDatas, PurchaseAction action) {

        // The condition is written the other way round from the purchase entries, but the rule is
        // the same: both checks must pass before the chain starts.
        if (checker(ComponentType.PURCHASE).checked(action.getPlatform()) && CommonUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
            startDeliverChain(activity, config, purchaseDatas, purchaseHandler, action);

        } else {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0, errorMsg);
        }
    }

    private void startDeliverChain(Activity activity, PlatformInfo.PlatformConfig config,
                                   List<StorePurchaseData> purchaseDatas, PurchaseHandler purchaseHandler,
                                   PurchaseAction action) {
        List<ChainAction> defaultActions = new ArrayList<>();

        defaultActions.add(new InitAction("InitAction"));
        // QueryPurchases2Action receives the caller's purchase list, whereas startConsumeChain
        // uses QueryPurchasesAction without one.
        defaultActions.add(new QueryPurchases2Action("QueryPurchases2Action", purchaseDatas));
        defaultActions.add(new ConsumeAction("ConsumeAction"));
        defaultActions.add(new DeliverAction("DeliverAction"));

        ActionChain chain = new DeliverChain(activity, defaultActions, 0, purchaseHandler, action);

        chain.addPreActions(action.getPreActions());//在chain中标记pre action
        chain.addAfterActions(action.getAfterActions());//在chain中标记after action

        chain.proceed(config);
    }

    public void consumeAll(Context context, PurchaseAction action) {
        if (checker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
            // The chain gets the application context obtained from the passed context, not the
            // passed context itself.
            startConsumeChain(context.getApplicationContext(), config, purchaseHandler, action);

        } else {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            action.getPurchaseListener().onFailure(0, errorMsg);
        }
    }

    private void startConsumeChain(Context context, PlatformInfo.PlatformConfig config,
                                   PurchaseHandler purchaseHandler, PurchaseAction action) {
        List<ChainAction> defaultActions = new ArrayList<>();

        defaultActions.add(new InitAction("InitAction"));
        defaultActions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        // The list consumes first with ConsumeListAction and then runs SubsAckListAction.
        defaultActions.add(new ConsumeListAction("ConsumeListAction"));
        defaultActions.add(new SubsAckListAction("SubsAckListAction"));

        // ConsumeChain gets no pre or after actions.
        ActionChain chain = new ConsumeChain(context, defaultActions, 0, purchaseHandler, action);
        chain.proceed(config);
    }

    public void queryProductList(Context context, int scene, List<String> productIds, PurchaseAction action) {
        if (checker(ComponentType.PURCHASE).checked(action.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(action.getPlatform());
            PlatformInfo.PlatformConfig config = PlatformInfo.apiKeyConfigs.get(action.getPlatform());
            List<ChainAction> defaultActions = new ArrayList<>();

            defaultActions.add(new InitAction("InitAction"));
            // scene and productIds are handed to QueryProductListAction, which runs after
            // InitAction. This chain also adds no pre or after actions.
            defaultActions.add(new QueryProductListAction("QueryProductListAction", scene, productIds));

            ActionChain chain = new ActionChain(context, defaultActions, 0, purchaseHandler, action);
            chain.proceed(config);

        } else {
            String errorMsg = "params is empty or the " + action.getPlatform().name() + " jar is not found!";
            // The failure code depends on scene: scene 1 gives 20010, and any other value, for
            // example 2, gives 20011.
            int errorCode = scene == 1
                ? 20010
                : 20011;
            action.getPurchaseListener().onFailure(errorCode, errorMsg);
        }

    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                     PurchaseAction purchaseAction) {
        // A null action or a failed check does nothing; otherwise the result goes straight to the
        // platform's handler.
        if(purchaseAction != null && checker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) purchaseHandlers.get(purchaseAction.getPlatform());
            purchaseHandler.handleActivityResult(activity, requestCode, resultCode, data);
        }

    }

    /**
     * Shared by purchaseAsync, purchaseSubmit and purchase for purchase type 2. Its list has
     * AcknowledgeAction and no ConsumeAction before DeliverAction.
     */
    private void startSubscriptionChain(Activity activity, PlatformInfo.PlatformConfig config,
        PurchaseHandler purchaseHandler, PurchaseAction action) {

        List<ChainAction> defaultActions = new ArrayList<>();
        defaultActions.add(new InitAction("InitAction"));
        defaultActions.add(new QueryPurchasesAction("QueryPurchasesAction"));
        // SubsInitAction and SubsQueryAction come after the generic InitAction and
        // QueryPurchasesAction steps.
        defaultActions.add(new SubsInitAction("SubsInitAction"));
        defaultActions.add(new SubsQueryAction("SubsQueryAction"));
        // As in startChain, the order id is requested after the query steps and just before the
        // purchase step.
        defaultActions.add(new GetOrderIdAction("GetOrderIdAction"));
        defaultActions.add(new SubsPurchaseAction("SubsPurchaseAction"));
        defaultActions.add(new AcknowledgeAction("AcknowledgeAction"));
        defaultActions.add(new DeliverAction("DeliverAction"));

        ActionChain chain = new ActionChainSingle(activity, defaultActions, 0, purchaseHandler, action);

        chain.addPreActions(action.getPreActions());//在chain中标记pre action
        chain.addAfterActions(action.getAfterActions());//在chain中标记after action

        chain.proceed(config);

    }

}
