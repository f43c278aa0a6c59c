/*
 * Bridge between page JavaScript and the app. callSDKMethodWithParameters moves each call onto the
 * current activity's UI thread, where invokeMethod looks up a method with one String parameter by
 * name and calls it reflectively. The web view is held weakly so that results can be pushed back
 * to the page through invokeJSMethod. An optional DataBundle is stored alongside for handlers to
 * read. setWebView must run before getWebView or invokeJSMethod, because mWebViewWF stays null
 * until then.
 */
package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * web调用Android 客户端方法处理类
 */
public class SDKJSMethod {
    public static final String TAG = "SDKJSMethod";

    /**
     * A weak reference lets the web view be collected while the bridge object still exists. After
     * that, get() returns null and outbound calls are dropped.
     */
    public WeakReference<SDKWebView> mWebViewWF;

    private DataBundle extraData;

    @JavascriptInterface
    public void close() {

    }

    /**
     * JavaScript interface calls arrive off the UI thread, so the work is posted to the activity.
     * When there is no current activity, the call is silently discarded.
     */
    @JavascriptInterface
    public void callSDKMethodWithParameters(final String methodName, final String params) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invokeMethod(methodName, params);
                }
            });
        }
    }

    public Activity getActivity() {
        return RiverSDKApplicationProxy.getCurrentActivity();
    }

    public DataBundle getExtraData() {
        return extraData;
    }

    public SDKWebView getWebView() {
        return mWebViewWF.get();
    }


    public void invokeJSMethod(String jsMethodName, String params) {
        // A collected web view yields null, and the call is skipped. If setWebView was never
        // called, getWebView throws NullPointerException instead.
        if (getWebView() != null && getWebView() instanceof SDKWebView) {
            getWebView().invokeJSMethod(jsMethodName, params, null);
        }
    }

    public void invokeMethod(String methodName, String params) {
        LogHelper.i(TAG, "invokeMethod methodName = " + methodName + " params = " + params);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }

        Method method = null;
        try {
            // The first lookup searches only the runtime class, private members included, so
            // subclasses can add private handlers. The fallback getMethod finds public methods,
            // inherited ones included. For example, "close" matches neither, because close() takes
            // no String parameter, so nothing is invoked.
            method = getClass().getDeclaredMethod(methodName, String.class);
            method.setAccessible(true);// 暴力反射，允许调用 private 方法
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            try {
                method = getClass().getMethod(methodName, String.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }

        if (method != null) {
            try {
                // Exceptions thrown inside a handler arrive wrapped in InvocationTargetException.
                // They are printed and swallowed, and nothing is reported back to the page.
                method.invoke(this, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setExtraData(DataBundle extraData) {
        this.extraData = extraData;
    }

    public void setWebView(SDKWebView webview) {
        mWebViewWF = new WeakReference<>(webview);
    }

}
