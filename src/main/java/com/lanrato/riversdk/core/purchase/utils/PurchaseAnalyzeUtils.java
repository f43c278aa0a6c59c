/*
 * Forwards purchase tracking events to a PurchaseAnalyzeHandler service fetched lazily from
 * RouterFacade, and drops events silently while no handler is available.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router2.RouterFacade;

/**
 * 购买监控埋点
 * 这里相当于一个facade
 */
public class PurchaseAnalyzeUtils {
    /**
     * Stored after the first non-null lookup; while the lookup returns null, every call tries
     * again.
     */
    private static PurchaseAnalyzeHandler analyzeHandler;

    private static PurchaseAnalyzeHandler getHandler(){
        if (analyzeHandler == null){
            analyzeHandler = RouterFacade.getInstance().getService(PurchaseAnalyzeHandler.class);
        }
        return analyzeHandler;
    }

    public static void analyzePurchase(Context context, int operation, int step, String errorCode, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        // getHandler() both resolves and stores the handler, so the field read on the next line
        // holds the value just checked.
        if (getHandler() != null) {
            analyzeHandler.analyzePurchase(context, operation, step, errorCode, platform, purchaseInfo);
        }
    }

    public static void analyzeStorePurchase(Context context, int operation, int step, String errorCode, PlatformInfo.Platform platform, StorePurchaseData storePurchaseData) {
        if (getHandler() != null){
            analyzeHandler.analyzeStorePurchase(context, operation, step, errorCode, platform, storePurchaseData);
        }
    }
}
