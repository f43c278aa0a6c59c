/*
 * Wraps one PurchaseAction with a name, a threading flag and up to three optional listeners that
 * PurchaseTaskPool can call while the task is held. Subclasses supply run(); in
 * PurchaseInstrumentation each run() makes a single call on the action. PurchaseInstrumentation
 * passes the same names to disposeTask, so a name can target tasks for disposal. The flag defaults
 * to true and changes only through the three-argument constructor or setRunOnWorkThread.
 */
package com.lanrato.riversdk.purchase3;

import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.purchase.listener.ActivityResultListener;
import com.lanrato.riversdk.purchase.listener.BackgroundListener;
import com.lanrato.riversdk.purchase.listener.CancelListener;

/**
 * Function:  支付任务封装
 */
public abstract class PurchaseTask {
    private String taskName;
    private PurchaseAction action;
    /**
     * Defaults to true. PurchaseInstrumentation passes false only for its three purchase flows.
     */
    private boolean runOnWorkThread = true;

    /**
     * The three listeners stay null until set. bindCallbacks sets them only for purchase flows,
     * and leaves the background one unset on Huawei, so code reading the getters must expect null.
     */
    private ActivityResultListener onPurchaseActivityLifeCycleCallback;
    private BackgroundListener onPurchaseAppStatusCallback;
    private CancelListener onPurchaseCancelCallback;

    public PurchaseTask(String taskName, PurchaseAction purchaseAction) {
        this.taskName = taskName;
        this.action = purchaseAction;
    }

    public PurchaseTask(String taskName, PurchaseAction purchaseAction, boolean runOnWorkThread) {
        this.taskName = taskName;
        this.action = purchaseAction;
        this.runOnWorkThread = runOnWorkThread;
    }

    public PurchaseAction getAction() {
        return action;
    }

    public String getName() {
        return taskName;
    }

    public ActivityResultListener getOnPurchaseActivityLifeCycleCallback() {
        return onPurchaseActivityLifeCycleCallback;
    }

    public BackgroundListener getOnPurchaseAppStatusCallback() {
        return onPurchaseAppStatusCallback;
    }

    public CancelListener getOnPurchaseCancelCallback() {
        return onPurchaseCancelCallback;
    }

    public boolean runOnWorkThread() {
        return runOnWorkThread;
    }

    public abstract void run();

    /**
     * Because the bound listeners call getAction() each time they fire, replacing the action here
     * also changes what they act on.
     */
    public void setAction(PurchaseAction action) {
        this.action = action;
    }

    public void setName(String taskName) {
        this.taskName = taskName;
    }

    public void setOnPurchaseActivityLifeCycleCallback(ActivityResultListener activityLifeCycleCallback) {
        this.onPurchaseActivityLifeCycleCallback = activityLifeCycleCallback;
    }

    public void setOnPurchaseAppStatusCallback(BackgroundListener appStatusCallback) {
        this.onPurchaseAppStatusCallback = appStatusCallback;
    }

    public void setOnPurchaseCancelCallback(CancelListener cancelCallback) {
        this.onPurchaseCancelCallback = cancelCallback;
    }

    public void setRunOnWorkThread(boolean runOnWorkThread) {
        this.runOnWorkThread = runOnWorkThread;
    }
}
