package com.lanrato.riversdk.action;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.chain.ActionChain;
import com.lanrato.riversdk.chain.ChainAction;
import com.lanrato.riversdk.chain.DeliverAction;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult2;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.resupply.ResupplyContactCallback;
import com.lanrato.riversdk.resupply2.ResupplyPlugin;
import com.lanrato.riversdk.u.ResupplyInfo;

import org.json.JSONObject;

/**
 * 补单
 * Runs after the delivery step. A delivered purchase is passed on as it is. A purchase whose
 * delivery failed on the network is resupplied: with the dialog, the user is asked to retry (or to
 * contact customer service) and a successful retry lets the flow go on as delivered; without it,
 * the purchase is left to the background resupply and the flow fails with 10001.
 */
public class ResupplyAction extends ChainAction<StorePurchaseData, PurchaseResult2<StorePurchaseData>> {

    public static final String TAG = "ResupplyAction";

    private final ContactServiceAction contactServiceAction;
    private final boolean showDialog;

    public ResupplyAction(String key, ContactServiceAction contactServiceAction) {
        // By default the user is shown the resupply dialog.
        this(key, contactServiceAction, true);
    }

    public ResupplyAction(String key, ContactServiceAction contactServiceAction, boolean showDialog) {
        super(key);
        this.contactServiceAction = contactServiceAction;
        this.showDialog = showDialog;
    }

    @Override
    public void run(Chain chain, final StorePurchaseData purchase) {
        final ActionChain realChain = (ActionChain) chain;
        final DeliverAction deliverAction = realChain.findAction(DeliverAction.class);
        PurchaseResult2<StorePurchaseData> deliverResult = deliverAction == null ? null : deliverAction.getPurchaseResult();
        // A null purchase, no delivery result or a successful delivery leaves nothing to resupply.
        if (purchase == null || deliverResult == null || deliverResult.isSuccess()) {
            realChain.proceed(purchase);
            return;
        }

        LogHelper.w(TAG, "deliver failed, resupply purchase=" + purchase);
        realChain.listener.resupplyStart(purchase);
        final String deliverMsg = deliverResult.getMsg();
        Context context = realChain.getContext();
        // With no dialog wanted, or with a context that is not an Activity, the purchase goes to
        // the background plugin.
        if (!showDialog || !(context instanceof Activity)) {
            ResupplyPlugin.getInstance().addTask(purchase);
            // The flow fails at once while the plugin's task retries later; the chain does not
            // proceed.
            onResupplyFailed(realChain, purchase, deliverMsg);
            return;
        }

        final Activity activity = (Activity) context;
        // Every callback ends the flow: only a successful retry proceeds, all the others fail with
        // 10001.
        ResupplyPlugin.getInstance().showResupplyDialog(activity, purchase, new ResupplyContactCallback<JSONObject>() {
            @Override
            public void onContactService() {
                if (contactServiceAction != null) {
                    contactServiceAction.contactCS(activity);
                }
                // Asking for customer service still ends this purchase as failed.
                onResupplyFailed(realChain, purchase, deliverMsg);
            }

            @Override
            public void onResupplySuccess(JSONObject result, ResupplyInfo resupplyInfo) {
                LogHelper.i(TAG, "resupply onSuccess result=" + result);
                PurchaseResult2<StorePurchaseData> success =
                        new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_SUCCESS, 1, "SUCCESS", true, purchase);
                // The retry delivered the purchase, so the flow ends as delivered.
                deliverAction.setPurchaseResult(success);
                // Both results are set, so later steps that read DeliverAction's result, such as
                // PreRegisterEndAction, see a delivery.
                setPurchaseResult(success);
                realChain.listener.resupplyEnd(1, "SUCCESS", purchase);
                realChain.proceed(purchase);
            }

            @Override
            public void onResupplyFailure(String message, ResupplyInfo resupplyInfo) {
                // An empty message from the plugin falls back to the delivery's message.
                onResupplyFailed(realChain, purchase, StringUtils.isEmpty(message) ? deliverMsg : message);
            }

            @Override
            public void onResupplyCancel() {
                onResupplyFailed(realChain, purchase, deliverMsg);
            }
        });
    }

    private void onResupplyFailed(ActionChain realChain, StorePurchaseData purchase, String msg) {
        LogHelper.w(TAG, "resupply failed msg=" + msg);
        setPurchaseResult(new PurchaseResult2<>(PurchaseResult2.ResultStatus.STATUS_FAILED, 10001, msg, false, purchase));
        realChain.listener.resupplyEnd(10001, msg, purchase);
        // A failed resupply does not proceed; the purchase listener hears the failure instead.
        realChain.purchaseListener.onFailure(10001, msg);
    }

    /**
     * Hands the user over to customer service when they ask for it from the resupply dialog.
     */
    public interface ContactServiceAction {

        void contactCS(Activity activity);
    }
}
