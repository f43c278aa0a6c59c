/*
 * Builds a sign-up form of account, password and confirm-password fields with an optional
 * terms-and-privacy consent row, and hands submissions to a LoginHelper. initView inflates the
 * layout and wires the widgets. afterTextChanged keeps each field's icon in step with whether it
 * has text, and onClick dispatches the consent toggle, register and decline actions. clickRegister
 * sends the trimmed input to the helper only while consent is given. Every action that needs the
 * helper does nothing when none has been set.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.model.UserInfoStore;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.view.OnAbortFastClickListener;
import com.lanrato.riversdk.login.helper.LoginHelper;

/**
 * The six lifecycle and activity-result callbacks at the end are empty. All state lives in the
 * widgets and the consent flag.
 */
public class GlobalRegisterView extends IView {

    public static final String TAG = "GlobalRegisterView";
    public static final String SERVICE_TAG = "SERVICE_TAG";
    public static final String PRIVACY_TAG = "PRIVACY_TAG";

    private EditText etAccount;
    private ImageView ivAccount;
    private EditText etPassword;
    private ImageView ivPassword;
    private EditText etConfirmPassword;
    private ImageView ivConfirmPassword;

    private Button btnRegister;
    private TextView tvDecline;

    private ImageView ivAgree;
    private TextView tvAgreement;

    /**
     * Starts true, so when the consent row is hidden the flag never changes and registering is
     * never blocked by it.
     */
    private boolean isAgree = true;

    /**
     * Null until setLoginPresenter runs. Each action checks for null and quietly skips when it is
     * missing.
     */
    private LoginHelper presenter;

    public GlobalRegisterView(Activity activity) {
        super(activity);
        initView();
    }

    public GlobalRegisterView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        initView();
    }

    /**
     * Preferred way to build the view with its helper attached. The tag is already set in
     * initView, so setting it again here changes nothing.
     */
    public static GlobalRegisterView newInstance(Activity activity, Bundle bundle, LoginHelper helper) {
        GlobalRegisterView globalRegisterView = new GlobalRegisterView(activity, bundle);
        globalRegisterView.setTag(TAG);
        globalRegisterView.setLoginPresenter(helper);
        return globalRegisterView;
    }


    private void initView() {
        FrameLayout.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "g1_sdk_register_view_layout_v2"), this);

        etAccount = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));
        ivAccount = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_account_icon"));
        etPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_password"));
        ivPassword = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_password_icon"));
        // The same input-type setup is applied to both password fields.
        setEditTextPwdInputType(etPassword);
        etConfirmPassword = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_confirm_password"));
        ivConfirmPassword = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_confirm_password_icon"));
        setEditTextPwdInputType(etConfirmPassword);
        btnRegister = (Button) findViewById(ResourceUtils.getResourceId(getContext(), "btn_register"));
        tvDecline = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_decline"));

        // The view itself is the text watcher, so an edit in any of the three fields runs
        // afterTextChanged, which refreshes all three icons.
        etAccount.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);

        // The register button goes through OnAbortFastClickListener with 1000 and this view rather
        // than a plain listener. A click reported as too fast is only logged, and no request is
        // sent.
        btnRegister.setOnClickListener(new OnAbortFastClickListener(1000, this) {

            @Override
            public void onClickTooFast(View v) {
                LogHelper.d(TAG, "btnRegister click too fast!");
            }
        });

        tvDecline.setOnClickListener(this);

        setTag(TAG);

        // A missing bundle or missing key means the consent row is shown.
        boolean hidePrivacy = false;
        if (mBundle != null) {
           hidePrivacy = mBundle.getBoolean("HIDE_PRIVACY", false);
        }
        if (!hidePrivacy) {
            //隐私和服务协议
            View agreementContainer = findViewById(ResourceUtils.getResourceId(getContext(), "ll_privacy_container"));
            agreementContainer.setVisibility(View.VISIBLE);
            ivAgree = findViewById(ResourceUtils.getResourceId(getContext(), "iv_agree"));
            ivAgree.setSelected(isAgree);
            ivAgree.setOnClickListener(this);
            initArgeementTextView();
        } else {
            View tvPwdRules = findViewById(ResourceUtils.getResourceId(getContext(), "tv_pwd_rules"));
            tvPwdRules.setVisibility(View.VISIBLE);
            etPassword.setHint(ResourceUtils.getStringId(getContext(), "g1_sdk_enter_pwd_text"));
        }
    }

    private void initArgeementTextView() {
        tvAgreement = findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreement"));
        tvAgreement.setVisibility(View.VISIBLE);

        String text1 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1", "");
        if (GlobalSDKUtils.isVgmSdk()) {
            text1 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text1");
        }
        String text2 = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text2");
        String serviceText =  ResourceUtils.getString(getContext(), "g1_sdk_register_agree_service");
        String privacyText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_privacy");

        int serviceStartIndex = 0;
        int serviceEndIndex = 0;
        int privacyStartIndex = 0;
        int privacyEndIndex = 0;

        // Each span's range comes from the builder's length before and after its text is appended.
        // For example, with text1 "A", service "Terms", text2 "and" and privacy "Privacy", the
        // service span covers 2 to 8, including its trailing space, and the privacy span covers 12
        // to 19.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(text1).append(" ");
        serviceStartIndex = stringBuilder.length();
        stringBuilder.append(serviceText).append(" ");
        serviceEndIndex = stringBuilder.length();
        stringBuilder.append(text2).append(" ");
        privacyStartIndex = stringBuilder.length();
        stringBuilder.append(privacyText);
        privacyEndIndex = stringBuilder.length();

        String appLanguage = UserInfoStore.getInstance().getAppLanguage();
        // Only for the ko-KR and tr-TR app languages is an extra sentence appended. It goes after
        // privacyEndIndex, so it lies outside both clickable spans.
        if ("ko-KR".equals(appLanguage) || "tr-TR".equals(appLanguage)) {
            String childAgreeText = ResourceUtils.getString(getContext(), "g1_sdk_register_agree_text");
            stringBuilder.append(childAgreeText);
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder.toString());

        AgreementSpan serviceSpan = new AgreementSpan(SERVICE_TAG);
        spannableStringBuilder.setSpan(serviceSpan, serviceStartIndex, serviceEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AgreementSpan privacySpan = new AgreementSpan(PRIVACY_TAG);
        spannableStringBuilder.setSpan(privacySpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the ClickableSpans would not receive taps. The transparent
        // highlight stops the tapped span from being shaded.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setHighlightColor(Color.TRANSPARENT);
        tvAgreement.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    /**
     * Trimming means whitespace-only input counts as empty, and a null field is treated as empty
     * too.
     */
    private boolean isTextEmpty(EditText editText) {
        return editText == null || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * The Editable argument is ignored. All three icons are recomputed on every change, showing
     * the dim drawable for empty fields and the highlight drawable otherwise.
     */
    @Override
    public void afterTextChanged(Editable s) {
        ivAccount.setBackgroundResource(
                isTextEmpty(etAccount) ? ResourceUtils.getDrawableId(mActivity, "g1_sdk_face_dim_icon")
                        : ResourceUtils.getDrawableId(mActivity, "g1_sdk_face_highlight_icon"));
        ivPassword.setBackgroundResource(
                isTextEmpty(etPassword) ? ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_dim_icon")
                        : ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_highlight_icon"));
        ivConfirmPassword.setBackgroundResource(
                isTextEmpty(etConfirmPassword) ? ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_dim_icon")
                        : ResourceUtils.getDrawableId(mActivity, "g1_sdk_key_highlight_icon"));
    }

    @Override
    public void onClick(View v) {
        // Every click is reported to the monitor before the source view is identified.
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // equals is used against the stored widget references. A click from any other view falls
        // through and does nothing.
        if (v.equals(ivAgree)) {
            isAgree = !isAgree;
            ivAgree.setSelected(isAgree);
        } else if (v.equals(btnRegister)) {
            clickRegister();
        } else if (v.equals(tvDecline)) {
            if (presenter != null) {
                presenter.goBack();
            }
        }

    }

    /**
     * Fields are trimmed before sending, but matching and validation are left to
     * presenter.register. Its result goes to a GlobalLoginView.LoginCallback built from the
     * activity and the same helper.
     */
    private void clickRegister() {
        if (isAgree) {
            if (presenter != null) {
                String account = etAccount.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                String confirmPassword = etConfirmPassword.getText().toString().trim();
                presenter.register(getActivity(), account, password, confirmPassword, new GlobalLoginView.LoginCallback(mActivity, presenter));
            }
        } else if (presenter != null) {
            presenter.showToastRes(mActivity, "g1_sdk_register_agreement_text");
        }
    }

    /**
     * Marks one clickable stretch of the agreement text. The tag passed in decides which document
     * opens.
     */
    class AgreementSpan extends ClickableSpan {
        private String tag;

        public AgreementSpan(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            RiverDataMonitor.getInstance().trackViewClick(this, widget);
            if (presenter != null) {
                // Only PRIVACY_TAG opens the privacy notice. Any other tag, including SERVICE_TAG,
                // calls openPrivacyPolicy.
                if (PRIVACY_TAG.equals(tag)) {
                    presenter.openPrivacyNotice(getActivity());
                } else {
                    presenter.openPrivacyPolicy(getActivity());
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The color and underline are applied after super, so they replace the default link
            // styling.
            super.updateDrawState(ds);
            ds.setColor(ContextCompat.getColor(getContext(), ResourceUtils.getColorId(getContext(), "g1_sdk_warning_color")));
            ds.setUnderlineText(true);
        }
    }

    /**
     * Can be called after construction. Until it is, register, decline and agreement taps have no
     * effect.
     */
    public void setLoginPresenter(LoginHelper presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
