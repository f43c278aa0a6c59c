/*
 * Abstract base for a tappable login option: it inflates a shared icon-and-name layout, fills it
 * from the icon and name resource ids a subclass supplies, and sends each accepted tap to the
 * subclass's login with the stored callback. The subclasses shown hand the work to the LoginHelper
 * passed in.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrato.riversdk.business.GlobalSDKUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.view.OnAbortFastClickListener;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.Map;

public abstract class BaseAuthorizedLoginButton extends RelativeLayout {

    protected Context mContext;
    protected LoginHelper mPresenter;
    /**
     * Kept as the raw RequestCallback type and passed unchanged to login on every accepted tap.
     */
    protected RequestCallback mCallback;
    protected View contentView;
    protected RelativeLayout rlLogin;
    protected ImageView ivAppIcon;
    protected TextView tvAppName;

    public BaseAuthorizedLoginButton(Context context, LoginHelper presenter, RequestCallback<Map<String, String>> callback) {
        // Fields are set before initView because initView calls the subclass getters, which read
        // mContext; subclass fields are not set yet at that point, so overrides may use only what
        // this base has assigned.
        super(context);
        this.mContext = context;
        this.mPresenter = presenter;
        this.mCallback = callback;
        initView();
    }


    private void initView() {
        // Inflated with this as the root, so the layout's views become children of the button
        // itself.
        contentView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "g1_sdk_login_button_layout"), this);
        rlLogin = contentView.findViewById(ResourceUtils.getResourceId(mContext, "rl_login"));
        ivAppIcon = contentView.findViewById(ResourceUtils.getResourceId(mContext, "iv_login_app_icon"));
        tvAppName = contentView.findViewById(ResourceUtils.getResourceId(mContext, "tv_login_app_name"));
        String appName = mContext.getString(getAuthorizedAppNameId());
        ivAppIcon.setImageResource(getAuthorizedAppIconResId());
        tvAppName.setText(mContext.getString(getAuthorizedAppNameId()));
        // The app name label is visible only in landscape.
        tvAppName.setVisibility(GlobalSDKUtils.isLandscape(mContext)?VISIBLE:GONE);
        // OnAbortFastClickListener, given 1000 as its first argument, routes a tap to onClickProxy
        // or onClickTooFast; only onClickProxy starts login, and it casts mContext to Activity, so
        // the button must be built with an Activity context.
        rlLogin.setOnClickListener(new OnAbortFastClickListener (1000,null){
            @Override
            public void onClickProxy(View v) {
                login((Activity)mContext, mCallback);
            }

            @Override
            public void onClickTooFast(View v) {
                LogHelper.d("BaseAuthorizedLoginButton",appName+" click too fast!");
            }
        });

    }

    /**
     * The login type this button stands for; nothing in this class reads it.
     */
    public abstract UserType getLoginType();

    public abstract void login(final Activity activity, RequestCallback<Map<String, String>> callback);

    /**
     * Both resource getters run from initView during construction, before subclass constructor
     * bodies.
     */
    public abstract int getAuthorizedAppIconResId();

    public abstract int getAuthorizedAppNameId();
}
