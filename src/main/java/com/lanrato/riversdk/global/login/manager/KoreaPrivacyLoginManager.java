/*
 * Shows a privacy login dialog before the regular login screen. A static table maps each supported
 * user type to the resource names of its dialog icon and label. buildDialogItems filters the
 * platform's third-party login list through that table. showLoginActivity keeps the caller's extra
 * bundle in a field. When the dialog reports code 37100, that same bundle, marked with
 * HIDE_PRIVACY, reaches the parent's login screen; any other result goes to the regular login
 * callback.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.os.Bundle;
import android.util.ArrayMap;

import com.lanrato.riversdk.business.LoginButtonFactory;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.global.login.view.GlobalLoginView.LoginCallback;
import com.lanrato.riversdk.global.login.view.KoreaPrivacyLoginDialog;
import com.lanrato.riversdk.global.login.view.KoreaPrivacyLoginDialog.LoginTypeItem;
import com.lanrato.riversdk.login.helper.LoginHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 韩语用户隐私模式登录流程处理
 * 先弹出隐私登录弹框，收到隐私检查回调时隐藏隐私选项，
 * 再调用{@link GlobalBaseLoginManager3#showLoginActivity(Activity, Bundle)}进入常规登录界面
 */
public class KoreaPrivacyLoginManager extends GlobalBaseLoginManager3 {

    /**
     * Shared by all instances. Only types present here can appear in the dialog; an unknown type
     * from the login list is dropped.
     */
    private static final ArrayMap<UserType, LoginTypeItem> userTypeDialogInfo = new ArrayMap<>();

    /**
     * Each construction re-puts the same seven keys, replacing the earlier entries, so the table
     * does not grow as more instances are created.
     */
    public KoreaPrivacyLoginManager() {
        userTypeDialogInfo.put(UserType.GOOGLE_TYPE, new LoginTypeItem(UserType.GOOGLE_TYPE, "g1_sdk_google_login_round_icon", "g1_sdk_google"));
        userTypeDialogInfo.put(UserType.FACEBOOK_TYPE, new LoginTypeItem(UserType.FACEBOOK_TYPE, "g1_sdk_fb_login_iv", "g1_sdk_fb"));
        userTypeDialogInfo.put(UserType.ANYNOMOUS_TYPE, new LoginTypeItem(UserType.ANYNOMOUS_TYPE, "g1_sdk_guest_login_for_korea_iv", "g1_sdk_guest"));
        userTypeDialogInfo.put(UserType.NORMAL_TYPE, new LoginTypeItem(UserType.NORMAL_TYPE, "g1_sdk_login_avatar", "g1_sdk_account"));
        userTypeDialogInfo.put(UserType.TWITTER_TYPE, new LoginTypeItem(UserType.TWITTER_TYPE, "g1_sdk_tw_login_icon", "g1_sdk_twitter"));
        userTypeDialogInfo.put(UserType.LINE_TYPE, new LoginTypeItem(UserType.LINE_TYPE, "g1_sdk_line_login_icon", "g1_sdk_line"));
        userTypeDialogInfo.put(UserType.NAVER_TYPE, new LoginTypeItem(UserType.NAVER_TYPE, "g1_sdk_naver_login_icon", "g1_sdk_naver"));
    }

    // 弹框流程中的额外参数，重新进入登录流程时使用
    private Bundle extraData;

    @Override
    public void showLoginActivity(final Activity activity, Bundle extraData) {
        // Kept in a field because the dialog callback runs later and needs the bundle. A null
        // bundle is replaced with a new one only when 37100 arrives.
        this.extraData = extraData;
        new KoreaPrivacyLoginDialog(activity, buildDialogItems(activity), new LoginCallback(activity, new LoginHelper(null)) {
            @Override
            public void onSuccess(int code, final Map<String, String> res) {
                // 在登录回调之中对隐私巡礼进行特殊处理
                if (code == 37100) {
                    // 隐藏隐私选项后进入常规登录界面
                    if (KoreaPrivacyLoginManager.this.extraData == null) {
                        KoreaPrivacyLoginManager.this.extraData = new Bundle();
                    }
                    KoreaPrivacyLoginManager.this.extraData.putBoolean("HIDE_PRIVACY", true);
                    // Calling super's showLoginActivity avoids re-entering this override, which
                    // would show the privacy dialog again.
                    KoreaPrivacyLoginManager.super.showLoginActivity(activity, KoreaPrivacyLoginManager.this.extraData);
                } else {
                    // Here super is LoginCallback's own onSuccess, not a method of the manager.
                    super.onSuccess(code, res);
                }
            }
        }).show();
    }

    /**
     * 创建隐私模式的登录弹框中展示的UserType图标数据
     * @param activity 上下文
     * @return 韩语登录模式可用的UserType列表
     */
    private List<LoginTypeItem> buildDialogItems(Activity activity) {
        // 由于LinkedHashSet可以保证顺序的同时不重复
        LinkedHashSet<LoginTypeItem> dialogInfos = new LinkedHashSet<>();
        // Deduplication works because the map returns the same LoginTypeItem object for a given
        // type, so each type appears only once, at its first position. Example: a list mapping to
        // GOOGLE_TYPE, ANYNOMOUS_TYPE and FACEBOOK_TYPE gives Google, Guest, Facebook, then
        // Account; the later guest add changes nothing.
        List<String> typeList = LoginButtonFactory.getThirdLoginList2(activity);
        if (typeList != null && !typeList.isEmpty()) {
            for (String loginType : typeList) {
                LogHelper.d("GlobalBaseLoginManager", "login type=" + loginType);
                UserType type = UserType.toUserType(loginType);
                LoginTypeItem dialogInfo = userTypeDialogInfo.get(type);
                if (dialogInfo == null) {
                    continue;
                }
                dialogInfos.add(dialogInfo);
            }
            // "账户登录"图标，如果不存在自动添加进入
            dialogInfos.add(userTypeDialogInfo.get(UserType.NORMAL_TYPE));
            // "游客登录"图标，如果不存在自动添加进入
            dialogInfos.add(userTypeDialogInfo.get(UserType.ANYNOMOUS_TYPE));
        } else {
            // "账户登录"图标，如果不存在自动添加进入
            dialogInfos.add(userTypeDialogInfo.get(UserType.NORMAL_TYPE));
            // "游客登录"图标，如果不存在自动添加进入
            dialogInfos.add(userTypeDialogInfo.get(UserType.ANYNOMOUS_TYPE));
        }
        // Copied into a list that keeps insertion order. The result always holds at least the
        // account and guest items.
        return new ArrayList<>(dialogInfos);
    }

}
