/*
 * Shows a non-cancelable privacy consent dialog and reports the user's choice to a DialogCallback.
 * Accept dismisses the dialog and calls onConfirm, and the close icon dismisses it and calls
 * onCancel. The terms and privacy buttons open web pages and leave the dialog showing. The
 * agreement tip is formatted with a brand string unless isVgmSdk is true.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.DialogCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.webparams.GlobalWebViewUtil;
import com.lanrato.riversdk.webparams.WebUrlBuilder;

public class GlobalPrivacyDialog extends BaseDialog implements View.OnClickListener {

    public static final String TAG = "GlobalPrivacyDialog";

    private ImageView ivCloseBtn; //关闭按钮
    private TextView tvAgreementTip; //同意协议提示
    private TextView btnAccept; //接受按钮
    private TextView btnTerms;//服务协议
    private TextView btnPrivacy;//隐私政策

    private Activity activity;
    /**
     * May be null; both closing choices check it before calling.
     */
    private DialogCallback clickListener;

    private boolean accept = false;

    public GlobalPrivacyDialog(Activity activity,DialogCallback clickListener) {
        super(activity);
        this.activity = activity;
        this.clickListener = clickListener;
        initView();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initView() {
        // The privacy-shown event is tracked at construction, not when show() is called, so
        // building the dialog without showing it still records the event.
        RiverDataMonitor.getInstance().trackShowPrivacy();
        View mContentView = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(),"g1_sdk_privacy_layout"),null);
        ivCloseBtn = (ImageView) mContentView.findViewById(ResourceUtils.getResourceId(getContext(),"iv_close_btn"));
        tvAgreementTip = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(getContext(),"tv_agreements_tips"));
        btnAccept = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(getContext(),"btn_accept"));
        btnTerms = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(getContext(),"btn_terms"));
        btnPrivacy = (TextView) mContentView.findViewById(ResourceUtils.getResourceId(getContext(),"btn_privacy"));

        ivCloseBtn.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);

        setContentView(mContentView);

        String brandName = ResourceUtils.getString(getContext(),"g1_sdk_brand");
        // The tip format gets the brand string as its argument; when isVgmSdk is true, the
        // unformatted string replaces it, so no brand appears.
        String tipStr = ResourceUtils.getString(getContext(),"g1_sdk_agreements_tips",brandName );;

        //VGM版本不加brand
        if(GlobalSDKUtils.isVgmSdk()) {
            tipStr =  ResourceUtils.getString(getContext(),"g1_sdk_agreements_tips");;
        }
        tvAgreementTip.setText(tipStr);
    }


    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(btnAccept)) {
            // dismiss is called before onConfirm, so the callback runs after the dialog has been
            // told to close.
            this.dismiss();
            if(clickListener != null) {
                clickListener.onConfirm();
            }
        } else if (v.equals(ivCloseBtn)){
            // The close path calls onCancel after dismiss; this branch is the only one that writes
            // accept.
            accept = false;
            this.dismiss();
            if(clickListener != null) {
                clickListener.onCancel();
            }
        } else if (v.equals(btnTerms)){
            //打开服务协议
            GlobalWebViewUtil.openUrl(activity, WebUrlBuilder.buildServicePolicyUrl());
        } else if (v.equals(btnPrivacy)){
            //打开隐私政策
            GlobalWebViewUtil.openUrl(activity, WebUrlBuilder.buildPrivacyPolicyUrl());
        }
    }

}
