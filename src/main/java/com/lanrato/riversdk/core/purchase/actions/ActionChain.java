/*
 * Runs a list of named purchase steps one after another. Each step gets the chain's next link and
 * the value produced by the step before it. Each call to proceed builds a fresh ActionChain one
 * index further and hands it to the current action. That action moves the flow forward by calling
 * proceed on the link, or ends it by calling the purchase listener itself. All links share one
 * actions list, handler, purchase action and listener. Once the index passes the end, the type of
 * the final value decides which listener outcome fires.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.ServerAction;
import com.lanrato.riversdk.core.purchase.listener.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 链式处理操作类
 */
public class ActionChain implements PurchaseNameAction.Chain {

    public static final String TAG = "ActionChain";

    /**
     * Position of the action this link runs when proceed(Object) is called; each link built here
     * gets its predecessor's index plus one, so the field never changes after construction.
     */
    public final int index;//下一步的执行位置
    /**
     * The same list object is shared by every link built from this one, so actions inserted
     * through addPreAction or addAfterAction are seen by all of them.
     */
    public List<PurchaseNameAction> actions; // 所有的操作 action
    /**
     * Held weakly so the chain does not keep the Context alive; get() is dereferenced at the end
     * of the list, on cancel and when building the next link.
     */
    public WeakReference<Context> weakReference;
    public PurchaseHandler purchaseHandler;
    public PurchaseAction purchaseAction;
    /**
     * These three are read from the purchase action at construction, so every link of one flow
     * reports through the same listener and uses the same info and server action.
     */
    public PurchaseInfo purchaseInfo;
    public ServerAction serverAction;
    public PurchaseListener<Bundle> purchaseListener;

    public List<PurchaseNameAction> preActions = new ArrayList<PurchaseNameAction>();

    public List<PurchaseNameAction> afterActions = new ArrayList<PurchaseNameAction>();

    public ActionChain(Context context,
                       List<PurchaseNameAction> actions, int index,
                       PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        this.weakReference = new WeakReference<>(context);
        this.actions = actions;
        this.index = index;
        this.purchaseHandler = purchaseHandler;
        this.purchaseAction = purchaseAction;
        this.purchaseInfo = purchaseAction.getPurchaseInfo();
        this.serverAction = purchaseAction.getServerAction();
        this.purchaseListener = purchaseAction.getPurchaseListener();
    }

    @Override
    public void proceed(Object object) {
        proceed(object, index);
    }


    @Override
    public void proceed(Object object, int index) {
        // Only negative positions are rejected here; positions at or past the end mean the flow is
        // finished.
        if (index < 0) {
            throw new RuntimeException("proceed error index = " + index);
        }

        //遍历完成
        if (index >= actions.size()) {
            // The value left after the last step chooses the outcome: a Bundle means success, a
            // List (such as purchases that failed delivery) is put under PURCHSEDATA_LIST and sent
            // to netErrorCallback, and anything else, including null, goes to unKnownErrorCallback
            // with code 0. Without a listener nothing is reported.
            if (purchaseListener != null) {
                if (object instanceof Bundle) {
                    purchaseListener.onSuccess((Bundle) object);
                } else if (object instanceof List) {
                    Map<String, Object> errorMap = new HashMap<>();
                    errorMap.put("PURCHSEDATA_LIST", (List) object);
                    PurchaseNameAction.netErrorCallback(weakReference.get().getApplicationContext(), errorMap, purchaseListener);
                } else {
                    PurchaseNameAction.unKnownErrorCallback(0, purchaseListener);
                }
            }
            return;
        }

        //按顺序执行每个操作
        PurchaseNameAction currentAction = actions.get(index);
        LogHelper.d(TAG, "proceed index = " + index + " currentAction is " + currentAction.name);

        // Cancellation is checked before every step, so a cancel stops the flow at the next step
        // boundary: failure code -1 with the r1_user_cancel string is reported and the remaining
        // actions never run.
        if (isCancel()) {
            LogHelper.d(TAG, "user cancel! currentAction is " + currentAction.name);
            if (purchaseListener != null) {
                purchaseListener.onFailure(-1, weakReference.get().getString(ResourceUtils.getStringId(weakReference.get(), "r1_user_cancel")));
            }
        } else {
            // A new link is built instead of moving this one, so an action may call proceed on its
            // link only once per step and still see a fixed position.
            ActionChain next = new ActionChain(weakReference.get(), actions, index + 1, purchaseHandler, purchaseAction);
            currentAction.run(next, object);
        }
    }

    public boolean isCancel() {
        return purchaseAction != null && purchaseAction.isCancel();
    }

    /**
     * Returns the position of the first action whose name equals actionName, or -1 for an empty
     * name or no match; the result can be given to proceed(Object, int) to jump to that step.
     */
    public int nameOfActionIndex(String actionName) {
        if (!StringVerifyUtil.isEmpty(actionName)) {
            for (int i = 0; i < actions.size(); i++) {
                if (actionName.equals(actions.get(i).name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Inserts the given actions at the front of the shared list in argument order; preActions then
     * holds only this call's actions. The list passed to the constructor must allow addAll, or
     * this throws UnsupportedOperationException.
     */
    public void addPreAction(PurchaseNameAction... preActions) {
        if (preActions != null && preActions.length > 0) {
            this.preActions = Arrays.asList(preActions);
            actions.addAll(0, this.preActions);
        }
    }

    /**
     * Appends the given actions after all existing ones, under the same rules as addPreAction;
     * afterActions keeps only the latest call's actions.
     */
    public void addAfterAction(PurchaseNameAction... afterActions) {
        if (afterActions != null && afterActions.length > 0) {
            this.afterActions = Arrays.asList(afterActions);
            actions.addAll(this.afterActions);
        }
    }

}
