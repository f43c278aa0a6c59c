/*
 * Supplies the base sign-in button with the Twitter icon, label and user type, and sends a tap's
 * login into the presenter's Twitter flow.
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
 * Twitter sign-in button of the login view.
 */
public class TWAuthorizedLoginBtn extends BaseAuthorizedLoginButton {

    public TWAuthorizedLoginBtn(Context context, LoginHelper presenter, RequestCallback<Map<String, String>> callback) {
        super(context, presenter, callback);
    }

    @Override
    public int getAuthorizedAppIconResId() {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_tw_login_icon");
    }

    @Override
    public int getAuthorizedAppNameId() {
        // The label is found by its string resource name at run time, so renaming that resource
        // means changing this string.
        return ResourceUtils.getStringId(mContext, "g1_sdk_twitter");
    }

    @Override
    public UserType getLoginType() {
        return UserType.TWITTER_TYPE;
    }

    @Override
    public void login(final Activity activity, RequestCallback<Map<String, String>> callback) {
        // If the presenter is null the tap is dropped and the callback never hears back, so no
        // result reaches the caller.
        if (mPresenter != null) {
            mPresenter.loginWithTwitter(activity, callback);
        }
    }
}
