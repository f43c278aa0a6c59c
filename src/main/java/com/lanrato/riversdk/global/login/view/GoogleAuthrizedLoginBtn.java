package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.Map;

/**
 * Google sign-in button of the login view.
 */
public class GoogleAuthrizedLoginBtn extends BaseAuthorizedLoginButton {

    public GoogleAuthrizedLoginBtn(Context context, LoginHelper presenter, RequestCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_google_login_round_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_google");
    }

    @Override
    public UserType getLoginType() {
        return UserType.GOOGLE_TYPE;
    }

    @Override
    public void login(final Activity activity, RequestCallback<Map<String, String>> callback) {
        if (mPresenter != null) {
            mPresenter.loginWithGoogle(activity, callback);
        }
    }
}
