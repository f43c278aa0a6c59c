/*
 * Supplies the platform-specific settings for the share flow inherited from ShareAction: a fixed
 * secret key string, the host used for share awards, and the rule that only Facebook, Kakao and
 * Twitter shares qualify for an award.
 */
package com.lanrato.riversdk.global.share;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAction;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.global.constant.GlobalUrlConstant;

/**
 * 点击分享按钮，所做的动作：例如分享操作和分享奖励
 */
public class GlobalShareAction extends ShareAction {

    public GlobalShareAction(Activity activity, SocialType type, SDKCallback callback) {
        super(activity, type, callback);
    }

    @Override
    public String getSecretKey() {
        return "YOUR_SHARE_SECRET_KEY";
    }

    @Override
    protected String getAwardHost() {
        // The same FB apps host is returned whatever social type is being shared.
        return GlobalUrlConstant.getFBAppsHost();
    }

    /**
     * 对于GL，只有 FB、twitter、Kakao支持分享活动
     * @param shareType social type
     * @return true 或 false
     */
    @Override
    protected boolean isSupportShareAward(SocialType shareType) {
        // Any other SocialType, including null, falls through to false.
        if (shareType == SocialType.FACEBOOK_TYPE ||
                shareType == SocialType.KAKAO_TYPE ||
                shareType == SocialType.TWITTER_TYPE) {
            return true;
        }
        return false;
    }

}
