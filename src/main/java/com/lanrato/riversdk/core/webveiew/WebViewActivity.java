/*
 * Hosts a web page screen whose layout and behaviour come from a content view class named in the
 * launching Intent and created by reflection. onCreate sets orientation, builds the content view,
 * uses it as the layout, reads its options for transparency and exit animation, and reports the
 * screen as shown to the registered WEBVIEW callback. Each lifecycle, result, new-intent and back
 * event is forwarded to the content view, and onDestroy unregisters the callback and reports the
 * dismissal. Notification permission results under request code 1001 go to a callback held by
 * FcmExt.
 */
package com.lanrato.riversdk.core.webveiew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.firebase.manager.FcmExt;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.util.ReflectUtils;
import com.lanrato.riversdk.core.util.WindowUtils;
import com.lanrato.riversdk.core.webveiew.model.WebviewOptions;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtils;
import com.lanrato.riversdk.core.webveiew.view.IContentView;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = "WebViewActivity";

    /**
     * Intent extra keys; the whole extras bundle is handed to the content view, so it receives
     * every key, not only those read here.
     */
    public static final String URL = "URL";
    public static final String WEBVIEW_TAG = "WEBVIEW_TAG";
    public static final String URL_PRELOADED = "URL_PRELOADED";//预加载
    public static final String WEBVIEW_PATH = "WEBVIEW_PATH"; //自定义WebView
    public static final String WEB_VIEW_ORIENTATION = "WEB_VIEW_ORIENTATION"; //支持屏幕旋转
    public static final String CONTENT_VIEW_PATH = "CONTENT_VIEW_PATH";
    public static final String JS_METHOD_CLASS_PATH = "JS_METHOD_CLASS_PATH";
    public static final String EXTEND_VIEW_PATH = "EXTEND_VIEW_PATH";
    public static final String ACTIVITY_PRESENTER_CLASS_PATH = "ACTIVITY_PRESENTER_CLASS_PATH";
    public static final String WEBVIEW_OPTIONS = "WEBVIEW_OPTIONS";
    public static final String INJECT_OBJECT_NAME = "INJECT_OBJECT_NAME";

    /**
     * Set once by init during onCreate; the lifecycle forwards check it for null.
     */
    private IContentView iContentView = null;

    /**
     * Taken from the content view in onCreate; finish reads its exit animation from here.
     */
    private WebviewOptions options;

    protected IContentView getContentView() {
        return iContentView;
    }

    private void showCallback() {
        SDKCallback2 mShowViewCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (mShowViewCallback instanceof ShowViewCallback) {
            ((ShowViewCallback) mShowViewCallback).onViewShow();
        }
    }

    /**
     * 关闭界面时候的回调
     */
    private void dismissCallback() {
        // Takes the WEBVIEW callback out of the shared registry as it is notified, unlike
        // showCallback, which only reads it.
        SDKCallback2 mShowViewCallback = SDKCallbackInstance.getInstance().unregisterCallback(SDKCallbackInstance.SDKCallbackType.WEBVIEW);
        if (mShowViewCallback instanceof ShowViewCallback) {
            ((ShowViewCallback) mShowViewCallback).onViewDismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogHelper.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Runs before init and setContentView, so the orientation request is made before any
        // content exists.
        resetScreenOrientation();
        init();

        setContentView(iContentView);
        // A preloaded page skips the content view's onCreate; a missing extra counts as false, so
        // the call runs.
        if (!getIntent().getBooleanExtra(URL_PRELOADED, false)) {
            iContentView.onCreate(this);
        }

        options = iContentView.getWebviewOptions();
        if (options.isTransparent()) {
            WindowUtils.applyTransparent(getWindow());
        }

        showCallback();
        WebViewUtils.onActivityCreated(this);
    }

    @Override
    public void finish() {
        super.finish();
        // An exit animation id of 0 means none, so the default transition is kept; otherwise the
        // exit animation plays with no enter animation for the screen underneath.
        if (options.getExitAnimId() != 0) {
            overridePendingTransition(0, options.getExitAnimId());
        }
    }

    private void init() {
        // Without CONTENT_VIEW_PATH the default content view class is used.
        String contentViewClassPath = getIntent().getStringExtra(CONTENT_VIEW_PATH);

        if (StringUtils.isEmpty(contentViewClassPath)) {
            contentViewClassPath = "com.lanrato.riversdk.core.webveiew.view.DefaultWebContentView";
        }
        LogHelper.d(TAG, "init contentViewClassPath = " + contentViewClassPath);

        // The chosen class must have a constructor taking (Activity, DataBundle); it receives this
        // Activity and a DataBundle filled from the Intent extras.
        Class[] clazzs = {Activity.class, DataBundle.class};
        DataBundle bundle = new DataBundle();
        bundle.putBundle(getIntent().getExtras());
        iContentView = (IContentView) ReflectUtils.newInstance(contentViewClassPath, clazzs, new Object[]{this, bundle});
    }

    private void resetScreenOrientation() {
        if (getIntent().getExtras() == null) {
            return;
        }
        // Extra value 1 requests orientation 2 and value 2 requests orientation 1 through
        // BaseActivity.setScreenOrientation; 0, a missing extra or any other value leaves the
        // orientation unchanged.
        int screenOrientation = getIntent().getExtras().getInt(WEB_VIEW_ORIENTATION, 0);
        if (screenOrientation == 0) {
            return;
        }
        if (screenOrientation == 1) {
            setScreenOrientation(2);
        } else if (screenOrientation == 2) {
            setScreenOrientation(1);
        }
    }

    @Override
    protected void onStart() {
        LogHelper.d(TAG, "onPause");
        super.onStart();
        if (iContentView != null) {
            iContentView.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        LogHelper.d(TAG, "onResume");
        super.onResume();
        if (iContentView != null) {
            iContentView.onResume(this);
        }
    }

    @Override
    protected void onRestart() {
        LogHelper.d(TAG, "onRestart");
        super.onRestart();
        if (iContentView != null) {
            iContentView.onRestart(this);
        }
    }

    @Override
    protected void onPause() {
        LogHelper.d(TAG, "onPause");
        super.onPause();
        if (iContentView != null) {
            iContentView.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        LogHelper.d(TAG, "onStop");
        super.onStop();
        if (iContentView != null) {
            iContentView.onStop(this);
        }
    }

    @Override
    protected void onDestroy() {
        LogHelper.d(TAG, "onDestroy");
        super.onDestroy();
        // Dismissal is reported before the content view is destroyed.
        dismissCallback();
        if (iContentView != null) {
            iContentView.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        if (iContentView != null) {
            iContentView.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (iContentView != null) {
            iContentView.onNewIntent(intent);
        }
    }

    @Override
    public void onBackPressed() {
        LogHelper.d(TAG, "onBackPressed");
        // The content view fully owns back handling; the default back action runs only when no
        // content view exists.
        if (iContentView != null) {
            iContentView.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1001 is handled here; the callback stored as notice_perm receives 1
        // when the first permission was granted and 0 when it was denied or the result arrays are
        // empty. Nothing happens if no such callback is registered.
        if (requestCode == 1001) {
            SDKCallback sdkCallback = FcmExt.INSTANCE.getCallBack("notice_perm");
            if (sdkCallback == null) {
                return;
            }
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                sdkCallback.onResult(1, null);
            } else {
                sdkCallback.onResult(0, null);
            }
        }
    }
}
