/*
 * Helpers for closing a screen. One finishes an activity unless it is null or already finishing.
 * The other steps a WebView back through its history and finishes the activity only when there is
 * nothing to go back to. A purchase business from the factory is held in a field open to
 * subclasses.
 */
package com.lanrato.riversdk.lifecycle;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.purchase3.BasePurchaseBusiness;
import com.lanrato.riversdk.purchase3.PurchaseBusinessFactory;

/**
 * 关闭Activity或关闭页面的工具方法类
 */

public class ActivityCloser {

    protected final BasePurchaseBusiness sdk = PurchaseBusinessFactory.getBusiness();

    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void closeWebOrActivity(Activity activity, WebView webView) {
        // Without a WebView, this behaves the same as finishActivity.
        if (webView == null) {
            finishActivity(activity);
            return;
        }
        // Back steps through the page history first, so the activity closes only from the first
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity(activity);
        }
    }

    public interface FinishCallback {
        void onFinished(String platformName, String platformGoodsId);
    }
}
