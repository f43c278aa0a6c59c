/*
 * Shows a dialog where the user types a code sent to an email address or phone number and logs in
 * with it. Construction inflates the layout, builds the clickable agreement text and starts a
 * resend countdown at once, so resending stays disabled at first. The login button needs the
 * privacy toggle on and a non-blank code, then calls the matching LoginHelper method with a
 * VerifyLoginCallback. For two specific failure codes, that callback offers to create an account
 * instead. The resend button calls the send methods, a successful send restarts the countdown, and
 * dismiss stops any pending tick.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.dialog.CommonDialog;
import com.lanrato.riversdk.global.dialog.DialogParams;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.lang.ref.SoftReference;
import java.util.Map;

public class GlobalVerifyCodeDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "GlobalVerifyCodeDialog";

    /**
     * 一分钟之后可重发验证码
     *
     */
    private static final int VERIFY_CODE_VALID_PERIOD = 60;

    private Activity activity;
    private LoginHelper presenter;
    private GlobalPlatformLoginDialog.LoginSuccessListener callback;

    private ImageView ivBack;
    private TextView tvAgreement;
    private ImageView ivPrivacyAgree;
    private EditText etVerifyCode;
    private Button btnLogin;
    private Button btnRetrySendCode;

    /**
     * 是否同意隐私政策
     */
    private boolean isAgreePrivacy = false;
    // 区域号
    private String areaCode;
    private String account;
    /**
     * Picks the email or phone branch in sendCode, login and the success toast; a null type makes
     * those calls do nothing.
     */
    private VerifyCodeType type;

    /**
     * Created lazily with the no-argument constructor, so it posts to the looper of the thread
     * that first starts the countdown.
     */
    private Handler verifyCodeHandler;
    /**
     * Built once and reused, so each restart posts the same Runnable instance that dismiss later
     * removes.
     */
    private Runnable verifyCodeRunnable;
    /**
     * Seconds left before resend is allowed; values of 1 or less mean resend is enabled.
     */
    private int countDownTime = 0;
    /**
     * Set from etVerifyCode only on a login click; login and the create-account path use this
     * stored value, not the field's current text.
     */
    private String verifyCode;

    public GlobalVerifyCodeDialog(@NonNull Activity activity, LoginHelper presenter, VerifyCodeType type,
                                  String areaCode, String account, GlobalPlatformLoginDialog.LoginSuccessListener callback) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_common_dialog_style"));
        this.activity = activity;
        this.presenter = presenter;
        this.type = type;
        this.areaCode = areaCode;
        this.account = account;
        this.callback = callback;
        // initView also starts the countdown, so the retry button is disabled as soon as the
        // dialog exists.
        initView();
        // Back key and outside touches are ignored; in this file only ivBack, a successful verify
        // login, or cancelling the create-account prompt dismisses it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View parent = inflater.inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_verify_code_view_layout"), null);

        ivBack = parent.findViewById(ResourceUtils.getResourceId(activity, "iv_back"));
        ivPrivacyAgree = parent.findViewById(ResourceUtils.getResourceId(activity, "iv_agree_privacy"));
        etVerifyCode = parent.findViewById(ResourceUtils.getResourceId(activity, "et_verify_code"));
        btnLogin = parent.findViewById(ResourceUtils.getResourceId(activity, "btn_login"));
        btnRetrySendCode = parent.findViewById(ResourceUtils.getResourceId(activity, "btn_retry_send_code"));

        ivBack.setOnClickListener(this);
        ivPrivacyAgree.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        btnRetrySendCode.setOnClickListener(this);
        initArgeementTextView(parent);
        setContentView(parent);

        verifyCodeCountDown();
    }

    /**
     * Builds "text1 terms text2 policy" with single spaces between parts and makes the terms and
     * policy parts clickable through AgreementSpan.
     */
    private void initArgeementTextView(View parent) {
        tvAgreement = parent.findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreement"));
        tvAgreement.setVisibility(View.VISIBLE);
        ivPrivacyAgree.setSelected(isAgreePrivacy);
        String agreementText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1", "");
        String privacyPolicyText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text2");
        String terms = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_service");
        String policy = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_privacy");
        StringBuilder privacy = new StringBuilder();
        privacy.append(agreementText + " ");
        // Offsets are taken while appending; e.g. a 5-char agreementText gives start2 = 6, and a
        // 4-char terms gives end2 = 11, so the span also covers the trailing space.
        int start2 = privacy.length();
        privacy.append(terms + " ");
        int end2 = privacy.length();
        privacy.append(privacyPolicyText + " ");

        int start3 = privacy.length();
        privacy.append(policy);
        int end3 = privacy.length();
        String lang = UserInfoStore.getInstance().getAppLanguage();
        // 韩语、土耳其语追加结尾文本
        if ("ko-KR".equals(lang) || "tr-TR".equals(lang)) {
            // Appended after end3 is recorded, so this closing text is never part of a clickable
            // span.
            privacy.append(ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text"));
        }

        // The spannable holds exactly the StringBuilder text, so the offsets recorded above still
        // line up.
        SpannableStringBuilder builder = new SpannableStringBuilder(privacy.toString());
        //设置点击链接
        builder.setSpan(new AgreementSpan(SERVICE_TAG), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AgreementSpan(PRIVACY_TAG), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A ClickableSpan only receives taps when LinkMovementMethod is set; the transparent
        // highlight hides the press color.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setText(builder, TextView.BufferType.SPANNABLE);
    }

    private void sendCode() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            presenter.loginWithEmail(activity, account, new SendCodeCallback());
        } else if (type == VerifyCodeType.PHONE_LOGIN){
            presenter.loginWithPhone(activity, account, areaCode, new SendCodeCallback());
        }
    }

    private void login() {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            // Passes true here, while createEmailAccount sends the same code with false; the
            // response goes to VerifyLoginCallback, which may open the create-account prompt.
            presenter.loginWithEmailCode(activity, account, verifyCode, true, new VerifyLoginCallback(activity, presenter, this,
                    type, account, verifyCode, callback));
        } else if (type == VerifyCodeType.PHONE_LOGIN) {
            presenter.loginWithPhoneCode(activity, account, areaCode, verifyCode, true, new VerifyLoginCallback(activity, presenter, this,
                    type, account, verifyCode, callback));
        }
    }

    /**
     * Above 1, shows the retry tip plus the seconds left, disables the button and greys the text.
     * At 1 or below, shows the plain tip, re-enables it and uses the normal text color.
     */
    private void updateCountDownTime() {
        if (countDownTime > 1) {
            String tip1 = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip");
            String tip2 = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_count_down_tip", countDownTime);
            String countDownTip = tip1 + tip2;
            btnRetrySendCode.setText(countDownTip);
            btnRetrySendCode.setClickable(false);
            btnRetrySendCode.setTextColor(ResourceUtils.getColor(activity, "g1_sdk_place_holder_color_config"));
        } else {
            btnRetrySendCode.setText(ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip"));
            btnRetrySendCode.setClickable(true);
            btnRetrySendCode.setTextColor(ResourceUtils.getColor(activity, "g1_sdk_text_color_config"));
        }

    }

    /**
     * Each tick decrements, redraws and reposts itself after 1000 ms while the count is above 1.
     * E.g. the count starts at 59 and is shown at once; the tick that takes it from 2 to 1 enables
     * the button and stops reposting, about 58 seconds later.
     */
    private void verifyCodeCountDown() {
        if (verifyCodeHandler == null) {
            verifyCodeHandler = new Handler();
        }
        if (verifyCodeRunnable == null) {
            verifyCodeRunnable = () -> {
                countDownTime--;
                updateCountDownTime();
                if (countDownTime > 1) {
                    verifyCodeHandler.postDelayed(verifyCodeRunnable, 1000);
                } else {
                    verifyCodeHandler.removeCallbacks(verifyCodeRunnable);
                }
            };
        }
        // Set after the Runnable exists and before the first post, so the immediate redraw below
        // shows the full count.
        countDownTime = VERIFY_CODE_VALID_PERIOD - 1;
        verifyCodeHandler.postDelayed(verifyCodeRunnable, 1000);

        updateCountDownTime();
    }

    @Override
    public void dismiss() {
        // Drops every pending tick so the Runnable cannot touch the views after the dialog closes.
        if (verifyCodeHandler != null) {
            verifyCodeHandler.removeCallbacksAndMessages(null);
        }
        super.dismiss();
    }

    /**
     * Only the email type sends a request; for the phone type, confirming the prompt sends
     * nothing. LoginCallback reports success but never dismisses the verify dialog.
     */
    private static void createEmailAccount(Activity act, LoginHelper loginPresenter, VerifyCodeType type, String account,
                                           String verifyCode, GlobalPlatformLoginDialog.LoginSuccessListener callback) {
        if (type == VerifyCodeType.EMAIL_LOGIN) {
            loginPresenter.loginWithEmailCode(act, account, verifyCode, false, new LoginCallback(act, callback, loginPresenter));
        }
    }

    /**
     * Confirm sends the create request and closes only this prompt, leaving the verify dialog
     * open. Cancel closes both dialogs.
     */
    private static void createNewAccountTip(Activity act, LoginHelper loginPresenter, VerifyCodeType type, String account,
                                            String verifyCode, GlobalVerifyCodeDialog globalVerifyCodeDialog,
                                            GlobalPlatformLoginDialog.LoginSuccessListener callback) {
        CommonDialog dialog = new CommonDialog(act);
        dialog.setTag("createAccountDialog");
        dialog.setMessageContent(ResourceUtils.getString(act, "g1_sdk_create_account_tip"))
                .setButtonStyle(DialogParams.ButtonStyle.BOTH)
                .setConfirmContent(ResourceUtils.getString(act, "g1_sdk_create_account_comfirm_tip"))
                .setCancelContent(ResourceUtils.getString(act, "g1_sdk_create_account_cancel_tip"))
                .setConfirmListener(() -> {
                    createEmailAccount(act, loginPresenter, type, account, verifyCode, callback);
                    dialog.dismiss();
                })
                .setCancelListener(() -> {
                    dialog.dismiss();
                    if (globalVerifyCodeDialog != null) {
                        globalVerifyCodeDialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before it is handled, including clicks that are
        // then refused.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(ivBack)) {
            this.dismiss();
        } else if (v.equals(ivPrivacyAgree)) {
            isAgreePrivacy = !isAgreePrivacy;
            ivPrivacyAgree.setSelected(isAgreePrivacy);
        } else if (v.equals(btnLogin)) {
            if (isAgreePrivacy) {
                // Trimmed, so a code of only spaces counts as empty and shows the code-required
                // toast.
                verifyCode = etVerifyCode.getText().toString().trim();
                if (TextUtils.isEmpty(verifyCode)) {
                    presenter.showToastRes(activity, "g1_sdk_verify_code_title_tip");
                } else {
                    login();
                }
            } else {
                presenter.showToastRes(activity, "g1_sdk_register_agreement_text");
            }
        } else if (v.equals(btnRetrySendCode)) {
            // 调用发送验证码接口
            sendCode();
        }
    }

    /**
     * On success, shows the toast for the current type, then restarts the countdown. Failure and
     * error only show the server message, so the button stays enabled for another try.
     */
    private class SendCodeCallback implements RequestCallback<Map<String, String>> {

        @Override
        public void onSuccess(int statusCode, Map<String, String> msg) {
            if(presenter != null){
                if (type == VerifyCodeType.EMAIL_LOGIN) {
                    presenter.showToastRes(activity, "g1_sdk_send_email_code_success_tip");
                } else if (type == VerifyCodeType.PHONE_LOGIN) {
                    presenter.showToastRes(activity, "g1_sdk_send_phone_code_success_tip");
                }
            }
            verifyCodeCountDown();
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            if(presenter != null){
                presenter.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            if(presenter != null){
                presenter.showToast(activity, errorMsg);
            }
        }
    }

    /**
     * Holds copies of the dialog's type, account and code so it can rebuild the create-account
     * prompt. The activity is held softly, while the dialog and listener are held directly.
     */
    public static class VerifyLoginCallback implements RequestCallback<Map<String, String>> {

        private final SoftReference<Activity> activityRef;
        private final LoginHelper presenter;
        private final GlobalVerifyCodeDialog verifyCodeDialog;
        private final GlobalPlatformLoginDialog.LoginSuccessListener listener;
        private final VerifyCodeType type;
        private final String account;
        private final String verifyCode;

        public VerifyLoginCallback(Activity activity, LoginHelper presenter, GlobalVerifyCodeDialog verifyCodeDialog,
                                   VerifyCodeType type, String account, String verifyCode, GlobalPlatformLoginDialog.LoginSuccessListener listener) {
            this.activityRef = new SoftReference<>(activity);
            this.verifyCodeDialog = verifyCodeDialog;
            this.listener = listener;
            this.presenter = presenter;
            this.type = type;
            this.account = account;
            this.verifyCode = verifyCode;
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            // If the activity is gone, the error is dropped silently.
            Activity activity = activityRef.get();
            if (presenter != null && activity != null) {
                presenter.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            Activity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // For either of these two status codes, the user gets the create-account prompt
            // instead of a toast; any other code shows the server message.
            if (-901201 == statusCode || -901301 == statusCode) {
                GlobalVerifyCodeDialog.createNewAccountTip(activity, presenter, type, account, verifyCode, verifyCodeDialog, listener);
            } else {
                if (presenter != null) {
                    presenter.showToast(activity, errorMsg);
                }
            }
        }

        /**
         * Needs no activity; the listener hears of the login before the verify dialog is
         * dismissed.
         */
        @Override
        public void onSuccess(int statusCode, Map<String, String> msg) {
            if (listener != null) {
                listener.onLoginSuccess(msg);
            }
            if (verifyCodeDialog != null) {
                verifyCodeDialog.dismiss();
            }
        }
    }

    /**
     * Handles the create-account request from the prompt; it only shows errors or forwards
     * success, with no dialog to close.
     */
    private static class LoginCallback implements RequestCallback<Map<String, String>> {

        private final SoftReference<Activity> activityRef;
        private final LoginHelper presenter;
        private final GlobalPlatformLoginDialog.LoginSuccessListener listener;

        public LoginCallback(Activity activity, GlobalPlatformLoginDialog.LoginSuccessListener listener, LoginHelper presenter) {
            this.listener = listener;
            this.activityRef = new SoftReference<>(activity);
            this.presenter = presenter;
        }

        @Override
        public void onError(int statusCode, String errorMsg) {
            Activity activity = activityRef.get();
            if (presenter != null && activity != null) {
                presenter.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onFailure(int statusCode, String errorMsg) {
            Activity activity = activityRef.get();
            if (presenter != null && activity != null) {
                presenter.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onSuccess(int statusCode, Map<String, String> msg) {
            if (listener != null) {
                listener.onLoginSuccess(msg);
            }
        }
    }

    public enum VerifyCodeType {
        EMAIL_LOGIN, PHONE_LOGIN
    }

    /**
     * Keys passed to AgreementSpan that decide which page a tap opens.
     */
    public static final String SERVICE_TAG = "SERVICE_TAG";
    public static final String PRIVACY_TAG = "PRIVACY_TAG";

    /**
     * Inner, non-static class so it can reach the dialog's presenter, activity and context when
     * clicked or drawn.
     */
    class AgreementSpan extends ClickableSpan {
        private String tag;

        public AgreementSpan(String tag){
            this.tag =tag;
        }

        @Override
        public void onClick(@NonNull View widget) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget);
            if(presenter != null && activity != null){
                // The PRIVACY_TAG span calls openPrivacyNotice; any other tag, SERVICE_TAG
                // included, falls through to openPrivacyPolicy.
                if(PRIVACY_TAG.equals(tag)){
                    presenter.openPrivacyNotice(activity);
                    return;
                }
                presenter.openPrivacyPolicy(activity);
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Both links are drawn in the warning color with an underline, over the TextView's own
            // paint settings.
            ds.setColor(ContextCompat.getColor(getContext(),
                    ResourceUtils.getColorId(getContext(),"g1_sdk_warning_color")));
            ds.setUnderlineText(true);
        }
    }

}
