/*
 * Maps login types to UI buttons and to short bind codes. createLoginButton builds the button
 * class for guest, Facebook, LINE or Naver login. getSupportBindType and containSupportLoginType
 * both read the string-array resource "g1_sdk_third_login_type_array", which lists the third-party
 * login types configured for the app.
 */
package com.lanrato.riversdk.global.utils;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.presenter.GlobalLoginPresenter;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;

import java.util.ArrayList;
import java.util.List;

public class LoginTypeUtils {
    /**
     * Any type outside these four, e.g. GOOGLE_TYPE, returns null, so callers must check the
     * result. A null type throws NullPointerException at the switch.
     */
    public static BaseAuthorizedLoginButton createLoginButton(UserType type, Context context, GlobalLoginPresenter presenter, ResultCallback callback) {
        BaseAuthorizedLoginButton loginBtn = null;
        switch (type) {
            case ANYNOMOUS_TYPE:
                loginBtn = new GuestAuthorizedLoginBtn(context,presenter,callback);
                break;
            case FACEBOOK_TYPE:
                loginBtn = new FbAuthorizedLoginBtn(context,presenter,callback);
                break;
            case LINE_TYPE:
                loginBtn = new LineAuthorizedLoginBtn(context,presenter,callback);
                break;
            case NAVER_TYPE:
                loginBtn = new NaverAuthorizedLoginBtn(context,presenter,callback);
                break;
            default:
                break;

        }
        return loginBtn;
    }

    /**
     * Converts each resource entry through UserType.toUserType into a two-letter code, keeping
     * resource order and duplicates. For example, entries that map to FACEBOOK_TYPE and
     * GOOGLE_TYPE give ["fb","gp"]. Guest and unlisted types are skipped.
     */
    public static List<String> getSupportBindType(Context context) {
        List<String> supportLoginTypeList = new ArrayList<>();
        try {
            String[] supportLoginTypeArr = context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));
            for (String loginType : supportLoginTypeArr) {
                UserType userType = UserType.toUserType(loginType);
                switch (userType) {
                    case FACEBOOK_TYPE:
                        supportLoginTypeList.add("fb");
                        break;
                    case LINE_TYPE:
                        supportLoginTypeList.add("ln");
                        break;
                    case NAVER_TYPE:
                        supportLoginTypeList.add("nv");
                        break;
                    case TWITTER_TYPE:
                        supportLoginTypeList.add("tw");
                        break;
                    case MIGRATE_CODE:
                        supportLoginTypeList.add("mg");
                        break;
                    case GOOGLE_TYPE:
                        supportLoginTypeList.add("gp");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportLoginTypeList;
    }

    /**
     * Compares raw entries with the enum constant's name, case-sensitively, e.g. "LINE_TYPE",
     * without going through toUserType. There is no catch, so a missing resource throws to the
     * caller.
     */
    public static boolean containSupportLoginType(Context context, UserType userType) {
        String[] supportLoginTypeArr = context.getResources().getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));
        if (supportLoginTypeArr != null) {
            for (String s : supportLoginTypeArr) {
                if (s.equals(userType.name())) {
                    return true;
                }
            }
        }
        return false;
    }
}
