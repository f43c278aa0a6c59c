/*
 * Holds SDK-wide string constants on top of CoreConstants: the SDK name, fully qualified class
 * names for views and presenters, a key name and storage paths.
 */
package com.lanrato.riversdk.config;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.CoreConstants;

public class GlobalConstants extends CoreConstants {
    //sdk名称
    public final static String GLOBAL_SDK_NAME = "RiverSDK_GLOBAL";
    
    //Global sdk 登录界面类名
    public static final String GLOBAL_LOGIN_VIEW_CLASS = "com.lanrato.riversdk.global.login.view.GlobalLoginContentView";
    //Global sdk 支付界面类名
    public static final String GLOBAL_PURCHASE_VIEW_CLASS = "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
    //Global sdk 与js交互的类
    public static final String GLOBAL_JS_METHOD_CLASS = "com.lanrato.riversdk.global.webview.model.GlobalJSMethod";
    //Global sdk WebView Activity Presenter类
    public static final String WV_ACTIVITY_PRESENTER_CLASS = "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter";
    //Global sdk 网页界面类
    public static final String GLOBAL_WEB_VIEW_CLASS = "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";

    public static final String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

    public static final String SDK_CTRL_NAME          = "sdkCtrl";

    /**
     * Computed once when the class is initialized, not on each read.
     */
    public static final String EXTERNAL_STORAGE_DIR  = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Example: if the external directory is /sdcard, this is /sdcard/Android/data/global37.
     */
    public static final String DATA_DIR  = EXTERNAL_STORAGE_DIR + "/Android/data/" + "global37";
}
