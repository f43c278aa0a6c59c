/*
 * Builds SDK objects from a fully qualified class name string using direct constructor calls
 * rather than reflection. createSimpleObject handles three classes with no-argument constructors.
 * createView matches both the name and the exact parameter-type array, casts each element of the
 * argument array to its declared type and calls the matching constructor. Any name or signature
 * that does not match yields null, so callers must check the result.
 */
package com.lanrato.riversdk.factory;

import android.app.Activity;
import android.app.Dialog;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.GlobalSDKApplication;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView;
import com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;
import com.lanrato.riversdk.global.webview.view.GlobalWebView;

public class ViewFactory {

    /**
     * Returns a new instance for one of three known names, or null for any other name, including a
     * null name.
     */
    public static Object createSimpleObject(String name) {
        if ("com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter"
                .equals(name)) {
            return new GlobalJSPresenter();
        } else if ("com.lanrato.riversdk.global.GlobalSDKApplication"
                .equals(name)) {
            return new GlobalSDKApplication();
        } else if ("com.lanrato.riversdk.global.GlobalSDKApi".equals(name)) {
            return new GlobalSDKApi();
        }
        return null;
    }


    /**
     * types and args are parallel arrays: types selects the constructor and args supplies values
     * in the same positions. Types are compared with ==, so the exact declared class must be
     * passed and a subclass Class such as a concrete Activity subclass does not match.
     */
    public static Object createView(String name, Class<?>[] types, Object[] args) {
        if ("com.lanrato.riversdk.global.webview.GlobalWebviewInterceptor"
                .equals(name) && types.length == 1 &&
                WebViewCacheInterceptor.CacheInterceptorConfig.class == types[0]) {
            // The cast relies on args[0] really being of the type named in types[0]; a mismatched
            // args array throws ClassCastException here.
            WebViewCacheInterceptor.CacheInterceptorConfig config = (WebViewCacheInterceptor.CacheInterceptorConfig) args[0];
            return new GlobalWebviewInterceptor(config);
        }
        if ("com.lanrato.riversdk.global.webview.view.GlobalWebContentView"
                .equals(name) && types.length == 2 &&
                Activity.class == types[0] && DataBundle.class == types[1]) {
            Activity activity = (Activity) args[0];
            DataBundle dataBundle = (DataBundle) args[1];
            return new GlobalWebContentView(activity, dataBundle);
        }
        // Three GlobalWebView constructors are tried in order: context with progress bar, context
        // with dialog, then context alone. A matching name with any other signature falls through
        // the later checks and ends at null.
        if ("com.lanrato.riversdk.global.webview.view.GlobalWebView"
                .equals(name)) {
            if (types.length == 2 && MutableContextWrapper.class == types[0] &&
                    ProgressBar.class == types[1]) {
                MutableContextWrapper context = (MutableContextWrapper) args[0];
                ProgressBar progressBar = (ProgressBar) args[1];
                return new GlobalWebView(context, progressBar);
            }
            if (types.length == 2 && MutableContextWrapper.class == types[0] &&
                    Dialog.class == types[1]) {
                MutableContextWrapper context = (MutableContextWrapper) args[0];
                Dialog dialog = (Dialog) args[1];
                return new GlobalWebView(context, dialog);
            }
            if (types.length == 1 && MutableContextWrapper.class == types[0]) {
                MutableContextWrapper context = (MutableContextWrapper) args[0];
                return new GlobalWebView(context);
            }
        }

        if ("com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView"
                .equals(name) && types.length == 2 &&
                Activity.class == types[0] && Bundle.class == types[1]) {

            Activity activity = (Activity) args[0];
            Bundle bundle = (Bundle) args[1];
            return new GlobalPurchaseView(activity, bundle);
        }
        // Two GlobalLoginContentView constructors are tried: activity with Bundle, then activity
        // alone; any other signature returns null.
        if ("com.lanrato.riversdk.global.login.view.GlobalLoginContentView"
                .equals(name)) {
            if (types.length == 2 && Activity.class == types[0] &&
                    Bundle.class == types[1]) {
                Activity activity = (Activity) args[0];
                Bundle bundle = (Bundle) args[1];
                return new GlobalLoginContentView(activity, bundle);
            }
            if (types.length == 1 && Activity.class == types[0]) {
                Activity activity = (Activity) args[0];
                return new GlobalLoginContentView(activity);
            }
        }
        // Reached for every unknown name and for a known name whose types array matches none of
        // its constructors.
        return null;
    }

}
