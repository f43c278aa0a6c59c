/*
 * Drives the purchase screen. onCreate attaches the activity to the current purchase business, and
 * purchase reads the product and platform from the screen's bundle and starts the store flow.
 * onActivityResult passes store results back to the business. Each listener outcome (success,
 * error, failure, cancel) reports once through notifyResult with code 1, the store's code or -1,
 * then closes the screen. A back press only asks PurchaseInstrumentation to cancel.
 */
package com.lanrato.riversdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.activity.GooglePlayV3Activity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.purchase2.PurchaseListener;
import com.lanrato.riversdk.purchase3.PurchaseBusinessFactory;
import com.lanrato.riversdk.purchase3.PurchaseInstrumentation;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the store purchase of the purchase screen through the current purchase business, reports
 * the result to the game's callback and closes the screen once the result is known.
 */
public class PurchasePresenterImpl extends PurchasePresenter {

    public static final String TAG = "PurchasePresenterImpl";

    @Override
    public void onCreate(Activity activity) {
        // Done in onCreate, before purchase can run, so the business already holds the screen when
        // the flow starts.
        PurchaseBusinessFactory.getBusiness().onActivityAttached(activity);
    }

    /**
     * Reads the "PURCHASEINFO" and "PURCHASE_PLATFORM" entries that
     * BasePurchaseBusiness.startPurchaseActivity puts into the screen's bundle.
     */
    @Override
    public void purchase(final Activity activity, Bundle bundle, final SDKCallback callback) {
        // A missing bundle or entry leaves the value null, which the check below turns into an
        // error result.
        final PurchaseInfo purchaseInfo = bundle == null ? null : (PurchaseInfo) bundle.getSerializable("PURCHASEINFO");
        PlatformInfo.Platform platform = bundle == null ? null : (PlatformInfo.Platform) bundle.getSerializable("PURCHASE_PLATFORM");
        LogHelper.d(TAG, "purchase platform=" + platform + " purchaseInfo=" + purchaseInfo);
        if (purchaseInfo == null || platform == null) {
            // Code 0 with the localized "r1_gp_purchase_error" text; a productId is added only
            // when purchaseInfo itself was found.
            notifyResult(purchaseInfo, 0, ResourceUtils.getString(activity, "r1_gp_purchase_error"), null, callback);
            finishPurchaseActivity(activity);
            return;
        }

        PurchaseBusinessFactory.getBusiness().startPurchase(activity, platform, purchaseInfo, new PurchaseListener<Bundle>() {
            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> info = new HashMap<>();
                // The product the store flow reports wins over the one that was asked for.
                String productId = result == null ? null : result.getString("productId");
                // notifyResult puts the asked-for productId first and then the extras, so this
                // entry decides; for example, a result of "gem_100" for a request of "gem_pack"
                // reports "gem_100", while an empty or missing one falls back to "gem_pack".
                info.put("productId", StringUtils.isEmpty(productId) ? purchaseInfo.getProductId() : productId);
                notifyResult(purchaseInfo, 1, "SUCCESS", info, callback);
                finishPurchaseActivity(activity);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> params) {
                LogHelper.w(TAG, "purchase onError code=" + code + " msg=" + msg);
                notifyResult(purchaseInfo, code, msg, null, callback);
                finishPurchaseActivity(activity);
            }

            @Override
            public void onFailure(int code, String msg) {
                LogHelper.w(TAG, "purchase onFailure code=" + code + " msg=" + msg);
                notifyResult(purchaseInfo, code, msg, null, callback);
                finishPurchaseActivity(activity);
            }

            @Override
            public void onCancel() {
                LogHelper.w(TAG, "purchase onCancel");
                // Cancel uses code -1 and the localized "r1_user_cancel" text.
                notifyResult(purchaseInfo, -1, ResourceUtils.getString(activity, "r1_user_cancel"), null, callback);
                finishPurchaseActivity(activity);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code; the business decides which ones it
        // handles.
        PurchaseBusinessFactory.getBusiness().handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Back asks the running purchase to stop; it stops before its next step.
     */
    @Override
    public void onBackPressed() {
        PurchaseInstrumentation.getInstance().cancel();
    }

    /**
     * Closes only the purchase screen, never the caller's activity.
     */
    private void finishPurchaseActivity(Activity activity) {
        // The instanceof check keeps a screen of any other type open; activities that CommonUtils
        // reports as invalid are skipped too.
        if (CommonUtils.isValidActivity(activity) && activity instanceof GooglePlayV3Activity) {
            activity.finish();
        }
    }
}
