/*
 * Gives BaseAuthorizedLoginButton the Huawei user type, label string and icon, and routes the
 * login action to LoginHelper.loginWithHuawei with the caller's activity and callback.
 */
package com.lanrato.riversdk.global.login.view

import android.app.Activity
import android.content.Context

import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.core.callback.RequestCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.login.helper.LoginHelper

/**
 * Describe :华为的授权登陆按钮
 */
internal class HuaweiAuthorizedLoginBtn(
    context: Context,
    presenter: LoginHelper,
    callback: RequestCallback<Map<String, String>>
) : BaseAuthorizedLoginButton(context, presenter, callback) {

    override fun getLoginType(): UserType {
        return UserType.HUAWEI_TYPE
    }

    override fun getAuthorizedAppNameId(): Int {
        return ResourceUtils.getStringId(mContext, "g1_sdk_huawei")
    }

    override fun getAuthorizedAppIconResId(): Int {
        return ResourceUtils.getDrawableId(mContext, "g1_sdk_huawei_login_icon")
    }

    /**
     * When mPresenter is null, the safe call skips the login and the callback is never invoked.
     */
    override fun login(activity: Activity?, callback: RequestCallback<Map<String, String>>?) {
        mPresenter?.loginWithHuawei(activity, callback)
    }
}
