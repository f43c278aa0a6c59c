/*
 * Forwards purchase outcomes to RiverDataMonitor. track reads the "money" field and reports it as
 * a float amount. trackFailure reports a failed third-party purchase, with the caller's error code
 * and message joined into one reason string.
 */
package com.lanrato.riversdk.purchase3;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public class PurchaseEventTracker {

    private static final String TAG = "PurchaseEventHandler";

    public static void track(JSONObject paramObject){

        if(paramObject != null){
            String dollars = paramObject.optString("money");
            LogHelper.i(TAG, "purchase dollars=" + dollars);

            // A missing "money" field gives "" from optString, so nothing is reported. A
            // non-numeric value is caught and only printed.
            if(!TextUtils.isEmpty(dollars)){

                try {
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollars));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public static void trackFailure(PurchaseInfo purchaseInfo, int errorCode, String errorMsg){

        // For example, errorCode 3 with "timeout" gives "[3]timeout". The monitor always receives
        // code 20001 and THIRD_PARTY, whatever code the caller passed.
        String failedReason = "[" + errorCode + "]" + errorMsg;
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, 20001, failedReason);

    }
}
