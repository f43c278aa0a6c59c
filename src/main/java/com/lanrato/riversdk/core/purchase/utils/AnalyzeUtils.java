/*
 * Forwards purchase analytics reports to a PurchaseAnalyzeHandler looked up through RiverRouter.
 * When no handler can be resolved, the report is silently dropped. Both report overloads share one
 * handler, which is cached in a static field after the first successful lookup.
 */
package com.lanrato.riversdk.core.purchase.utils;

import android.content.Context;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.router.RiverRouter;

public class AnalyzeUtils {

    /**
     * Filled lazily by getHandler. While the router yields null it stays null and is looked up
     * again on the next report.
     */
    private static PurchaseAnalyzeHandler handler;

    public static void report(Context context, int subFlag, int resultCode, String message, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        if (getHandler() != null) {
            handler.report(context, subFlag, resultCode, message, platform, purchaseInfo);
        }
    }

    public static void report(Context context, int subFlag, int resultCode, String message, PlatformInfo.Platform platform, StorePurchaseData purchaseData) {
        if (getHandler() != null) {
            handler.report(context, subFlag, resultCode, message, platform, purchaseData);
        }
    }

    private static PurchaseAnalyzeHandler getHandler() {
        if (handler == null) {
            handler = RiverRouter.getInstance().navigation(PurchaseAnalyzeHandler.class);
        }
        return handler;
    }
}
