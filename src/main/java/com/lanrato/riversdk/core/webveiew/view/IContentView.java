package com.lanrato.riversdk.core.webveiew.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.presenter.IActivityPresenter;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewPool;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;

/**
 * The content of WebViewActivity: a view holding the page's SDKWebView. WebViewActivity builds it
 * by reflection with an (Activity, DataBundle) constructor, where the bundle holds the intent
 * extras, and passes every lifecycle call, activity result, new intent and back press on to it.
 * The extras it reads: URL (the page), WEBVIEW_OPTIONS (a WebviewOptions, default when absent),
 * JS_METHOD_CLASS_PATH and INJECT_OBJECT_NAME (the page's JS bridge class and the name scripts
 * reach it by) and ACTIVITY_PRESENTER_CLASS_PATH (an IActivityPresenter that also follows the
 * activity's lifecycle). Subclasses build the layout and must create sdkWebView
 * (createSDKWebView) and call initJSData before the page loads.
 */
public abstract class IContentView extends FrameLayout implements View.OnClickListener, SDKWebView.ScrollCallback {
    public static final String TAG = "IContentView";

    public static final String URL = "URL";
    public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";

    /**
     * Name the bridge is injected under when the extras give none.
     */
    public static final String DEFAULT_INJECT_OBJECT_NAME = "sdkCtrl";

    protected Activity mActivity;

    protected DataBundle dataBundle;

    protected WebviewOptions options;

    protected SDKWebView sdkWebView;

    protected SDKJSMethod sdkJSMethod;

    protected IActivityPresenter activityPresenter;

    public IContentView(Activity activity, DataBundle dataBundle) {
        super(activity);
        this.mActivity = activity;
        this.dataBundle = dataBundle;
        this.options = readOptions(dataBundle);
        this.activityPresenter = createActivityPresenter(dataBundle);
    }

    private static WebviewOptions readOptions(DataBundle dataBundle) {
        if (dataBundle != null && dataBundle.getData() != null) {
            Bundle data = dataBundle.getData();
            data.setClassLoader(WebviewOptions.class.getClassLoader());
            Object value = data.getParcelable(WEBVIEW_OPTIONS);
            if (value instanceof WebviewOptions) {
                return (WebviewOptions) value;
            }
        }
        return new WebviewOptions();
    }

    private static IActivityPresenter createActivityPresenter(DataBundle dataBundle) {
        String classPath = dataBundle == null ? null : dataBundle.getStringData(ACTIVITY_PRESENTER_CLASS_PATH);
        if (StringUtils.isEmpty(classPath)) {
            return null;
        }
        Object presenter = ReflectUtils.newInstance(classPath);
        if (presenter instanceof IActivityPresenter) {
            return (IActivityPresenter) presenter;
        }
        LogHelper.w(TAG, "the activity presenter can not be created, classPath=" + classPath);
        return null;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public WebviewOptions getWebviewOptions() {
        return options;
    }

    public SDKWebView getSDKWebView() {
        return sdkWebView;
    }

    /**
     * Takes the page's web view from the pool. Subclasses pick it by tag.
     */
    public void createSDKWebView() {
        sdkWebView = WebViewPool.getInstance().fetchWebView(mActivity);
    }

    /**
     * Puts a view into the content area. By default the view is added to this view itself.
     */
    public void addChild(View child) {
        if (child != null) {
            addView(child);
        }
    }

    /**
     * Injects the JS bridge into sdkWebView. When the web view already holds a bridge under that
     * name (a preloaded page), that bridge is kept; otherwise the class named by
     * JS_METHOD_CLASS_PATH is created (SDKJSMethod when none is named or it cannot be made).
     */
    protected void initJSData() {
        if (sdkWebView == null) {
            LogHelper.w(TAG, "initJSData the web view is null!");
            return;
        }
        String objectName = dataBundle == null ? "" : dataBundle.getStringData(INJECT_OBJECT_NAME);
        if (StringUtils.isEmpty(objectName)) {
            objectName = DEFAULT_INJECT_OBJECT_NAME;
        }
        Object existing = sdkWebView.getJavascriptInterface(objectName);
        if (existing instanceof SDKJSMethod) {
            sdkJSMethod = (SDKJSMethod) existing;
        } else {
            String classPath = dataBundle == null ? "" : dataBundle.getStringData(JS_METHOD_CLASS_PATH);
            Object jsMethod = StringUtils.isEmpty(classPath) ? null : ReflectUtils.newInstance(classPath);
            sdkJSMethod = jsMethod instanceof SDKJSMethod ? (SDKJSMethod) jsMethod : new SDKJSMethod();
            sdkWebView.addJavascriptInterface(sdkJSMethod, objectName);
        }
        sdkJSMethod.setWebView(sdkWebView);
        sdkJSMethod.setExtraData(dataBundle);
    }

    public void loadUrl(String url) {
        if (sdkWebView != null) {
            sdkWebView.load(url);
        }
    }

    /**
     * Loads the page named by the URL extra and tells the presenter. WebViewActivity skips this
     * call for a page that was preloaded.
     */
    public void onCreate(Activity activity) {
        if (dataBundle != null) {
            loadUrl(dataBundle.getStringData(URL));
        }
        if (activityPresenter != null) {
            activityPresenter.onCreate(activity);
        }
    }

    public void onStart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onRestart(activity);
        }
    }

    public void onResume(Activity activity) {
        if (sdkWebView != null) {
            sdkWebView.onResume();
        }
        if (activityPresenter != null) {
            activityPresenter.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        if (sdkWebView != null) {
            sdkWebView.onPause();
        }
        if (activityPresenter != null) {
            activityPresenter.onPause(activity);
        }
    }

    public void onStop(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onStop(activity);
        }
    }

    /**
     * Tells the presenter, then destroys the web view (it is not returned to the pool).
     */
    public void onDestroy(Activity activity) {
        if (activityPresenter != null) {
            activityPresenter.onDestroy(activity);
        }
        if (sdkWebView != null) {
            // SDKWebView.onDestroy detaches the view from its parent, so it needs one.
            if (sdkWebView.getParent() != null) {
                sdkWebView.onDestroy();
            } else {
                sdkWebView.destroy();
            }
            sdkWebView = null;
        }
    }

    /**
     * Results go to the web view first (file chooser), then to the presenter.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (sdkWebView != null) {
            sdkWebView.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (activityPresenter != null) {
            activityPresenter.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        LogHelper.d(TAG, "onNewIntent intent=" + intent);
    }

    /**
     * Goes back in the page history, or finishes the activity when there is none.
     */
    public void onBackPressed() {
        if (sdkWebView != null && sdkWebView.canGoBack()) {
            sdkWebView.goBack();
        } else if (mActivity != null) {
            mActivity.finish();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onScrollDown() {
    }

    @Override
    public void onScrollUp() {
    }
}
