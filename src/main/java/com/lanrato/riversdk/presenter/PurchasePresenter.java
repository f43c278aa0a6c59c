package com.lanrato.riversdk.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of the purchase screen (PurchaseView in GooglePlayV3Activity): the screen hands it its
 * lifecycle and asks it to run the purchase. Lifecycle hooks do nothing unless overridden.
 */
public abstract class PurchasePresenter {

    public static final String TAG = "PurchasePresenter";

    /**
     * Reports a purchase result to the game's callback: "msg" carries the message and, when the
     * purchase info is known, "productId" its product; the extra values are added on top. Nothing
     * happens without a callback.
     */
    public static void notifyResult(PurchaseInfo purchaseInfo, int code, String msg, Map<String, String> extra, SDKCallback2 callback) {
        LogHelper.d(TAG, "notifyResult code=" + code + " msg=" + msg + " callback=" + callback);
        if (callback == null) {
            return;
        }
        // A new map is built on every call; the extra map itself is never handed to the callback.
        Map<String, String> params = new HashMap<>();
        // A null msg leaves the key out rather than storing null.
        if (msg != null) {
            params.put("msg", msg);
        }
        if (purchaseInfo != null && purchaseInfo.getProductId() != null) {
            params.put("productId", purchaseInfo.getProductId());
        }
        // Added last, so an extra "msg" or "productId" overwrites the values set above. On
        // success, PurchasePresenterImpl passes the reported productId this way.
        if (extra != null) {
            params.putAll(extra);
        }
        callback.onResult(code, params);
    }

    /**
     * Starts the purchase described by the screen's bundle and reports the result to the callback.
     */
    public abstract void purchase(Activity activity, Bundle bundle, SDKCallback callback);

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }
}
