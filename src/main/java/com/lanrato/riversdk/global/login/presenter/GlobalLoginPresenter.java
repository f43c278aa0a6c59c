/*
 * Connects the login screen to the login manager and the content view. Navigation and back presses
 * go to the content view, and only when one was supplied. Account login and registration check
 * their input here first: a failed check shows a top toast looked up by resource name, and a
 * passed check hands off to the GlobalLoginManager singleton. Guest and third-party logins skip
 * the checks. The service and privacy pages open in a web view, with a VGM-specific URL when that
 * mode is on, while password recovery opens in a browser.
 */
package com.lanrato.riversdk.global.login.presenter;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.view.TopToast;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.utils.GlobalSDKUtils;
import com.lanrato.riversdk.global.webview.utils.GlobalWebParamsWrapper;
import com.lanrato.riversdk.global.webview.utils.GlobalWebViewUtil;

import java.util.Map;

public class GlobalLoginPresenter {
    /**
     * The view may be null, and each navigation method checks it, so a presenter built with null
     * ignores these calls without error.
     */
    private GlobalLoginContentView containerView;

    public GlobalLoginPresenter(GlobalLoginContentView view){
        containerView = view;
    }

    public void showRegisterView(){
        if (containerView != null){
            containerView.showView("GlobalRegisterView");
        }
    }

    public void showLoginView(){
        if (containerView != null){
            containerView.showView("GlobalLoginView");
        }
    }

    public void onBackPressed(){
        if (containerView != null){
            containerView.onBackPressed();
        }
    }

    /**
     * Checks run in order, so at most one toast appears. For example, if both fields are empty,
     * only the account prompt is shown and the manager is never called.
     */
    public void normalLogin(final Activity context, String username, String password, final ResultCallback<Map<String, String>> resultCallback) {
        if (StringVerifyUtil.isEmpty(username)) {
            showTopToastByResName(context, "g1_sdk_enter_account_text");
        } else if (StringVerifyUtil.isEmpty(password)) {
            showTopToastByResName(context, "g1_sdk_enter_pwd_text");
        } else {
            // 普通账号登录
            DataBundle loginBundle = new DataBundle();
            // The credentials reach the manager only through these two bundle keys, together with
            // the user type.
            loginBundle.putStringData("LOGIN_USERNAME", username);
            loginBundle.putStringData("LOGIN_PWD", password);
            GlobalLoginManager.getInstance().doLoginAction(context, UserType.NORMAL_TYPE, loginBundle, resultCallback);
        }
    }

    public void guestLogin(Activity context,ResultCallback<Map<String, String>> resultCallback){
        // Guest and third-party logins pass a null bundle, so the user type is the only thing that
        // tells them apart in the manager.
        GlobalLoginManager.getInstance().doLoginAction(context, UserType.ANYNOMOUS_TYPE, null, resultCallback);
    }

    public void facebookLogin(final Activity context,ResultCallback<Map<String, String>> resultCallback){
        GlobalLoginManager.getInstance().doLoginAction(context, UserType.FACEBOOK_TYPE, null, resultCallback);
    }

    public void lineLogin(final Activity context,ResultCallback<Map<String, String>> resultCallback){
        GlobalLoginManager.getInstance().doLoginAction(context, UserType.LINE_TYPE, null, resultCallback);
    }

    public void naverLogin(final Activity context,ResultCallback<Map<String, String>> resultCallback){
        GlobalLoginManager.getInstance().doLoginAction(context, UserType.NAVER_TYPE, null, resultCallback);
    }


    public void openService(Activity context) {
        //拼接Service地址
        String serviceUrl;
        // The VGM check decides which service URL to use; the privacy link below makes the same
        // choice.
        if (GlobalSDKUtils.isVGM()) {
            serviceUrl = GlobalWebParamsWrapper.getVGMServiceUrl();
        } else {
            serviceUrl = GlobalWebParamsWrapper.getServiceUrl();
        }
        GlobalWebViewUtil.openWebView(context, serviceUrl);
    }

    public void openPrivacy(Activity context) {
        String privacyUrl;
        if (GlobalSDKUtils.isVGM()) {
            privacyUrl = GlobalWebParamsWrapper.getVGMPrivacyUrl();
        } else {
            privacyUrl = GlobalWebParamsWrapper.getPrivacyUrl();
        }
        GlobalWebViewUtil.openWebView(context, privacyUrl);
    }

    public void openFindPwd(Activity context) {
        //拼接找回密码地址
        String findPwdUrl = GlobalWebParamsWrapper.getFindPwdUrl();
        // Unlike the service and privacy pages, this page opens in an external browser instead of
        // the in-app web view.
        GlobalWebViewUtil.openBrowser(context, findPwdUrl);
    }

    /**
     * Validation runs in this order: the account, then whether either password field is empty, and
     * only then isPasswdLegal on the pair. An empty confirmation therefore gets the enter-password
     * toast, not the mismatch toast.
     */
    public void register(final Activity context, String username, String password, String confirmPassword, final ResultCallback<Map<String, String>> resultCallback){
        if (StringVerifyUtil.isEmpty(username)) {
            showTopToastByResName(context, "g1_sdk_enter_account_text");
        } else if (StringVerifyUtil.isEmpty(password) || StringVerifyUtil.isEmpty(confirmPassword)) {
            showTopToastByResName(context,  "g1_sdk_enter_pwd_text");
        } else if (!StringVerifyUtil.isPasswdLegal(password, confirmPassword)) {
            //密码不合法
            showTopToastByResName(context, "g1_sdk_password_not_match");
        } else {
            GlobalLoginManager.getInstance().register(context, username, password, resultCallback);
        }
    }

    public void close(Activity activity){
        // The isFinishing check stops an activity that is already closing from being finished
        // again.
        if (activity != null && !activity.isFinishing()){
            activity.finish();
        }
    }

    public void showWelcomeToast(final Activity activity){
        if (activity != null){
            //隐藏登录框只显示登录成功弹框
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);

            GlobalLoginManager.getInstance().showWelcomeToast(activity, new WelcomeDialog.FinishCallback() {
                @Override
                public void onFinished() {
                    // The activity is closed only when it is the SDK login activity. Any other
                    // activity stays open with its content still hidden.
                    if (activity instanceof SDKLoginActivity) {
                        close(activity);
                    }

                }
            });
        }
    }

    /**
     * The string resource id is resolved by name at run time. Any exception, such as a failed
     * lookup, is printed and no toast is shown.
     */
    public void showTopToastByResName(Activity context, String name) {
        try {
            int id = ResourceUtils.getStringId(context, name);
            String toastMsg = context.getString(id);
            TopToast toast = new TopToast(context, toastMsg);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
