/*
 * Handles web-page bridge calls, each taking one string payload, and forwards most of them to a
 * single GlobalJsPresenter together with the current activity. Calls that produce an answer pass
 * an ActivityCloser.FinishCallback. Its onFinished hands the method name and result value to the
 * inherited invokeJSMethod, so results flow from the page to the presenter, then to the callback,
 * then to invokeJSMethod. Tracking calls skip the presenter and go straight to RiverDataMonitor,
 * WebPopupManager or WebOperationTrackManager. The purchaseInfo field is state shared with the
 * hosting view: GlobalWebContentView sets it from its data bundle, and startPayPage and
 * trackSelectThird read it.
 */
package com.lanrato.riversdk.global.webview.model;

import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonUtil;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.WebOperationTrackManager;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.presenter.GlobalJsPresenter;
import com.lanrato.riversdk.lifecycle.ActivityCloser;
import com.lanrato.riversdk.webpopup.WebPopupManager;
import com.google.gson.Gson;

import java.util.Map;

public class GlobalJSMethod extends SDKJSMethod {

    public static final String TAG = "GlobalJSMethod";

    /**
     * One presenter, created with this object and shared by every bridge method; it stays non-null
     * unless reassigned, since the field is protected.
     */
    protected GlobalJsPresenter presenter = new GlobalJsPresenter();

    /**
     * Result code set by improveUserInfoSuccess, and by gmoCloseScreen through it, just before
     * finishing, so a caller that started the activity for result receives 100.
     */
    public static final int RESULT_FINISH_USER_INFO = 100;

    /**
     * 内购订单信息,用作订单埋点
     */
    protected PurchaseInfo purchaseInfo;

    /**
     * Stays null until setPurchaseInfo is called. GlobalWebContentView sets it only when its
     * bundle's "purchase_info" entry is a PurchaseInfo, so startPayPage and trackSelectThird may
     * work with null.
     */
    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * Parses nothing itself: the raw payload and the activity go to the presenter, and the
     * presenter's answer is relayed through invokeJSMethod under whatever method name the
     * presenter chose.
     */
    public void initPageInfo(String info) {
        LogHelper.i(TAG, "initPageInfo params = " + info);
        presenter.initPageInfo(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * Same relay as initPageInfo, for popup pages.
     */
    public void initPopupInfo(String info) {
        LogHelper.i(TAG, "initPopupInfo params = " + info);
        presenter.initPopupInfo(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * The payload is only logged. When no web view is attached, WebPopupManager is not told that
     * this popup window finished.
     */
    public void onPopupWindowFinished(String info) {
        LogHelper.i(TAG, "onPopupWindowFinished");
        if (getWebView() != null) {
            WebPopupManager.getInstance().onPopupWindowFinished(getActivity(), getWebView());
        }
    }

    /**
     * Relays the presenter's permission-check answer through invokeJSMethod; the log line appends
     * info with no separator.
     */
    public void checkNoticePerm(final String info) {
        LogHelper.i(TAG, "checkNoticePerm" + info);
        presenter.checkNoticePerm(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * One-way: passes the application context rather than the activity and gives no callback, so
     * the page gets no answer from this call.
     */
    public void viewProtocolFinish(String info) {
        LogHelper.i(TAG, "viewProtocolFinish:" + info);
        presenter.viewProtocolFinish(getActivity().getApplicationContext(), info);
    }

    public void switchAccount(final String info) {
        LogHelper.i(TAG, "swittchAccount params = " + info);
        presenter.switchAccount(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * The payload is ignored; logout goes through the presenter's logout2 with the activity only.
     */
    public void logout(String info) {
        LogHelper.i(TAG, "logout");
        presenter.logout2(getActivity());
    }

    public void unbindAccount(final String info) {
        LogHelper.i(TAG, "unbindAccount params = " + info);
        presenter.unbindAccount(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    public void bindAccount(final String info) {
        LogHelper.i(TAG, "bindAccount params = " + info);
        presenter.bindAccount(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * One-way sync with no callback; the page receives no result.
     */
    public void syncPlatformIDBindInfo(String info) {
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = " + info);
        presenter.syncPlatformIDBindInfo(getActivity(), info);
    }

    public void share(String info) {
        LogHelper.i(TAG, "share params=" + info);
        presenter.share(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    public void shareToSocialAPP(final String info) {
        presenter.shareToSocialApp(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * Maps to the presenter's showSharePanel and relays its answer like the other share calls.
     */
    public void openSharePanel(String info) {
        presenter.showSharePanel(getActivity(), info, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    /**
     * Unlike most methods here, no activity is passed; the presenter gets only the raw config
     * string.
     */
    public void compressVideoConfig(String params) {
        presenter.compressVideoConfig(params);
    }

    public void uploadLog(String info) {
        LogHelper.i(TAG, "uploadLog params = " + info);
        presenter.uploadLog(getActivity(), info);
    }

    /**
     * params is ignored; only the activity reaches the presenter.
     */
    public void clearVideoCache(String params) {
        presenter.clearVideoCache(getActivity());
    }

    /**
     * Visit tracking bypasses the presenter and sends the raw payload to the WebPopupManager
     * singleton.
     */
    public void notifyVisit(String info) {
        LogHelper.i(TAG, "notifyVisit params = " + info);
        WebPopupManager.getInstance().trackVisit(info);
    }

    public void hideWindowWithinDays(String info) {
        LogHelper.i(TAG, "hideWindowWithinDays params = " + info);
        presenter.hideWindowWithinDays(getActivity(), info);
    }

    public void trackEvent(String info) {
        LogHelper.i(TAG, "trackEvent params = " + info);
        // A null or malformed payload throws inside this block and is only printed, so nothing is
        // tracked. The same happens when a field has the wrong JSON type, such as a numeric
        // eventName failing the String cast.
        try {
            Gson gson = GsonUtil.getGson();
            // Parsing into a raw Map turns nested JSON objects into maps and every JSON number
            // into a Double. So {"eventName":"e","eventKey":"k","eventValue":{"n":1}} reaches
            // trackEvent as ("e", "k", {n=1.0}).
            Map<String, Object> eventInfoMap = gson.fromJson(info, Map.class);
            String eventName = (String) eventInfoMap.get("eventName");
            String eventKey = (String) eventInfoMap.get("eventKey");
            Map<String, Object> eventValue = (Map<String, Object>) eventInfoMap.get("eventValue");
            RiverDataMonitor.getInstance().trackEvent(eventName, eventKey, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackLoadTime(String info) {
        LogHelper.i(TAG, "trackLoadTime params = " + info);
        try {
            Gson gson = GsonUtil.getGson();
            Map<String, Object> eventInfoMap = gson.fromJson(info, Map.class);
            Object url = eventInfoMap.get("url");
            // When the page omits url, the current URL of the web view held in mWebViewWF is
            // filled in. If that lookup throws, the catch below swallows it and no load time is
            // recorded.
            if (url == null) {
                String webUrl = mWebViewWF.get().getUrl();
                eventInfoMap.put("url", webUrl);
            }
            RiverDataMonitor.getInstance().trackWebLoadTime(eventInfoMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void improveUserInfoSuccess(String info) {
        LogHelper.i(TAG, "improveUserInfoSuccess");
        // Posted to the UI thread so setResult and finish run on the main thread whatever thread
        // the call arrives on.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 设置返回标识
                getActivity().setResult(RESULT_FINISH_USER_INFO);
                // 退出当前界面
                getActivity().finish();
            }
        });
    }

    public void openAppSystemSetting(String info) {
        LogHelper.i(TAG, "openAppSystemSetting" + info);
        presenter.openAppSystemSetting(getActivity());
    }

    /**
     * The third openLink argument is true here and false in openWebView. Besides the UI-thread
     * posting, that flag is the only difference between the two link calls.
     */
    public void openBrowser(String hrefUrl) {
        LogHelper.i(TAG, "openBrowser params = " + hrefUrl);
        presenter.openLink(getActivity(), hrefUrl, true);
    }

    public void openWebView(final String hrefUrl) {
        LogHelper.i(TAG, "openWebView=" + hrefUrl);
        // Both the activity and the presenter are checked before posting, and openLink then runs
        // on the UI thread, unlike openBrowser, which calls it on the current thread.
        if (getActivity() != null && presenter != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    presenter.openLink(getActivity(), hrefUrl, false);
                }
            });
        }
    }

    /**
     * Ignores info and delegates to the no-argument version.
     */
    public void closeWebview(String info) {
        closeWebview();
    }

    @JavascriptInterface
    public void closeWebview() {
        // Does nothing when no activity is available; otherwise finishing is left to the presenter
        // on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    presenter.finishActivity(getActivity());
                }
            });
        }
    }

    /**
     * params is only logged; the presenter receives the activity alone.
     */
    public void startNetDetect(String params) {
        LogHelper.i(TAG, "startNetDetect params = " + params);
        presenter.startNetDetect(getActivity());
    }

    public void pushDetect(String params) {
        LogHelper.i(TAG, "pushDetect" + params);
        presenter.pushDetect(getActivity(), params, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    public void pushGuideOperate(String params) {
        LogHelper.i(TAG, "pushGuideOperate" + params);
        presenter.pushGuideOperate(getActivity(), params, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    public void hideNavigationView(String navigation) {
        LogHelper.i(TAG, "hideNavigationView" + navigation);
        // The navigation container is hidden locally only when a web view is attached. The
        // presenter is told in every case, and its answer is relayed through invokeJSMethod.
        if (getWebView() != null) {
            getWebView().hideNavigationContainer();
        }
        presenter.hideNavContainerBack(navigation, new ActivityCloser.FinishCallback() {
            @Override
            public void onFinished(String methodName, String resultValue) {
                invokeJSMethod(methodName, resultValue);
            }
        });
    }

    public void gmoCloseScreen(String params) {
        LogHelper.i(TAG, "gmoCloseScreen");
        // Reuses improveUserInfoSuccess, so this close also sets result code 100 before finishing.
        improveUserInfoSuccess(params);
    }

    /**
     * 开始支付界面
     */
    public void startPayPage(String info) {
        // purchaseInfo is passed as-is and is null when the hosting view had no usable
        // "purchase_info" entry.
        presenter.openRecharge(getActivity(), info, purchaseInfo);
    }

    public void pushOpStack(String info) {
        LogHelper.i(TAG, "pushOpStack=" + info);
        // Each payload is queued as one operation; GlobalWebContentView reports the queue from
        // onDestroy.
        WebOperationTrackManager.getInstance().addOperation(info);
    }

    public void openAdmobConsent(String info) {
        LogHelper.i(TAG, "openAdmobConsent:" + info);
    }

    public void changeStoreStatus(String status) {
        LogHelper.i(TAG, "changeStoreStatus=" + status);
        // The status string is forwarded unchanged as a third-party payment result.
        WebOperationTrackManager.getInstance().reportThirdPartPayResult(status);
    }

    public void trackSelectThird(String desc) {
        LogHelper.i(TAG, "trackSelectThird");
        // desc is not used; the stored purchaseInfo, possibly null, is reported with the fixed
        // channel "third_part".
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part");
    }

    public void copyText(String params) {
        presenter.copyText(getActivity(), params);
    }

    @JavascriptInterface
    public void captchaVerifySuccess(String params) {
        presenter.captchaVerifySuccess(getActivity(), params);
    }

    @JavascriptInterface
    public void captchaVerifyCancel(String params) {
        presenter.captchaVerifyCancel(getActivity(), params);
    }

    @JavascriptInterface
    public void captchaVerifyFailed(String params) {
        presenter.captchaVerifyFailed(getActivity(), params);
    }

}
