/*
 * Supplies the base sign-in button with the Naver icon, label and user type, and sends a tap's
 * login into the presenter's Naver flow.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.Map;

/**
 * Naver sign-in button of the login view.
 */
public class NaverAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public NaverAuthorizedLoginBtn(Context context, LoginHelper presenter, RequestCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public int getAuthorizedAppIconResId() {
        // The icon is found by its resource name at run time, so this string must match the
        // drawable's file name.
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_naver_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        return ResourceUtils.getStringId(mContext, "g1_sdk_naver");
    }

    @Override
    public UserType getLoginType() {
        return UserType.NAVER_TYPE;
    }

    @Override
    public void login(final Activity activity, RequestCallback<Map<String, String>> callback) {
        // With no presenter nothing happens and the callback is never called, leaving the caller
        // without any result.
        if (mPresenter != null) {
            mPresenter.loginWithNaver(activity, callback);
        }
    }
}
