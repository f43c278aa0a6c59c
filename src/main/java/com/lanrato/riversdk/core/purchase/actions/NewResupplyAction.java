/*
 * Delivers prepared resupply requests, taking a different path depending on how many there are. A
 * null or empty list ends in netErrorCallback. Two or more requests are each written to a file
 * through ResupplyManager and then reported as one network-error failure with code 10001. Exactly
 * one request goes to doResupply, which shows ResupplyManager's resupply dialog and maps its
 * callbacks onto the chain's purchaseListener. Only a result code of 1 or a result that is not a
 * JSONObject counts as success; every other outcome goes through onResupplyFailure, which fills in
 * a default message, reports code 10013 and fails the listener with 10001.
 */
package com.lanrato.riversdk.core.purchase.actions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.dao.PurchaseAnalyzeHandlerImpl;
import com.lanrato.riversdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.lanrato.riversdk.core.resupply.callback.OnContactServiceAction;
import com.lanrato.riversdk.core.resupply.manager.ResupplyManager;
import com.lanrato.riversdk.core.resupply.model.ResupplyPurchaseInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewResupplyAction extends PurchaseNameAction<List<ResupplyPurchaseInfo>> {

    public static final String TAG = "NewResupplyAction";

    /**
     * This is an optional hook for the contact-service button; it may be null and is checked
     * before each use.
     */
    private ContactServiceAction contactServiceAction;

    public NewResupplyAction(String name, ContactServiceAction contactServiceAction) {
        super(name);
        this.contactServiceAction = contactServiceAction;
    }

    @Override
    public void run(Chain chain, List<ResupplyPurchaseInfo> resupplyPurchaseInfos) {
        final ActionChain realChain = (ActionChain) chain;

        if (resupplyPurchaseInfos == null || resupplyPurchaseInfos.size() == 0) {
            LogHelper.w(TAG, "the resupplyPurchaseInfos is empty!");
            netErrorCallback(realChain.weakReference.get().getApplicationContext(), realChain.purchaseListener);
            return;
        }

        LogHelper.w(TAG, "resupplyPurchaseInfos size = " + resupplyPurchaseInfos.size());
        // With more than one request, no dialog is shown; each request is only persisted through
        // writePurchaseInfoInFile.
        if (resupplyPurchaseInfos.size() > 1) {
            for (int i = 0; i < resupplyPurchaseInfos.size(); i++) {
                ResupplyPurchaseInfo resupplyPurchaseInfo = resupplyPurchaseInfos.get(i);
                ResupplyManager.getInstance().writePurchaseInfoInFile(realChain.weakReference.get().getApplicationContext(), resupplyPurchaseInfo);

                // The failure fires only after the last item is written, so the listener gets one
                // onFailure per batch. For example, with 3 items, i=0 and i=1 only write, and i=2
                // writes and then fails.
                if (i == resupplyPurchaseInfos.size() - 1) {
                    String errorMsg = realChain.weakReference.get()
                            .getString(ResourceUtils.getStringId(realChain.weakReference.get(), "r1_network_error"));
                    realChain.purchaseListener.onFailure(10001, errorMsg);
                }
            }
        } else {
            ResupplyPurchaseInfo resupplyPurchaseInfo = resupplyPurchaseInfos.get(0);
            doResupply(realChain, resupplyPurchaseInfo);
        }


    }

    /**
     * The lock is on this action instance while the dialog is requested. The activity is captured
     * as final so that every callback below uses the same reference.
     */
    public synchronized void doResupply(ActionChain realChain, ResupplyPurchaseInfo resupplyPurchaseInfo) {
        final Activity activity = (Activity) realChain.weakReference.get();
        ResupplyManager.getInstance().showPurchaseResupplyDialog(activity, resupplyPurchaseInfo,
                new OnContactServiceAction<JSONObject>() {
                    @Override
                    public void onContactService() {
                        if (contactServiceAction != null) {
                            contactServiceAction.contactCS(activity);
                        }
                        // Contacting support counts as a failed resupply: after the hook runs, the
                        // listener fails with the default network-error message.
                        onResupplyFailure(null);
                    }

                    @Override
                    public void onResupplySuccess(Object resultData) {
                        Bundle bundle = new Bundle();
                        // A null or non-JSONObject result is treated as success, with an empty
                        // Bundle.
                        if (resultData == null || !(resultData instanceof JSONObject)) {
                            realChain.purchaseListener.onSuccess(bundle);
                            return;
                        }

                        JSONObject result = (JSONObject) resultData;
                        // optInt returns 0 and optString returns "" when a key is absent. A JSON
                        // without "result" therefore fails, and with no "msg" it falls back to the
                        // default message.
                        int code = result.optInt("result");
                        String msg = result.optString("msg");

                        if (code == 1) {
                            realChain.purchaseListener.onSuccess(bundle);
                        } else {
                            onResupplyFailure(msg);
                        }
                    }

                    @Override
                    public void onResupplyFailure(String errorMsg) {
                        // A null or empty message is replaced by the r1_network_error string
                        // resource, so the report and the listener always receive text.
                        if (StringVerifyUtil.isEmpty(errorMsg)) {
                            errorMsg = realChain.weakReference.get()
                                    .getString(ResourceUtils.getStringId(activity.getApplicationContext(), "r1_network_error"));
                        }

                        // The failure is reported with the original request parameters before the
                        // listener is told.
                        report(activity.getApplicationContext(), errorMsg, realChain.purchaseAction.getPlatform()
                                , resupplyPurchaseInfo.getPurchaseRequestEntity());
                        realChain.purchaseListener.onFailure(10001, errorMsg);
                    }

                    @Override
                    public void onResupplyCancel() {
                        // A cancelled dialog is handled exactly like a failure with no message.
                        onResupplyFailure(null);
                    }
                });
    }

    private void report(Context context, String errorCusMsg, PlatformInfo.Platform platform, Map<String, String> requestParams) {
        PurchaseAnalyzeHandler purchaseAnalyze = new PurchaseAnalyzeHandlerImpl();
        // The same 10013 value is passed for both numeric arguments of report.
        purchaseAnalyze.report(context, 10013, 10013, errorCusMsg, platform, requestParams);
    }

    /**
     * Callers implement this to open customer service from the dialog's activity.
     */
    public interface ContactServiceAction {
        void contactCS(Activity activity);
    }

}
