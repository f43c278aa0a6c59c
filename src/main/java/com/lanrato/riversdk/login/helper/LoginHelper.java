/*
 * Gathers the login screen's user actions into one helper. Navigation calls go to the
 * GlobalLoginContentView given at construction. Login, registration and verification-code calls
 * are forwarded to the GlobalLoginManager singleton, which reports through the supplied
 * RequestCallback. Account, password and email checks run here first and show a toast instead of
 * sending anything when they fail. Policy and terms pages open through GlobalWebViewUtil, the
 * password-recovery page through WebViewUtil.openBrowser, and the welcome and cancel flows end by
 * finishing the activity through finishActivity.
 */
package com.lanrato.riversdk.login.helper;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackUtils;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

import java.util.Map;

public class LoginHelper {
    
    /**
     * Null when the no-argument constructor is used; the navigation methods then do nothing.
     */
    private GlobalLoginContentView contentView;
    
    public LoginHelper(GlobalLoginContentView contentView) {
        this.contentView = contentView;
    }

    public LoginHelper() {
    }
    
    public void goBack() {
        if (null != contentView) {
            contentView.onBackPressed();
        }
    }
    
    public void showEmailLoginView() {
        if (null != contentView) {
            contentView.showEmailLoginView();
        }
    }
    
    public void showLoginView() {
        if (null != contentView) {
            contentView.showLoginView();
        }
    }
    
    public void showRegisterView() {
        if (null != contentView) {
            contentView.showRegisterView();
        }
    }
    
    /**
     * Goes through the manager rather than the content view, so it works on a helper built without
     * a view.
     */
    public void presentLoginView2(Activity activity) {
        GlobalLoginManager.getInstance().presentLoginView(activity);
    }
    
    /**
     * For SDKLoginActivity the content root is hidden first so only the welcome dialog shows, and
     * the activity is finished once the dialog reports completion. Any other activity stays open,
     * and a null activity makes this a no-op.
     */
    public void showWelcome(final Activity activity) {
        if (activity != null) {
            if (activity instanceof SDKLoginActivity) {
                View decorViewRoot = activity.getWindow().getDecorView();
                decorViewRoot.findViewById(android.R.id.content).setVisibility(View.GONE);
            }
            
            GlobalLoginManager.getInstance().showWelcomeToast(activity, new WelcomeDialog.WelcomeCallback() {
                @Override
                public void onFinished() {
                    if (activity instanceof SDKLoginActivity) {
                        finishActivity(activity);
                    }
                }
            });
        }
    }
    
    /**
     * Unregisters the LOGIN callback and hands the returned listener code -1 with the localized
     * r1_user_cancel text, then closes the activity.
     */
    public void cancelLogin(Activity activity) {
        SDKCallback listener = (SDKCallback) SDKCallbackInstance.getInstance()
                .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
        SDKCallbackUtils.invokeCallback(-1, ResourceUtils.getString(activity, "r1_user_cancel"), listener);
        finishActivity(activity);
    }
    
    /**
     * Skips an activity that is already finishing, so finish is not requested on it a second time.
     */
    public void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Generic entry for login types that need no extra data; the loginWith methods below do the
     * same for one fixed UserType each.
     */
    public void doLogin(Activity activity, UserType userType, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, userType, null, requestCallback);
    }
    
    public void loginAnonymously(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.ANYNOMOUS_TYPE, null, requestCallback);
    }
    
    public void loginWithFacebook(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.FACEBOOK_TYPE, null, requestCallback);
    }
    
    public void loginWithGoogle(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.GOOGLE_TYPE, null, requestCallback);
    }
    
    public void loginWithTwitter(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.TWITTER_TYPE, null, requestCallback);
    }
    
    public void openPrivacyPolicy(Activity activity) {
        // The choice depends on GlobalSDKUtils.isVgmSdk: true opens buildServiceVnUrl, false opens
        // buildServicePolicyUrl.
        String url = GlobalSDKUtils.isVgmSdk() ? WebUrlBuilder.buildServiceVnUrl() : WebUrlBuilder.buildServicePolicyUrl();
        GlobalWebViewUtil.openUrl(activity, url);
    }
    
    public void loginWithNaver(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NAVER_TYPE, null, requestCallback);
    }
    
    public void loginWithLine(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.LINE_TYPE, null, requestCallback);
    }
    
    public void loginWithHuawei(Activity activity, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.HUAWEI_TYPE, null, requestCallback);
    }
    
    /**
     * Sends a verification code to the number rather than logging in; the login itself is
     * loginWithPhoneCode with the code the user enters.
     */
    public void loginWithPhone(Activity activity, String phoneNumber, String areaCode, RequestCallback<Map<String, String>> requestCallback) {
        GlobalLoginManager.getInstance().sendPhoneVerifyCode2(activity, phoneNumber, areaCode, requestCallback);
    }
    
    public void loginWithEmail(Activity activity, String email, RequestCallback<Map<String, String>> requestCallback) {
        // An invalid address shows a toast and sends nothing. Otherwise a verification code is
        // requested, and loginWithEmailCode completes the login.
        if (!StringUtils.isEmail(email)) {
            ToastUtil.toastByResName(activity, "g1_sdk_email_error_tip");
            return;
        }
        GlobalLoginManager.getInstance().sendEmailVerifyCode(activity, email, requestCallback);
    }
    
    public void loginWithEmailCode(Activity activity, String email, String verifyCode, boolean isChekBind, RequestCallback<Map<String, String>> requestCallback) {
        DataBundle loginData = new DataBundle();
        loginData.putStringData("LOGIN_PLATFORM_ACCOUNT", email);
        loginData.putStringData("LOGIN_VERIFY_CODE", verifyCode);
        // The bind-check flag travels as the string 1 or 0, since the values are stored through
        // putStringData.
        loginData.putStringData("LOGIN_CHECK_IS_BIND", isChekBind ? "1" : "0");
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.EMAIL_TYPE, loginData, requestCallback);
    }
    
    public void loginWithPhoneCode(Activity activity, String phoneNumber, String areaCode, String verifyCode, boolean isChekBind, RequestCallback<Map<String, String>> requestCallback) {
        DataBundle loginData = new DataBundle();
        loginData.putStringData("LOGIN_PLATFORM_ACCOUNT", phoneNumber);
        loginData.putStringData("LOGIN_VERIFY_CODE", verifyCode);
        // The area code is sent as its own key. The other keys match loginWithEmailCode, so both
        // go through doLoginAction in the same shape.
        loginData.putStringData("LOGIN_AREA_CODE", areaCode);
        loginData.putStringData("LOGIN_CHECK_IS_BIND", isChekBind ? "1" : "0");
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.PHONE_TYPE, loginData, requestCallback);
    }
    
    /*通过账号密码登录*/
    public void loginWithAccount(Activity activity, String account, String password, RequestCallback<Map<String, String>> requestCallback) {
        // Account is checked before password, so when both are empty only the account toast
        // appears.
        if (StringUtils.isEmpty(account)) {
            showToastRes(activity, "g1_sdk_enter_account_text");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showToastRes(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        DataBundle loginData = new DataBundle();
        loginData.putStringData("LOGIN_USERNAME", account);
        loginData.putStringData("LOGIN_PWD", password);
        GlobalLoginManager.getInstance().doLoginAction(activity, UserType.NORMAL_TYPE, loginData, requestCallback);
    }
    
    public void openTermsOfService(Activity activity) {
        String url = WebUrlBuilder.buildTermsUrl();
        GlobalWebViewUtil.openUrl(activity, url);
    }
    
    public void openFindPwd(Activity activity) {
        String url = WebUrlBuilder.buildFindPasswordUrl();
        // Unlike the other pages, this opens through WebViewUtil.openBrowser instead of
        // GlobalWebViewUtil.openUrl.
        WebViewUtil.openBrowser(activity, url);
    }

    public void openPrivacyNotice(Activity activity) {
        // Same switch as openPrivacyPolicy, choosing buildPrivacyVnUrl or buildPrivacyPolicyUrl.
        String url = GlobalSDKUtils.isVgmSdk() ? WebUrlBuilder.buildPrivacyVnUrl() : WebUrlBuilder.buildPrivacyPolicyUrl();
        GlobalWebViewUtil.openUrl(activity, url);
    }

    /*注册*/
    public void register(Activity activity, String account, String password, String confirmPassword, RequestCallback<Map<String, String>> callback) {
        if (StringUtils.isEmpty(account)) {
            showToastRes(activity, "g1_sdk_enter_account_text");
            return;
        }
        // Either password field empty gives the same enter-password toast; only when both are
        // filled are they compared.
        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(confirmPassword)) {
            showToastRes(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        if (!StringUtils.isEqual(password, confirmPassword)) {
            showToastRes(activity, "g1_sdk_password_not_match");
            return;
        }
        GlobalLoginManager.getInstance().register(activity, account, password, callback);
    }
    
    /**
     * Both toast helpers pass the same fixed 17 to ToastUtil, so direct and resource-named
     * messages display alike.
     */
    public void showToast(Activity activity, String msg) {
        ToastUtil.toastByData(activity, msg, 17);
    }
    
    public void showToastRes(Activity activity, String msgRes) {
        ToastUtil.toastByResName(activity, msgRes, 17);
    }
    
}
