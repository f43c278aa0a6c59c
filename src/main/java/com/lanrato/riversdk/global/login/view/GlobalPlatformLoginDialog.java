/*
 * Shows a non-cancelable dialog that starts an email login through LoginHelper. The login button
 * trims the entered email, stores it in email, and calls loginWithEmail with the dialog itself as
 * RequestCallback; errors and failures are toasted. On success a GlobalVerifyCodeDialog is opened
 * with that email, and when it reports success through LoginSuccessListener, this dialog is
 * dismissed, the welcome screen is shown and the result goes to the registered LOGIN game
 * callback.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.callback.SDKCallback2;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.login.manager.GlobalLoginManager;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.Map;

public class GlobalPlatformLoginDialog extends BaseDialog implements View.OnClickListener, RequestCallback<Map<String,String>> {
    private EditText etAccount; //邮箱输入框
    private Button btnEmailLogin ;
    private ImageView ivClose;

    private final LoginHelper presenter;
    private final Activity activity;
    /**
     * Set on every login click, before the empty check, and read later when the verify dialog is
     * built.
     */
    private String email;

    public static final String TAG = "GlobalPlatformLoginDialog";

    /**
     * Passed into GlobalVerifyCodeDialog, which reports the finished login result through it.
     */
    public interface LoginSuccessListener {
        public void onLoginSuccess(Map<String, String> loginResult);
    }


    public GlobalPlatformLoginDialog(Activity context,LoginHelper presenter) {
        super(context, ResourceUtils.getStyleId(context,"g1_common_dialog_style"));
        this.presenter = presenter;
        this.activity = context;
        initView();

        // Back press and outside touches don't close it; the close icon and the verify dialog's
        // success path both call dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        View mContentView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayoutId(activity, "g1_sdk_email_login_view_layout"), null);

        etAccount = (EditText) mContentView.findViewById(ResourceUtils.getResourceId(getContext(), "et_account"));
        btnEmailLogin = (Button) mContentView.findViewById(ResourceUtils.getResourceId(getContext(), "btn_login"));
        ivClose = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_close"));

        btnEmailLogin.setOnClickListener(this);
        ivClose.setOnClickListener(this);

        setContentView(mContentView);
        setTag(TAG);
    }


    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(btnEmailLogin)) {
            clickEmailLogin();
        } else if (v.equals(ivClose)) {
            dismiss();
        }
    }


    private void clickEmailLogin() {
        String account = etAccount.getText().toString().trim();
        this.email = account;
        if(presenter != null ){
            // With a null presenter the click does nothing; a blank or whitespace-only email shows
            // the tip and sends no request.
            if(TextUtils.isEmpty(account)){
                //邮箱为空时直接提示
                presenter.showToastRes(activity,"g1_sdk_email_error_tip");
                return;
            }
            presenter.loginWithEmail(activity,account,this);
        }
    }


    private void showVerifyCodeDialog(final GlobalPlatformLoginDialog parentDialog) {
        // The empty string argument is passed as it stands; parentDialog is this dialog, which is
        // dismissed once the verify dialog reports success.
        Dialog verifyDialog = new GlobalVerifyCodeDialog(activity, presenter, GlobalVerifyCodeDialog.VerifyCodeType.EMAIL_LOGIN, "", email, new LoginSuccessListener() {
            @Override
            public void onLoginSuccess(Map<String, String> loginResult) {
                //登录成功弹出欢迎界面，同时关闭邮箱登录窗口
                if(parentDialog != null) {
                    parentDialog.dismiss();
                }
                presenter.showWelcome(activity);
                SDKCallback2 callback2Game = SDKCallbackInstance.getInstance()
                        .unregisterCallback(SDKCallbackInstance.SDKCallbackType.LOGIN);
                if(callback2Game != null) {
                    GlobalLoginManager.getInstance().callback2Game(loginResult,callback2Game);
                }
            }
        });
        verifyDialog.show();
    }



    @Override
    public void onError(int code, String message) {
        // Errors and failures both toast the raw message, and only when a presenter exists.
        if(presenter != null ){
            presenter.showToast(activity,message);
        }
    }

    @Override
    public void onFailure(int code, String message) {
        if(presenter != null ){
            presenter.showToast(activity,message);
        }
    }

    @Override
    public void onSuccess(int code, Map<String, String> message) {
        // Success here only opens the code step; the login itself finishes in the verify dialog.
        showVerifyCodeDialog(this);
    }
}
