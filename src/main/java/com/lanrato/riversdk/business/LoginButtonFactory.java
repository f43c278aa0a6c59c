/*
 * Maps login user types to buttons and to short codes. createLoginButton builds the button class
 * for a UserType. getThirdLoginCodes reads the third-party login list from the loaded user
 * settings and turns each entry into a two-letter code. isThirdLoginSupported checks a type's enum
 * name against a string-array resource.
 */
package com.lanrato.riversdk.business;

import android.content.Context;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.view.BaseAuthorizedLoginButton;
import com.lanrato.riversdk.global.login.view.EmailAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GuestAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.HuaweiAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.LineAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.NaverAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.TWAuthorizedLoginBtn;
import com.lanrato.riversdk.global.model.GlobalUserInformation;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.ArrayList;
import java.util.List;

public class LoginButtonFactory {

    public static BaseAuthorizedLoginButton createLoginButton(UserType type, Context context,
            LoginHelper loginHelper, RequestCallback callback) {

        // Stays null for types with no case below, such as MIGRATE_CODE or VK_TYPE, so callers
        // must check the result. A null type throws NullPointerException at the switch.
        BaseAuthorizedLoginButton loginButton = null;

        switch (type) {
            case FACEBOOK_TYPE:
                loginButton = new FbAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            case ANYNOMOUS_TYPE:
                loginButton = new GuestAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            case LINE_TYPE:
                loginButton = new LineAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            case NAVER_TYPE:
                loginButton = new NaverAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            case HUAWEI_TYPE:
                loginButton = new HuaweiAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            case GOOGLE_TYPE:
                loginButton = new GoogleAuthrizedLoginBtn(context, loginHelper, callback);
                break;
            case TWITTER_TYPE:
                loginButton = new TWAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            case EMAIL_TYPE:
                loginButton = new EmailAuthorizedLoginBtn(context, loginHelper, callback);
                break;
            default:
                break;
        }

        return loginButton;
    }

    public static List<String> getThirdLoginList2(Context context) {
        GlobalUserInformation gso = GlobalUserInformation.getInstance();
        // Copies the settings list into a new ArrayList, so callers can change the result without
        // touching the loaded settings.
        return new ArrayList<>(gso.loadSettings(context).getThirdLoginList());
    }

    public static List<String> getThirdLoginCodes(Context context) {
        List<String> codes = new ArrayList<>();
        // Any exception, whether from loading settings or from resolving or switching on an entry,
        // is printed and ends the loop. Codes gathered before the failure are still returned.
        try {
            List<String> thirdLoginLists = getThirdLoginList2(context);
            for (String list : thirdLoginLists) {
                UserType type = UserType.toUserType(list);
                // Codes follow the order of the settings list, and a repeated entry gives a
                // repeated code. ANYNOMOUS_TYPE has no code and is skipped, while MIGRATE_CODE and
                // VK_TYPE get codes although createLoginButton builds no button for them.
                switch (type) {
                    case FACEBOOK_TYPE:
                        codes.add("fb");
                        break;
                    case LINE_TYPE:
                        codes.add("ln");
                        break;
                    case NAVER_TYPE:
                        codes.add("nv");
                        break;
                    case HUAWEI_TYPE:
                        codes.add("hw");
                        break;
                    case GOOGLE_TYPE:
                        codes.add("gp");
                        break;
                    case TWITTER_TYPE:
                        codes.add("tw");
                        break;
                    case EMAIL_TYPE:
                        codes.add("em");
                        break;
                    case MIGRATE_CODE:
                        codes.add("mg");
                        break;
                    case VK_TYPE:
                        codes.add("vk");
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return codes;
    }

    public static boolean isThirdLoginSupported(Context context, UserType type) {
        boolean result = false;
        // Entries are compared with type.name(), the enum constant name such as "GOOGLE_TYPE", so
        // the resource must use those exact names and case.
        String[] thirdLoginArray = context.getResources()
                .getStringArray(ResourceUtils.getArrayId(context, "g1_sdk_third_login_type_array"));

        if (thirdLoginArray != null) {
            for (String item : thirdLoginArray) {
                // The first match is enough; break skips the rest of the array.
                if (item.equals(type.name())) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


}
