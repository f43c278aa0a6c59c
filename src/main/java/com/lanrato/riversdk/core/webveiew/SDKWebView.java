/*
 * Wraps Android's WebView with a fixed set of settings, its own chrome and page clients, and
 * helpers that load pages, call page JavaScript and tear the view down. Every constructor funnels
 * into init, which stores the context, applies initSetting, installs the two clients and strips
 * old built-in JavaScript bridges. The view is built on a MutableContextWrapper so WebViewPool can
 * create it early on the application context and later swap in the Activity that shows it;
 * closePage depends on that base being an Activity. Loading a page records it as the view tag,
 * which the pool later matches, and onDestroy is the last call, after which the view is destroyed
 * and cannot be reused.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.model.SDKWebViewListener;
import com.lanrato.riversdk.core.webveiew.view.IExtendView;

import java.util.HashMap;
import java.util.Map;

public class SDKWebView extends WebView {

    public static final String TAG = "SDKWebView";

    protected Context mContext;

    /**
     * Listener told when the view is built, when a URL is loaded and when the view is destroyed;
     * this class has no setter for it, so it stays null unless a subclass assigns it, and every
     * use is null-checked.
     */
    protected SDKWebViewListener mPresenter;

    protected SDKWebViewClient webViewClient;
    protected SDKWebChromeClient webChromeClient;
    protected GestureDetector mGestureDetector;

    /**
     * Mirror of the bridges added through addJavascriptInterface, keyed by name, because WebView
     * itself offers no way to ask which names are registered; adding a second object under the
     * same name replaces the stored one.
     */
    protected Map<String, Object> javascriptInterfaces = new HashMap<>();
    protected IExtendView extendView;

    private static final String JSMETHOD_HIDE_DIALOG = "hideDialog";

    private static final String JSMETHOD_PHONE_RETURNFN = "phoneReturnFn";

    /**
     * Builds the view straight for an Activity: the wrapper starts on the application context and
     * then gets the Activity as its base, so mContext is the wrapper and closePage can reach the
     * Activity through it.
     */
    public SDKWebView(Activity activity) {
        super(activity, null);
        MutableContextWrapper context = new MutableContextWrapper(RiverSDKApplicationProxy.getContext());
        context.setBaseContext(activity);
        SDKWebView.this.init(context, null, null);
        if (mPresenter != null) {
            mPresenter.onPageStarted(SDKWebView.this);
        }
    }

    public SDKWebView(MutableContextWrapper context) {
        this(context, null, null);
    }

    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar) {
        this(context, progressBar, null);
    }

    public SDKWebView(MutableContextWrapper context, Dialog progressDialog) {
        this(context, null, progressDialog);
    }

    /**
     * All MutableContextWrapper constructors end here; a null ProgressBar or Dialog makes init
     * choose the client constructors that take neither.
     */
    public SDKWebView(MutableContextWrapper context, ProgressBar progressBar, Dialog progressDialog) {
        super(context, null);
        SDKWebView.this.init(context, progressBar, progressDialog);
        if (mPresenter != null) {
            mPresenter.onPageStarted(SDKWebView.this);
        }
    }

    /**
     * The pool passes a MutableContextWrapper whose base context is swapped later.
     */
    protected void init(Context context, ProgressBar progressBar, Dialog progressDialog) {
        // Kept so closePage and syncCookie can reach the context later; for a pooled view this is
        // the wrapper whose base is changed after construction.
        mContext = context;
        SDKWebView.this.initSetting();
        SDKWebView.this.setHorizontalScrollBarEnabled(false);//水平不显示小方块
        SDKWebView.this.setVerticalScrollBarEnabled(false); //垂直不显示小方块

        if (progressBar != null) {
            webChromeClient = new SDKWebChromeClient(context, progressBar);
        } else {
            webChromeClient = new SDKWebChromeClient(context);
        }
        SDKWebView.this.setWebChromeClient(webChromeClient);
        if (progressDialog != null) {
            webViewClient = new SDKWebViewClient(context, progressDialog);
        } else {
            webViewClient = new SDKWebViewClient(context);
        }
        SDKWebView.this.setWebViewClient(webViewClient);

        // Only acts on API 11 to 16; see removeJavascriptInterfaces.
        removeJavascriptInterfaces(SDKWebView.this);
    }

    /**
     * Turns a single-finger fling into a vertical direction callback; it never reports the event
     * as consumed, so the WebView still scrolls normally.
     */
    protected class CustomGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private ScrollCallback mCallback;

        public CustomGestureDetector(ScrollCallback callback) {
            mCallback = callback;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // A fling can be reported without its start event, so both events must be present
            // before their coordinates are read.
            if (e1 == null || e2 == null) {
                return false;
            }

            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            } else {

                try {
                    // Y grows downward, so a positive e1 - e2 means the finger moved up the
                    // screen: from y=500 to y=300 gives 200 and calls onScrollDown, from 300 to
                    // 500 gives -200 and calls onScrollUp. A difference of exactly 20 matches
                    // neither branch and reports nothing.
                    if (e1.getY() - e2.getY() > 20) {
                        if (mCallback != null) {
                            mCallback.onScrollDown();
                        }
                        return false;
                    } else if (e1.getY() - e2.getY() < 20) {
                        if (mCallback != null) {
                            mCallback.onScrollUp();
                        }
                        return false;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            return false;
        }
    }

    public void initSetting() {
        WebSettings webSettings = SDKWebView.this.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of page content is turned on only when the host app is marked
            // debuggable, as read from its ApplicationInfo flags.
            WebView.setWebContentsDebuggingEnabled(isDebuggableApp());
        }


        // 5.0及以上设置混合内容为兼容模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per WebView and only exists from Lollipop
            // onward.
            CookieManager.getInstance().setAcceptThirdPartyCookies(SDKWebView.this, true);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        webSettings.setDefaultTextEncodingName("UTF-8");

        //支持js调用打开新窗口
        webSettings.setSupportMultipleWindows(true);
        // 载入js
        webSettings.setJavaScriptEnabled(true);
        //设置是否允许JS脚本自动弹出窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        // 支持缩放
        webSettings.setSupportZoom(true);
        //         启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        // Wide viewport together with overview mode below makes pages without a viewport meta tag
        // open zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT > 11) {
            // Pinch zoom stays on through the built-in controls, but the on-screen zoom buttons
            // are hidden.
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMinimumFontSize(1);
    }

    /**
     * Reads the flag from the context the view was built with; a missing context or
     * ApplicationInfo counts as not debuggable.
     */
    private boolean isDebuggableApp() {
        Context context = SDKWebView.this.getContext();
        if (context == null || context.getApplicationInfo() == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 将Cookie同步到WebView
     */
    private void syncCookie() {
        // From Lollipop CookieManager writes cookies to storage through flush; earlier versions
        // need the CookieSyncManager singleton created before sync can be called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(mContext);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Stores the URL as the view tag before loading; WebViewPool.fetchWebViewForTag compares that
     * tag to find a view already holding the same address. A null or empty URL only logs a
     * warning.
     */
    public void load(String url) {
        if (StringUtils.isNotEmpty(url)) {
            SDKWebView.this.setTag(url);
            SDKWebView.this.loadUrl(url);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    public void load(String url, HashMap<String, String> httpHeaders) {
        if (StringUtils.isNotEmpty(url)) {
            SDKWebView.this.setTag(url);
            SDKWebView.this.loadUrl(url, httpHeaders);
        } else {
            LogHelper.w(TAG, "loadUrl the url is empty!");
        }
    }

    /**
     * Despite the parameter name, the string is HTML markup loaded with no base URL, and that
     * markup becomes the tag, so it only matches a pool lookup with identical content.
     */
    public void loadData(String url) {
        if (StringUtils.isNotEmpty(url)) {
            SDKWebView.this.setTag(url);
            SDKWebView.this.loadDataWithBaseURL(null, url, "text/html", "UTF-8", null);
        } else {
            LogHelper.w(TAG, "loadData the data is empty!");
        }
    }

    /**
     * Both loadUrl overrides notify the listener after handing the URL to WebView, so it hears
     * about every direct loadUrl call, not only those made through load().
     */
    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        if (mPresenter != null) {
            mPresenter.onUrlChanged(this, url);
        }
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        if (mPresenter != null) {
            mPresenter.onUrlChanged(this, url);
        }
    }

    /**
     * Returns this class's own client type rather than the platform's; it is null after onDestroy.
     */
    @Override
    public SDKWebViewClient getWebViewClient() {
        return webViewClient;
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        javascriptInterfaces.put(name, object);
    }

    @Override
    public void removeJavascriptInterface(String name) {
        super.removeJavascriptInterface(name);
        javascriptInterfaces.remove(name);
    }

    public boolean existJavascriptInterface(String name) {
        return javascriptInterfaces.containsKey(name);
    }

    public Object getJavascriptInterface(String name) {
        return javascriptInterfaces.get(name);
    }

    /**
     * Asks the page first through its hideDialog function; if the page answers true, history is
     * left alone. Otherwise the view goes back one entry when history allows it.
     */
    public void goBackPage() {
        canHideDialog((ResultCallback<Boolean>) b -> {
            if (b) {
                return;
            }

            //当webView不是处于第一页，也就是能返回上一页时
            if (canGoBack()) {
                goBack();
            }
        });
    }

    public void goForwardPage() {
        //能前进到下一页时
        if (canGoForward()) {
            goForward();
        }
    }

    public void reloadPage() {
        reload();
    }

    /**
     * Unwraps one ContextWrapper layer, so with the MutableContextWrapper used by the constructors
     * the Activity set as base is finished. If the context or its base is not an Activity nothing
     * happens; an Activity passed in directly is itself a ContextWrapper and would be unwrapped
     * first.
     */
    public void closePage() {
        if (mContext != null) {
            Context context = mContext;
            if (context instanceof ContextWrapper) {
                context = ((ContextWrapper) mContext).getBaseContext();
            }
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }
    }

    /**
     * 隐藏标题导航
     */
    public void hideNavigationContainer() {
        LogHelper.d(TAG, "hideNavigationContainer:" + this);
        // Searches the whole window's view tree, not just this view's children, for a view tagged
        // NavigationContainer; if none exists nothing changes.
        View view = SDKWebView.this.getRootView().findViewWithTag("NavigationContainer");
        if (view != null) {
            view.setVisibility(GONE);
        }
    }

    public void setProgressBar(ProgressBar progressBar) {
        if (webChromeClient != null) {
            webChromeClient.setMProgressBar(progressBar);
        }
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        if (webViewClient != null) {
            // Written straight into the client's field, so it applies to later page events; once
            // onDestroy has cleared the client this does nothing.
            webViewClient.mProgressDialog = progressDialog;
        }
    }

    public void canReturn(ResultCallback<Boolean> callback) {
        canReturn(JSMETHOD_PHONE_RETURNFN, callback);
    }

    public void canHideDialog(final ResultCallback<Boolean> callback) {
        canReturn(JSMETHOD_HIDE_DIALOG, callback);
    }

    /**
     * Calls the named page function with no arguments and turns its answer into a boolean: the
     * string "true" in any letter case gives true, anything else such as "false" or "null" gives
     * false. If parsing fails, including a null result whose toString throws, the callback
     * receives true.
     */
    private void canReturn(final String jsMethodName, final ResultCallback<Boolean> callback) {
        invokeJSMethod(jsMethodName, "", result -> {
            LogHelper.i(TAG, "SDKWebView canReturn shouldTerminate: " + result);
            try {
                boolean isTerminat = Boolean.parseBoolean(result.toString());
                callback.onResult(isTerminat);
            } catch (Exception e) {
                callback.onResult(true);
            }
        });
    }

    /**
     * 调用前端暴露的接口
     *
     * @param methodName methodName
     * @param params     params
     * @param callback   callback
     */
    public void invokeJSMethod(String methodName, String params, final ResultCallback callback) {
        LogHelper.i(TAG, "invokeJSMethod methodName = " + methodName + " params =" + params);
        if (StringUtils.isEmpty(methodName)) {
            return;
        }

        if (params == null) {
            params = "";
        }
        // For methodName hideDialog and params "" this builds javascript:hideDialog(). Params are
        // inserted as raw script text, so a string argument must already carry its quotes, e.g.
        // 'abc'.
        String url = "javascript:" + methodName + "(" + params + ")";
        LogHelper.i(TAG, "invokeJSMethod url = " + url);

        // The callback runs on the UI thread with the script's result encoded as JSON; a function
        // that returns undefined yields the string null.
        SDKWebView.this.evaluateJavascript(url, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                LogHelper.i(TAG, "invokeJSMethod onReceiveValue value = " + value);
                if (callback != null) {
                    callback.onResult(value);
                }
            }
        });
    }

    /**
     * 设置了手势检测器时先交给它处理触摸事件
     *
     * @param event e
     * @return ev
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first; WebView's own handling is skipped only when the
        // detector reports the event as consumed.
        if (mGestureDetector != null) {
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    public void setExtendView(IExtendView extendViewInstance) {
        extendView = extendViewInstance;
    }

    public IExtendView getExtendView() {
        return extendView;
    }

    /** 移除系统注入的JS接口 */
    private static final void removeJavascriptInterfaces(WebView webView) {
        try {
            if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 17) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * Replaces any earlier detector; a null callback leaves the current detector in place rather
     * than clearing it.
     */
    public void setWebviewScroolCallback(final ScrollCallback callback) {
        if (callback != null) {
            mGestureDetector = new GestureDetector(new CustomGestureDetector(callback));
        }
    }

    /**
     * 回调调用JS函数的结果
     *
     * @param <T>
     */
    public interface ResultCallback<T> {
        public void onResult(T value);
    }

    /** 滑动回调 */
    public interface ScrollCallback {
        /** 向下滑动 */
        public void onScrollDown();

        /** 向上滑动 */
        public void onScrollUp();

    }

    /**
     * Tear-down order matters: the listener and chrome client are told first, the page is blanked
     * and the view detached from its parent, then loading stops, JavaScript and both clients are
     * removed, history and memory are released, and destroy comes last. The view must have a
     * ViewGroup parent, otherwise the cast or removeView call throws. Afterwards the client fields
     * are null, so setProgressBar, setProgressDialog and onActivityResult do nothing.
     */
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onPageFinished(SDKWebView.this);
        }

        if (webChromeClient != null) {
            webChromeClient.onDestroy();
        }
        //加载空白页面，清除页面内容
        SDKWebView.this.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        //将webview从view树上移除

        ((ViewGroup) (SDKWebView.this.getParent())).removeView(SDKWebView.this);
        //调用removeAllViews()方法重置布局然后我们就可以重新设置SDKWebView的父控件了
        SDKWebView.this.removeAllViews();
        // 停止加载
        SDKWebView.this.stopLoading();
        // 取消js执行
        SDKWebView.this.getSettings().setJavaScriptEnabled(false);
        SDKWebView.this.setWebChromeClient(null);
        SDKWebView.this.setWebViewClient(null);
        // 移除所有历史记录
        SDKWebView.this.clearHistory();
        //清理可控内存，即mWebView使用的内存
        freeMemory();
        // 尽力销毁
        SDKWebView.this.destroy();
        webChromeClient = null;
        webViewClient = null;
    }

    /**
     * Forwards the hosting Activity's result to the chrome client; after onDestroy the result is
     * ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (webChromeClient != null) {
            webChromeClient.onActivityResult(activity, requestCode, resultCode, intent);
        }
    }
}
